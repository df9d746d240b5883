package co.garrivio.common.model;

import android.content.Context;
import android.provider.Settings;

/**
 * In-memory copy of the user's flags and settings, stored in TinyDB. init must run before the
 * getters that take no Context; until then they return the defaults (not registered, game sound
 * on, previews on, notification sound on with the system default sound).
 */
public class UserUtil {

    private static final String KEY_USER_REGISTERED = "user_util_registered";
    private static final String KEY_PROFILE_CREATED = "user_util_profile_created";
    private static final String KEY_OTP_SENT = "user_util_otp_sent";
    private static final String KEY_GAME_SOUND = "user_util_game_sound";
    private static final String KEY_NOTIFICATION_PREVIEWS = "user_util_notification_previews";
    private static final String KEY_NOTIFICATION_SOUND = "user_util_notification_sound";
    private static final String KEY_NOTIFICATION_SOUND_URI = "user_util_notification_sound_uri";
    /**
     * Same key LoginDataHandler writes the login "app_update" object to.
     */
    private static final String KEY_UPDATE_AVAILABLE = "update_available";

    private static volatile boolean loaded = false;

    private static volatile boolean userRegistered = false;
    private static volatile boolean gameSoundEnabled = true;
    private static volatile boolean notificationPreviews = true;
    private static volatile boolean notificationAndSound = true;
    private static volatile String notificationSoundURI = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

    /**
     * Loads the values once per process; later calls do nothing.
     */
    public static void init(Context context) {
        init(context, false);
    }

    /**
     * With reload true the values are read from TinyDB again even if they were loaded before.
     */
    public static synchronized void init(Context context, boolean reload) {
        if (loaded && !reload) {
            return;
        }
        TinyDB tinyDB = TinyDB.getInstance(context);
        userRegistered = tinyDB.getBoolean(KEY_USER_REGISTERED, false);
        gameSoundEnabled = tinyDB.getBoolean(KEY_GAME_SOUND, true);
        notificationPreviews = tinyDB.getBoolean(KEY_NOTIFICATION_PREVIEWS, true);
        notificationAndSound = tinyDB.getBoolean(KEY_NOTIFICATION_SOUND, true);
        String soundUri = tinyDB.getString(KEY_NOTIFICATION_SOUND_URI);
        notificationSoundURI = soundUri.isEmpty() ? Settings.System.DEFAULT_NOTIFICATION_URI.toString() : soundUri;
        loaded = true;
    }

    public static boolean isUserRegistered() {
        return userRegistered;
    }

    public static void setUserRegistered(Context context, boolean registered) {
        userRegistered = registered;
        TinyDB.getInstance(context).putBoolean(KEY_USER_REGISTERED, registered);
    }

    public static void setProfileCreated(Context context, boolean created) {
        TinyDB.getInstance(context).putBoolean(KEY_PROFILE_CREATED, created);
    }

    public static void setOtpSent(Context context, boolean sent) {
        TinyDB.getInstance(context).putBoolean(KEY_OTP_SENT, sent);
    }

    public static boolean isNotificationGameSoundEnabled() {
        return gameSoundEnabled;
    }

    public static void setNotificationGameSoundEnabled(Context context, boolean enabled) {
        gameSoundEnabled = enabled;
        TinyDB.getInstance(context).putBoolean(KEY_GAME_SOUND, enabled);
    }

    /**
     * Whether chat and friend-request notifications show the message text.
     */
    public static boolean isNotificationPreviews() {
        return notificationPreviews;
    }

    public static void setNotificationPreviews(Context context, boolean previews) {
        notificationPreviews = previews;
        TinyDB.getInstance(context).putBoolean(KEY_NOTIFICATION_PREVIEWS, previews);
    }

    /**
     * Whether notifications play getNotificationSoundURI.
     */
    public static boolean isNotificationAndSound() {
        return notificationAndSound;
    }

    public static void setNotificationAndSound(Context context, boolean sound) {
        notificationAndSound = sound;
        TinyDB.getInstance(context).putBoolean(KEY_NOTIFICATION_SOUND, sound);
    }

    public static String getNotificationSoundURI() {
        return notificationSoundURI;
    }

    public static void setNotificationSoundURI(Context context, String soundUri) {
        notificationSoundURI = soundUri;
        TinyDB.getInstance(context).putString(KEY_NOTIFICATION_SOUND_URI, soundUri);
    }

    /**
     * Keeps the update JSON (the server's "update" object); "" clears it.
     */
    public static void setAppUpdate(Context context, String updateJson) {
        TinyDB.getInstance(context).putString(KEY_UPDATE_AVAILABLE, updateJson);
    }

    /**
     * Returns "" when no update is stored.
     */
    public static String getUpdateJson(Context context) {
        return TinyDB.getInstance(context).getString(KEY_UPDATE_AVAILABLE);
    }
}
