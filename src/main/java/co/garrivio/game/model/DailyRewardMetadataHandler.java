/*
 * Static accessors that keep the tournament daily reward's units and type in TinyDB under fixed
 * keys; every call fetches the TinyDB instance for the given context.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

public class DailyRewardMetadataHandler {

    public static final String TOURNAMENT_DAILY_REWARD_UNITS = "daily_reward_units";
    public static final String TOURNAMENT_DAILY_REWARD_TYPE = "daily_reward_type";

    public static int getUnits(Context context) {

        // Units fall back to 100 when none have been stored.
        return TinyDB.getInstance(context).getInt(TOURNAMENT_DAILY_REWARD_UNITS, 100);
    }

    public static void setUnits(Context context, int units) {

        TinyDB.getInstance(context).putInt(TOURNAMENT_DAILY_REWARD_UNITS, units);
    }

    public static String getType(Context context) {

        return TinyDB.getInstance(context).getString(TOURNAMENT_DAILY_REWARD_TYPE);
    }

    public static void setType(Context context, String type) {

        TinyDB.getInstance(context).putString(TOURNAMENT_DAILY_REWARD_TYPE, type);
    }
}
