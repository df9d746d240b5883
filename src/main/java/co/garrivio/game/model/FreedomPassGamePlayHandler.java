/*
 * Static accessors over TinyDB for the freedom pass: whether it is active, its balance, top-up
 * count, current id and an expiry time. The expiry is stored as a count of seconds and turned into
 * milliseconds before it is compared with the current time.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

public class FreedomPassGamePlayHandler {

    /**
     * These key strings address values already saved in TinyDB, so renaming one loses access to
     * the stored value.
     */
    private static final String FREEDOM_PASS_STATUS = "unlimited_card_status";
    private static final String FREEDOM_PASS_BALANCE = "unlimited_card_balance";
    private static final String FREEDOM_PASS_VALIDITY = "unlimited_card_validity";
    private static final String FREEDOM_PASS_CURRENT_ID = "unlimited_card_id";
    private static final String FREEDOM_PASS_TOP_UPS = "unlimited_card_max_top_ups";

    public static void setUnlimitedCardStatus(Context context, boolean status) {
        TinyDB.getInstance(context).putBoolean(FREEDOM_PASS_STATUS, status);
    }

    public static boolean getUnlimitedCardStatus(Context context) {
        return TinyDB.getInstance(context).getBoolean(FREEDOM_PASS_STATUS, false);
    }

    public static void setUnlimitedCardValidity(Context context, long validity) {
        TinyDB.getInstance(context).putLong(FREEDOM_PASS_VALIDITY, validity);
    }

    /**
     * Rounds the remaining time up to whole days. With 36 hours left the value is 1.5, giving 2.
     * At 12 hours past expiry, ceil(-0.5) casts to 0. With no stored expiry the result is a large
     * negative number.
     */
    public static int getUnlimitedCardDaysLeft(Context context) {

        long endTime = TinyDB.getInstance(context).getLong(FREEDOM_PASS_VALIDITY, 0L) * (long) 1000;
        long deltaMillis = endTime - System.currentTimeMillis();
        double deltaDays = deltaMillis / (1000.0 * 60 * 60 * 24);

        return (int) Math.ceil(deltaDays);
    }

    public static boolean isUnlimitedPassValidityOver(Context context) {

        // With no stored expiry the end time is 0, so the pass counts as expired.
        long endTime = TinyDB.getInstance(context).getLong(FREEDOM_PASS_VALIDITY, 0L) * (long) 1000;
        return System.currentTimeMillis() > endTime;
    }

    //Freedom pass balance
    public static void setFreedomPassBalance(Context context, int balance) {
        TinyDB.getInstance(context).putInt(FREEDOM_PASS_BALANCE, balance);
    }

    public static int getFreedomPassBalance(Context context) {
        // Balance and top-up count both default to 0 when unset.
        return TinyDB.getInstance(context).getInt(FREEDOM_PASS_BALANCE, 0);
    }

    public static void setFreedomPassTotalTopUps(Context context, int totalTopUps) {
        TinyDB.getInstance(context).putInt(FREEDOM_PASS_TOP_UPS, totalTopUps);
    }

    public static int getFreedomPassTotalTopUps(Context context) {
        return TinyDB.getInstance(context).getInt(FREEDOM_PASS_TOP_UPS, 0);
    }

    //Freedom pass ID
    public static void setCurrentFreedomPassId(Context context, String id) {
        TinyDB.getInstance(context).putString(FREEDOM_PASS_CURRENT_ID, id);
    }

    public static String getCurrentFreedomPassId(Context context) {
        return TinyDB.getInstance(context).getString(FREEDOM_PASS_CURRENT_ID);
    }
}
