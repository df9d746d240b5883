/*
 * Reads and writes the tournament multiplier cost, name and type in the shared TinyDB store, using
 * one key for each value. Every getter and setter goes straight to TinyDB.getInstance, so no value
 * is cached here.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

public class MultiplierMetadataHandler {
    public static final String TOURNAMENT_MULTIPLIER_METADATA_COST = "tournament_multiplier_metadata_cost";
    public static final String TOURNAMENT_MULTIPLIER_METADATA_NAME = "tournament_multiplier_metadata_name";
    public static final String TOURNAMENT_MULTIPLIER_METADATA_TYPE = "tournament_multiplier_metadata_type";

    public static int getCost(Context ctx) {
        // Returns 0 until setCost has stored a value.
        return TinyDB.getInstance(ctx).getInt(TOURNAMENT_MULTIPLIER_METADATA_COST, 0);
    }

    public static void setCost(Context ctx, int cost){
        TinyDB.getInstance(ctx).putInt(TOURNAMENT_MULTIPLIER_METADATA_COST, cost);
    }


    public static String getName(Context ctx){
        return TinyDB.getInstance(ctx).getString(TOURNAMENT_MULTIPLIER_METADATA_NAME);
    }

    public static void setName(Context ctx, String name) {
        TinyDB.getInstance(ctx).putString(TOURNAMENT_MULTIPLIER_METADATA_NAME, name);
    }

    public static String getType(Context ctx) {
        return TinyDB.getInstance(ctx).getString(TOURNAMENT_MULTIPLIER_METADATA_TYPE);

    }

    public static void setType(Context ctx, String type) {
        TinyDB.getInstance(ctx).putString(TOURNAMENT_MULTIPLIER_METADATA_TYPE, type);
    }
}
