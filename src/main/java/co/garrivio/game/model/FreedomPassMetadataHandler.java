/*
 * Caches freedom pass metadata from a JSON object keyed by pass id, storing both the full JSON
 * text and the list of its top-level keys in TinyDB. Readers then fetch the id list, or re-parse
 * the stored text to build a FreedomPassMetadata for one id.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreedomPassMetadataHandler {

    private static String FREEDOM_PASS_DATA = "freedom_pass_data";
    private static String FREEDOM_PASS_IDS = "freedom_pass_ids";

    public static void setFreedomPassData(Context context, JSONObject jsonObject) throws JSONException {

        // names() returns null for an object with no keys; the loop guard then leaves the id list
        // empty, so an empty list is still stored.
        JSONArray jsonArray = jsonObject.names();
        ArrayList <String> listOfIds = new ArrayList <String>();

        for (int i=0;jsonArray != null && i<jsonArray.length();i++) {

            String id = jsonArray.getString(i);
            listOfIds.add(id);

        }

        TinyDB.getInstance(context).putListString(FREEDOM_PASS_IDS, listOfIds);
        TinyDB.getInstance(context).putString(FREEDOM_PASS_DATA, jsonObject.toString());

    }

    public static FreedomPassMetadata getFreedomPassMetadata(Context context, String id) throws JSONException {

        // Parses the whole stored JSON on every call; getJSONObject throws JSONException when the
        // id is not a key of that object.
        String data = TinyDB.getInstance(context).getString(FREEDOM_PASS_DATA);
        JSONObject jsonObject = new JSONObject(data);
        JSONObject dataObject = jsonObject.getJSONObject(id);
        return new FreedomPassMetadata(dataObject);

    }

    public static ArrayList<String> getFreedomPassIds(Context context) {
        return TinyDB.getInstance(context).getListString(FREEDOM_PASS_IDS);
    }

}
