/*
 * Stores two JSON strings in TinyDB under fixed keys and reads them back. One maps a power name to
 * an object with cost, type, name and id. The other maps a tournament id to an array of power
 * names. The setters must have stored data before the getters can return any. The getters catch
 * JSON errors and fall back to null or an empty list.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerBallsMetadataHandler {

    public static final String TOURNAMENT_BASED_POWERBALLS = "tournament_based_powerballs";
    public static final String TOURNAMENT_METADATA_POWERBALLS = "tournament_metadata_powerballs";

    public static void setTournamentMetadataPowerballs(Context context, String json) {
        TinyDB.getInstance(context).putString(TOURNAMENT_METADATA_POWERBALLS, json);
    }

    public static void setTournamentBasedPowerballs(Context context, String json) {
        TinyDB.getInstance(context).putString(TOURNAMENT_BASED_POWERBALLS, json);
    }

    /**
     * Returns null when nothing is stored, when the name is not a key, or when a field is absent
     * or cannot be read as the requested type.
     */
    public static PowerBall getPowerSelectedInfo(Context context, String name) {
        String info = TinyDB.getInstance(context).getString(TOURNAMENT_METADATA_POWERBALLS);

        // An empty stored string skips parsing and goes straight to the null result.
        if (info.length() > 0) {
            try {
                JSONObject allPowerInfos = new JSONObject(info);
                JSONObject powerInfo = allPowerInfos.getJSONObject(name);
                return new PowerBall(
                        powerInfo.getInt("cost"),
                        powerInfo.getString("type"),
                        powerInfo.getString("name"),
                        powerInfo.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static ArrayList<String> getPowerBallsListForTournament(String tournamentId, Context context) {
        String json = TinyDB.getInstance(context).getString(TOURNAMENT_BASED_POWERBALLS);
        ArrayList<String> finalPowerBallsList = new ArrayList<>();

        if (json.length() > 0) {
            try {
                JSONObject allTourBasedPowerBalls = new JSONObject(json);
                // An unknown tournament id throws here, and the catch leaves the list empty.
                JSONArray tournamentBasedPowerBalls = allTourBasedPowerBalls.getJSONArray(tournamentId);
                for (int i = 0; i < tournamentBasedPowerBalls.length(); i++) {
                    finalPowerBallsList.add((String) tournamentBasedPowerBalls.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return finalPowerBallsList;
    }
}
