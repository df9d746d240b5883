package co.garrivio.updater;

/**
 * Results of an AppVerUpdater check. Each method is called on the main thread.
 */
public interface Callback {

    void onFailure(UpdateErrors error);

    /**
     * The update is downloaded by the browser from the offered link, so AppVerUpdater never learns
     * of a finished download and does not call this.
     */
    void onDownloadSuccess();

    /**
     * updated is true when the installed version is already the latest one.
     */
    void onUpdateChecked(boolean updated);
}
