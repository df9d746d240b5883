/*
 * Reads and writes the invite-friends reward type and unit count in the shared TinyDB store, one
 * key for each; getUnits returns 0 until setUnits has stored a value.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

public class InviteFriendsMetadataHandler {

    public static final String TOURNAMENT_INVITE_FRIENDS_TYPE = "friends_reward_type";
    public static final String TOURNAMENT_INVITE_FRIENDS_UNITS = "friends_reward_units";

    public static int getUnits(Context ctx) {
        return TinyDB.getInstance(ctx).getInt(TOURNAMENT_INVITE_FRIENDS_UNITS, 0);
    }

    public static void setUnits(Context ctx, int units){
        TinyDB.getInstance(ctx).putInt(TOURNAMENT_INVITE_FRIENDS_UNITS, units);
    }


    public static String getType(Context ctx){
        return TinyDB.getInstance(ctx).getString(TOURNAMENT_INVITE_FRIENDS_TYPE);
    }

    public static void setType(Context ctx, String type) {
        TinyDB.getInstance(ctx).putString(TOURNAMENT_INVITE_FRIENDS_TYPE, type);
    }

}
