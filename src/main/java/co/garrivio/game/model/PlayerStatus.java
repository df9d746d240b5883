/*
 * Derives a player's availability code and sub level from a server JSON object in the constructor
 * and exposes them through getters. An is_available value of true gives "avl". Otherwise the
 * last_seen time is compared with the current epoch time to choose among available, away and not
 * available.
 */
package co.garrivio.game.model;

import co.garrivio.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerStatus {

    public static final String STATUS_AVAILABLE = "avl";
    public static final String STATUS_AWAY = "awy";
    public static final String STATUS_NOT_AVAILABLE = "navl";

    private int subLevel = 0;
    /**
     * Stays "navl" when the player is not available and last_seen is null, or when a JSONException
     * stops the constructor early.
     */
    private String status = STATUS_NOT_AVAILABLE;
    private JSONObject dataObject = null;

    private PlayerStatus() {

    }

    public PlayerStatus(JSONObject dataObject) {
        this.dataObject = dataObject;
        try {
            boolean isAvailable = this.dataObject.getBoolean("is_available");
            // Read before the status is set, so a missing current_sub_level_id throws and leaves
            // the status at "navl" even for an available player.
            setSubLevel(this.dataObject.getInt("current_sub_level_id"));
            if (isAvailable) {
                setStatus(STATUS_AVAILABLE);
            } else if (!this.dataObject.isNull("last_seen")) {
                String ts = this.dataObject.getString("last_seen");
                // Keeps only the whole part of a fractional timestamp, so "123.45" becomes "123"
                // before parsing.
                if (ts.contains(".")) {
                    ts = ts.substring(0, ts.indexOf("."));
                }
                long then = Long.parseLong(ts);
                long nowTime = CommonUtil.getCurrentGMTTimeInEpoch();
                // The time difference is divided by 60 and compared with two bounds: a difference
                // of 240 gives 4, which means available; 600 gives 10, which means away; and 1800
                // or more gives 30 or more, which means not available.
                long seconds = (nowTime - then) / 60;
                if (seconds < 5)
                    setStatus(STATUS_AVAILABLE);
                else if (seconds >= 5 && seconds < (30))
                    setStatus(STATUS_AWAY);
                else
                    setStatus(STATUS_NOT_AVAILABLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setSubLevel(int subLevelId) {
        this.subLevel = subLevelId;
    }

    public int getSubLevel() {
        return this.subLevel;
    }


    private void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
