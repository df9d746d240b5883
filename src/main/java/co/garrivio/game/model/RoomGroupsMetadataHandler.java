/*
 * Stores two JSON objects that map group ids to names, one for cricket and one for every other
 * quiz type. It then looks up a group's name from the map chosen by the quiz type.
 */
package co.garrivio.game.model;

import android.content.Context;
import android.text.TextUtils;

import co.garrivio.common.model.TinyDB;

import org.json.JSONObject;

public class RoomGroupsMetadataHandler {
    private static final String KEY_ROOM_GROUPS_CRICKET = "key_room_groups";
    private static final String KEY_ROOM_GROUPS_GK = "key_room_groups_gk";

    public static void setRoomGroupsCricket(Context context, JSONObject json) {
        TinyDB.getInstance(context).putString(KEY_ROOM_GROUPS_CRICKET, json.toString());
    }


    public static void setKeyRoomGroupsGk(Context context, JSONObject json) {
        TinyDB.getInstance(context).putString(KEY_ROOM_GROUPS_GK, json.toString());
    }


    public static String getRoomGroupName(Context context, String groupID, String quizType) {
        String groupName = "";
        // Any quiz type other than "quiz_type_cricket", including an unknown one, reads the second
        // map.
        String key = quizType.equals("quiz_type_cricket") ? KEY_ROOM_GROUPS_CRICKET : KEY_ROOM_GROUPS_GK;
        String jsonStr = TinyDB.getInstance(context).getString(key);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing group id throws a JSONException; the catch leaves the empty-string
                // default to be returned.
                groupName = jsonObject.getString(groupID);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return groupName;
    }

}
