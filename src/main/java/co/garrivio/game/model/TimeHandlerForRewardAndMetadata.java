/*
 * Records today's day of year under a key. It later reports whether the current day differs from
 * the stored one by at least a one-day gap. Keys other than the two constants always report a
 * difference.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

import java.util.Calendar;

public class TimeHandlerForRewardAndMetadata {

    public static final String DAILY_REWARD_DATE_KEY = "daily_reward_date_key";
    public static final String TOURNAMENT_METADATA_DATE_KEY = "tournament_metadata_date_key";

    private static final int DAILY_REWARD_TIMEGAP_IN_DAYS = 1;
    private static final int TOURNAMENT_METADATA_TIMEGAP_IN_DAYS = 1;

    public static void updateDayOfYearInMemory(Context context, String key) {
        TinyDB.getInstance(context).putInt(key, getDayOfYear());
    }

    public static int getDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Uses the absolute difference of day-of-year values. A missing key reads as 0, and days start
     * at 1, so the first check is true. Stored 100 against today 100 gives false; 101 gives true.
     * Stored 365 against 1 gives 364, which is also true, while the same day a year later gives 0,
     * which is false.
     */
    public static boolean isDayDifferent(Context context, String key) {
        int timegapInDays = DAILY_REWARD_TIMEGAP_IN_DAYS;

        if (!key.equals(DAILY_REWARD_DATE_KEY) && !key.equals(TOURNAMENT_METADATA_DATE_KEY))
            return true;

        if (key.equals(TOURNAMENT_METADATA_DATE_KEY)) {
            timegapInDays = TOURNAMENT_METADATA_TIMEGAP_IN_DAYS;
        }
        return ((Math.abs(getDayOfYear() - TinyDB.getInstance(context).getInt(key, 0)) >= timegapInDays));
    }
}
