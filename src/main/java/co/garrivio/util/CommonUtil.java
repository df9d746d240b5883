package co.garrivio.util;

import android.app.Activity;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.common.view.CustomTypefaceSpan;
import co.garrivio.game.model.MetadataUpdateInterfaceHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.util.network.FirebaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Static helpers shared by the screens: logging, the standard request parameters, time and screen
 * values, notification defaults, clipboard links, sharing and the app-data wipe.
 */
public class CommonUtil {

    /**
     * The app's build number, sent as "apk_version". It must match the versionCode 41 of the
     * manifest and the 41 that HomeActivity compares update versions with.
     */
    private static final String APP_BUILD = "41";

    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    private static final String MATCH_STATUS_FILE_NAME = "match_status.csv";
    private static final String SHARE_IMAGE_FILE_NAME = "share_image.png";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static String getBuildConfig() {
        return APP_BUILD;
    }

    /**
     * The device's ANDROID_ID, which stays the same across launches; "" when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId != null ? deviceId : "";
    }

    /**
     * A new map on every call holding username, password, apk_version and udid, so callers can add
     * and remove keys freely.
     */
    public static HashMap<String, String> getDefaultParameters(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", tinyDB.getString("userjid"));
        parameters.put("password", tinyDB.getString("password"));
        parameters.put("apk_version", getBuildConfig());
        parameters.put("udid", getDeviceId(context));
        return parameters;
    }

    /**
     * Current time in epoch seconds.
     */
    public static long getCurrentGMTTimeInEpoch() {
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isInternetConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The spendable rupee balance: winnings cash plus energy drinks, the sum the balance chips show.
     */
    public static int getTotalBalance(Context context) {
        return VirtualCurrencyHandler.getRespectiveCurrency(context, "cash") + TournamentHandler.getEnergyDrink(context);
    }

    /**
     * The whole text set in Roboto bold, for emphasis inside a longer text.
     */
    public static SpannableString getRobotoSpannableString(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(context).getRobotoBold()),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Pressed-state background for a clickable view. An icon button (isIcon true) gets the round
     * toolbar-item ripple; a text item gets the plain selector that suits its background colour,
     * Constants.COLOR_BLUE (dark) or Constants.COLOR_WHITE (light).
     */
    public static int getDrawable(String color, boolean isIcon) {
        if (isIcon) {
            return R.drawable.abc_action_bar_item_background_material;
        }
        if (Constants.COLOR_BLUE.equals(color)) {
            return R.drawable.abc_item_background_holo_dark;
        }
        return R.drawable.abc_item_background_holo_light;
    }

    /**
     * Image of an unlocked Q-rating badge. The app has no artwork per badge level, so every level
     * shows the same badge.
     */
    public static int getQbadge(int badgeId) {
        return android.R.drawable.star_big_on;
    }

    /**
     * Adds lights and vibration to defaults. When the user keeps notification sound on, the
     * chosen sound is set on the builder.
     */
    public static int getDefaults(Context context, int defaults, NotificationCompat.Builder builder) {
        defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        if (UserUtil.isNotificationAndSound()) {
            builder.setSound(Uri.parse(UserUtil.getNotificationSoundURI()));
        }
        return defaults;
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * The screen width in pixels, the distance a view slides in from off screen.
     */
    public static int getScreenWidth_For_Animation(Activity activity) {
        return getScreenWidth(activity);
    }

    /**
     * Epoch milliseconds as "12 Mar 05:30 PM". The text has no comma, since it also fills a CSV
     * column.
     */
    public static String getLobbyCreationTime(long epochMillis) {
        return new SimpleDateFormat("dd MMM hh:mm a").format(new Date(epochMillis));
    }

    /**
     * Epoch milliseconds as "12 Mar 2018, 05:30 PM".
     */
    public static String getTime(long epochMillis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(epochMillis));
    }

    /**
     * Whole days since epochMillis.
     */
    public static int getElapedDays(long epochMillis) {
        return (int) ((System.currentTimeMillis() - epochMillis) / ONE_DAY);
    }

    /**
     * Whole hours since epochMillis, in total (not within the day): 2 days and 5 hours give 53.
     */
    public static int getElapedHours(long epochMillis) {
        return (int) ((System.currentTimeMillis() - epochMillis) / ONE_HOUR);
    }

    /**
     * The ordinal: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st.
     */
    public static String getNumberEndings(int number) {
        int lastTwoDigits = number % 100;
        if (lastTwoDigits >= 11 && lastTwoDigits <= 13) {
            return number + "th";
        }
        switch (number % 10) {
            case 1:
                return number + "st";
            case 2:
                return number + "nd";
            case 3:
                return number + "rd";
            default:
                return number + "th";
        }
    }

    /**
     * Upper-cases the first letter of every word and leaves the rest as it is. Null and "" come
     * back unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Device lines for support mails; each line starts with a line break.
     */
    public static String getDeviceDetails() {
        return "\n Device : " + Build.MANUFACTURER + " " + Build.MODEL
                + "\n Android : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\n App version : " + getBuildConfig();
    }

    /**
     * The query id of a refund support mail. The match key alone identifies the match for
     * support, so it is the id.
     */
    public static String encryptMatchData(Context context, String matchKey) {
        return matchKey;
    }

    /**
     * Writes the match status CSV of GameDBHelper to the cache directory and returns a FileProvider
     * Uri for it, or null when it could not be written.
     */
    public static Uri writeMatchStatusAndGetUri(Context context) {
        try {
            String matchStatus = GameDBHelper.getInstance(context.getApplicationContext()).getMatchStatusDataForFeedback();
            File file = new File(context.getCacheDir(), MATCH_STATUS_FILE_NAME);
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(matchStatus);
            } finally {
                writer.close();
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The clipboard text when it carries campaign data (utm_ keys in the URL-encoded JSON after
     * the last '?'), else null.
     */
    public static String getCampaignDataFromClipboard(Context context) {
        String text = getClipboardText(context);
        if (text != null && text.contains("utm_")) {
            return text;
        }
        return null;
    }

    /**
     * The clipboard text when it is a game or ghost-match link (DeepLinkHandlerActivity puts the
     * link there before login or the daily-life screen), else null.
     */
    public static String getPendingGameInviteFromClipboard(Context context) {
        String text = getClipboardText(context);
        if (text != null && (text.contains("/games") || text.contains("/ghost_match"))) {
            return text;
        }
        return null;
    }

    /**
     * Wipes TinyDB, the chat and game databases and the cached user settings, before returning.
     * The stores stay usable afterwards.
     */
    public static void clearAllAppData(Context context) {
        Context applicationContext = context.getApplicationContext();
        TinyDB.getInstance(applicationContext).clear();
        SportsUnityDBHelper.getInstance(applicationContext).dropAllChatRelatedTables();
        GameDBHelper.getInstance(applicationContext).dropAllGameRelatedTables();
        UserUtil.init(applicationContext, true);
    }

    /**
     * Shares the referral message and invite link through any app the user picks.
     */
    public static void appInvite(Activity activity) {
        shareInvite(activity, null, null);
    }

    public static void shareOnFb(Context context) {
        shareInvite(context, "com.facebook.katana", "Facebook is not installed.");
    }

    public static void shareOnWhatsapp(Context context) {
        shareInvite(context, "com.whatsapp", "Whatsapp is not installed.");
    }

    public static void shareOnOthers(Context context) {
        shareInvite(context, null, null);
    }

    /**
     * Shares a picture of rootView with message. When the picture cannot be made, the text is
     * sent with imageUrl instead.
     */
    public static void displayShareDialogue(Activity activity, View rootView, String imageUrl, String imageTitle,
                                            String message, String title) {
        shareScreenshot(activity, rootView, imageTitle, message, message + "\n" + imageUrl, title);
    }

    /**
     * Shares a picture of shotView with subject and text.
     */
    public static void shareLeaderBoard(Activity activity, View shotView, String subject, String text) {
        shareScreenshot(activity, shotView, subject, text, text, subject);
    }

    public static void openLinkOnBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void logScreensToFireBase(Context context, String eventId) {
        FirebaseUtil.logFirebaseEvent(context, eventId, new Bundle());
    }

    public static void showDataSyncErrorToast(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the registered metadata listeners (the home screen) that the metadata is stale, so
     * they fetch it again.
     */
    public static void updateMetadataOnHomeScreen(Context context) {
        MetadataUpdateInterfaceHandler.getInstance().notifyListeners();
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    private static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }

    /**
     * Sends the referral message with the stored invite link. With a package the share goes to
     * that app only, and notInstalledMessage is shown when it is missing; without one a chooser
     * opens. A context that is not an Activity needs a new task.
     */
    private static void shareInvite(Context context, String packageName, String notInstalledMessage) {
        String inviteLink = TinyDB.getInstance(context).getString("garrivio_invite_url");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.refferal_invite_msg) + "\r\n" + inviteLink);

        Intent intent;
        if (packageName != null) {
            shareIntent.setPackage(packageName);
            intent = shareIntent;
        } else {
            intent = Intent.createChooser(shareIntent, "Share via");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (notInstalledMessage != null) {
                Toast.makeText(context.getApplicationContext(), notInstalledMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static void shareScreenshot(Activity activity, View view, String subject, String text,
                                        String textWithoutImage, String chooserTitle) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Uri imageUri = writeScreenshotAndGetUri(activity, view);
        if (imageUri != null) {
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, textWithoutImage);
        }
        try {
            activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws view into a PNG in the cache directory and returns its FileProvider Uri; null when the
     * view is missing, not laid out yet, or the file cannot be written.
     */
    private static Uri writeScreenshotAndGetUri(Context context, View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(context.getCacheDir(), SHARE_IMAGE_FILE_NAME);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
