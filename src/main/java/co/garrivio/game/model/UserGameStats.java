/*
 * Holds a player's cricket game statistics for one level: batting and bowling totals and rates,
 * plus the level id and label. Values come from server JSON through parseJSON, from a database row
 * through the Cursor constructor, or from GameDBHelper, which saves and loads them by user id and
 * level. Network loads are handed to GamePlayHandler, and the result goes to a listener.
 * saveUserStats stores stats only when the stream matches the signed-in user's id. updateUserStats
 * merges the figures and updateInfoBasedOnProfile merges the level info, so one object can take
 * its level from a profile and its numbers from another stats object.
 */
package co.garrivio.game.model;

import android.content.Context;
import android.database.Cursor;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.common.model.TinyDB;

import org.json.JSONObject;

public class UserGameStats {
    private String levelLabel = null;
    private int level = 0;

    private int matchesPlayed = 0, matchesWon = 0;
    private int totalRuns = 0, highestInningRuns = 0;
    private float battingAverage = 0.0f;
    private int notOut = 0;
    private float strikeRate = 0.0f;
    private int totalSixes = 0, totalFours = 0;
    private int wicketsTaken = 0;
    /**
     * Kept as wickets/runs text, for example "3/25", with "0/0" when there is no bowling record.
     */
    private String bestBowling = "0/0";
    private float bowlingAverage = 0.0f;
    private float economyRate = 0.0f;
    private float bowlingStrikeRate = 0.0f;
    private int runsConceded=0;
    private int maidenOvers = 0;

    /**
     * Saves under the model's own level; the model must be non-null because getLevel is called on
     * it first.
     */
    public static void saveUserStats(UserGameStats model, String stream, Context context) {
        saveUserStats(model,model.getLevel(),stream,context);
    }


    /**
     * Only the signed-in user's stats are written; the stream is compared with the stored
     * "userjid" value ignoring case. The level is passed separately, so stats can be stored under
     * a level other than the model's own.
     */
    public static void saveUserStats(UserGameStats model,int level, String stream, Context context) {
            TinyDB tinyDb = TinyDB.getInstance(context);
            String _id = tinyDb.getString("userjid");
            if(_id.equalsIgnoreCase(stream))
                GameDBHelper.getInstance(context).saveUserStats(stream,model,level);

    }

    /**
     * Always loads for the signed-in user; the level number is turned into a string for the
     * database lookup.
     */
    static UserGameStats loadUserStatsFromDB(int unlockedLevel, Context context) {
        String _id = TinyDB.getInstance(context).getString("userjid");
        return GameDBHelper.getInstance(context).loadUserStats(_id,String.valueOf(unlockedLevel));
    }

    public static void loadUserStatsFromNetwork(String stream, String username, String levelID, GamePlayHandler.GameContentListener listener, Context context) {
        GamePlayHandler.getInstance().loadGameStats(stream,username,levelID,listener,context);
    }

    /**
     * Every key is optional and has a default, and decimal values are narrowed from double to
     * float. A key that is present but has the wrong type throws into the catch, so later fields
     * keep their defaults. The method always returns a non-null object.
     */
    public static UserGameStats parseJSON(JSONObject data) {
        UserGameStats gameStats = new UserGameStats();

        try {
            gameStats.levelLabel = data.has("level_name")?data.getString("level_name"):"";
            gameStats.level = data.has("level_id")?data.getInt("level_id"):1;
            gameStats.matchesPlayed = data.has("matches_played")?data.getInt("matches_played"):0;
            gameStats.matchesWon = data.has("matches_won")?data.getInt("matches_won"):0;
            gameStats.totalRuns = data.has("total_runs_scored")?data.getInt("total_runs_scored"):0;
            gameStats.highestInningRuns = data.has("highest_score")?data.getInt("highest_score"):0;
            gameStats.battingAverage = data.has("batting_avg")?(float)data.getDouble("batting_avg"):0.0F;
            gameStats.notOut = data.has("not_outs")?data.getInt("not_outs"):0;
            gameStats.strikeRate = data.has("batting_strike_rate")?(float)data.getDouble("batting_strike_rate"):0.0F;
            gameStats.totalSixes = data.has("sixes")?data.getInt("sixes"):0;
            gameStats.totalFours = data.has("fours")?data.getInt("fours"):0;
            gameStats.wicketsTaken = data.has("wickets_taken")?data.getInt("wickets_taken"):0;
            // The server separates wickets and runs with '|'; for example "3|25" is stored as
            // "3/25".
            gameStats.bestBowling = data.has("best_bowling")?data.getString("best_bowling").replace('|','/'):"0/0";
            gameStats.bowlingAverage = data.has("bowling_avg")?(float)data.getDouble("bowling_avg"):0.0F;
            gameStats.economyRate = data.has("economy_rate")?(float)data.getDouble("economy_rate"):0.0F;
            gameStats.bowlingStrikeRate = data.has("bowling_strike_rate")?(float)data.getDouble("bowling_strike_rate"):0.0F;
            gameStats.runsConceded = data.has("runs_conceded")?data.getInt("runs_conceded"):0;
            gameStats.maidenOvers = data.has("maiden_overs_counter")?data.getInt("maiden_overs_counter"):0;

        }catch (Exception exp) { exp.printStackTrace(); }
        return gameStats;
    }

    /**
     * Expects the stats nested under "user_stats". If parsing fails before the inner call, it
     * returns a new object with every default, including level 0 and a null label. The JSONObject
     * overload would instead give level 1 and an empty label.
     */
    public static UserGameStats parseJSON(String data) {
        UserGameStats gameStats = new UserGameStats();
        JSONObject jsonObject;
        try {
            jsonObject=new JSONObject(data);
            jsonObject=jsonObject.getJSONObject("user_stats");
            gameStats=UserGameStats.parseJSON(jsonObject);

        }catch (Exception exp) { exp.printStackTrace(); }
        return gameStats;
    }

    UserGameStats() {}

    /**
     * Used for a level that has stats but no figures yet: every number stays 0 and best bowling
     * stays "0/0".
     */
    UserGameStats(int currentUnlockedLevel, String levelLabel) {
        this.level = currentUnlockedLevel;
        this.levelLabel = levelLabel;
    }

    /**
     * Reads columns by position from 1 to 18; column 0 is not read. These indexes must match the
     * column order of the row GameDBHelper supplies, so any change to that order means changing
     * them too.
     */
    public UserGameStats(Cursor cursor) {
        this.level = cursor.getInt(1);
        this.levelLabel = cursor.getString(2);
        this.matchesPlayed = cursor.getInt(3);
        this.matchesWon = cursor.getInt(4);
        this.totalRuns = cursor.getInt(5);
        this.highestInningRuns = cursor.getInt(6);
        this.battingAverage = cursor.getFloat(7);
        this.notOut = cursor.getInt(8);
        this.strikeRate = cursor.getFloat(9);
        this.totalSixes = cursor.getInt(10);
        this.totalFours = cursor.getInt(11);
        this.wicketsTaken = cursor.getInt(12);
        this.bestBowling = cursor.getString(13);
        this.bowlingAverage = cursor.getFloat(14);
        this.economyRate = cursor.getFloat(15);
        this.bowlingStrikeRate = cursor.getFloat(16);
        this.runsConceded= cursor.getInt(17);
        this.maidenOvers= cursor.getInt(18);
    }

    /**
     * Copies every figure but not the level or its label, so this object keeps its own level.
     */
    void updateUserStats(UserGameStats model) {
        this.matchesPlayed = model.matchesPlayed;
        this.matchesWon = model.matchesWon;
        this.totalRuns = model.totalRuns;
        this.highestInningRuns = model.highestInningRuns;
        this.battingAverage = model.battingAverage;
        this.notOut = model.notOut;
        this.strikeRate = model.strikeRate;
        this.totalSixes = model.totalSixes;
        this.totalFours = model.totalFours;
        this.wicketsTaken = model.wicketsTaken;
        this.bestBowling = model.bestBowling;
        this.bowlingAverage = model.bowlingAverage;
        this.economyRate = model.economyRate;
        this.bowlingStrikeRate = model.bowlingStrikeRate;
        this.runsConceded = model.runsConceded;
        this.maidenOvers= model.maidenOvers;
    }

    /**
     * Takes only the level and its label from the profile; the figures stay as they are.
     */
    void updateInfoBasedOnProfile(UserGameProfile gameProfile) {
        this.level = gameProfile.getLevel();
        this.levelLabel = gameProfile.getLevelLabel();
    }

    public String getLevelLabel() {
        return levelLabel;
    }

    public int getLevel() {
        return level;
    }

    public int getMatchesPlayed() {
        return matchesPlayed;
    }

    public int getMatchesWon() {
        return matchesWon;
    }

    public int getTotalRuns() {
        return totalRuns;
    }

    public int getHighestInningRuns() {
        return highestInningRuns;
    }

    public float getBattingAverage() {
        return battingAverage;
    }

    public int getNotOut() {
        return notOut;
    }

    public float getStrikeRate() {
        return strikeRate;
    }

    public int getTotalSixes() {
        return totalSixes;
    }

    public int getTotalFours() {
        return totalFours;
    }

    public int getWicketsTaken() {
        return wicketsTaken;
    }

    public String getBestBowling() {
        return bestBowling;
    }

    public float getBowlingAverage() {
        return bowlingAverage;
    }

    public float getEconomyRate() {
        return economyRate;
    }

    public float getBowlingStrikeRate() {
        return bowlingStrikeRate;
    }
    public int getMaidenOvers(){
        return maidenOvers;
    }
    public int getRunsConceded(){
        return runsConceded;
    }

}
