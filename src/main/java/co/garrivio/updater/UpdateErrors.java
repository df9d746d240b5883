package co.garrivio.updater;

/**
 * Why AppVerUpdater could not check for, or hand over, an update.
 */
public enum UpdateErrors {
    /** No network connection when the check starts, or none reached. */
    NETWORK_NOT_AVAILABLE,
    /** The update JSON could not be fetched or parsed. */
    ERROR_CHECKING_UPDATES,
    /** No app could open the download link. */
    ERROR_DOWNLOADING_UPDATES,
    /** The update JSON URL answered 404. */
    JSON_FILE_IS_MISSING,
    /** The update JSON is empty or carries no versionCode. */
    FILE_JSON_NO_DATA
}
