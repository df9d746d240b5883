/*
 * Holds one player's round score, current total, previous total and a left flag. getJsonObject
 * writes these into JSON under short keys, together with the player's identity and whether the
 * answer was correct. Only the constructor sets the round score; both totals start at 0 until
 * their setters run.
 */
package co.garrivio.game.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreModel {

    public static final String IS_CORRECT = "ic";
    public static final String USER_JID = "ud";
    public static final String USER_NAME = "un";
    public static final String CURRENT_SCORE = "cs";
    public static final String CURRENT_TOTAL = "ct";
    public static final String LAST_TOTAL = "lt";
    public static final String USER_IMAGE = "ui";
    public static final String UNDER_ATTACK = "uc";
    public static final String WAS_ATTACKED = "wa";
    public static final String ATTACKER_JID = "aj";
    public static final String IS_LEFT = "is_left";

    private int currentScore = 0;
    private int currentTotal = 0;
    private int lastTotal = 0;
    private boolean isLeft = false;

    ScoreModel(int score) {
        this.currentScore = score;
    }

    public int getCurrentTotal() {
        return currentTotal;
    }

    public void setCurrentTotal(int currentTotal) {
        this.currentTotal = currentTotal;
    }

    public int getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    public int getLastTotal() {
        return lastTotal;
    }

    /**
     * One-way: no method resets the flag to false.
     */
    public void setLeft() {
        this.isLeft = true;
    }

    public void setLastTotal(int lastTotal) {
        this.lastTotal = lastTotal;
    }

    /**
     * Reads the fields at call time, so setters must run first. Android's JSONObject.put removes a
     * mapping whose value is null, so a null jid, name or pic leaves its key out. Example: score
     * 10 and current total 30 give cs 10 and ct 30.
     */
    public JSONObject getJsonObject(String jid, String name, String pic, boolean isCorrect) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(LAST_TOTAL, lastTotal);
        json.put(CURRENT_SCORE, currentScore);
        json.put(CURRENT_TOTAL, currentTotal);
        json.put(USER_JID, jid);
        json.put(USER_NAME, name);
        json.put(USER_IMAGE, pic);
        json.put(IS_CORRECT, isCorrect);
        json.put(UNDER_ATTACK, isLeft);
        json.put(IS_LEFT, isLeft);

        return json;
    }
}
