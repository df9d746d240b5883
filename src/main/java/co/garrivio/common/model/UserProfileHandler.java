package co.garrivio.common.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The signed-in user's own profile (name, jid, photo bytes), kept in TinyDB, plus the profile
 * sync jobs. The job methods make blocking HTTP calls and run on JobScheduler's worker thread.
 */
public class UserProfileHandler {

    private static final String TAG = "user_profile_handler";
    private static final String KEY_LOGIN_USER_DETAIL = "login_user_detail";
    /**
     * Same base URL setting as ScoresContentHandler: this system property, else the default.
     */
    private static final String BASE_URL_PROPERTY = "garrivio.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.service.example/v1/";
    private static final String CALL_NAME_SET_USER_INFO = "SET_USER_INFO";
    private static final String CALL_NAME_USER_GAME_PROFILE = "USER_GAME_PROFILE";

    private static UserProfileHandler USER_PROFILE_HANDLER;

    public static synchronized UserProfileHandler getInstance() {
        if (USER_PROFILE_HANDLER == null) {
            USER_PROFILE_HANDLER = new UserProfileHandler();
        }
        return USER_PROFILE_HANDLER;
    }

    private UserProfileHandler() {
    }

    /**
     * Returns the saved profile. When none was saved, a profile is built from TinyDB "name" and
     * "userjid" with no image, id -1 and status 0, as login saves it.
     */
    public static Contacts getLoginUserDetail(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        String detail = tinyDB.getString(KEY_LOGIN_USER_DETAIL);
        if (!TextUtils.isEmpty(detail)) {
            try {
                JSONObject jsonObject = new JSONObject(detail);
                byte[] image = null;
                if (jsonObject.has("image")) {
                    image = Base64.decode(jsonObject.getString("image"), Base64.DEFAULT);
                }
                return new Contacts(jsonObject.optString("name", null), jsonObject.optString("user_id", null), image,
                        jsonObject.getInt("id"), jsonObject.getInt("available_status"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Contacts(tinyDB.getString("name"), tinyDB.getString("userjid"), null, -1, 0);
    }

    public static void saveLoginUserDetail(Context context, Contacts contact) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", contact.getName());
            jsonObject.put("user_id", contact.getUserID());
            if (contact.getImage() != null) {
                jsonObject.put("image", Base64.encodeToString(contact.getImage(), Base64.DEFAULT));
            }
            jsonObject.put("id", contact.getId());
            jsonObject.put("available_status", contact.getAvailableStatus());
            TinyDB.getInstance(context).putString(KEY_LOGIN_USER_DETAIL, jsonObject.toString());
            // The own game profile reads the name and photo from the user's own contact row.
            SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context.getApplicationContext());
            if (dbHelper.updateContacts(contact.getUserID(), contact.getName(), contact.getImage()) == 0) {
                dbHelper.addToContacts(contact.getName(), contact.getUserID(), contact.getImage(), contact.getAvailableStatus(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the photo at TinyDB "image_url" into the saved profile. With no URL there is nothing
     * to fetch and the job counts as done; a failed download returns false.
     */
    public boolean downloadUserPhoto(Context context) {
        String imageUrl = TinyDB.getInstance(context).getString("image_url");
        if (TextUtils.isEmpty(imageUrl)) {
            return true;
        }
        byte[] image = GameDBHelper.loadImage(imageUrl);
        if (image == null) {
            return false;
        }
        Contacts contact = getLoginUserDetail(context);
        contact.setImage(image);
        saveLoginUserDetail(context, contact);
        return true;
    }

    /**
     * Sends the saved name and photo, with the gender of the login reply when there is one, as
     * EditProfileActivity does with SET_USER_INFO. True only for HTTP 200 with "status" 200.
     */
    public boolean submitUserCompleteProfile(Context context) {
        Contacts contact = getLoginUserDetail(context);
        HashMap<String, String> params = CommonUtil.getDefaultParameters(context);
        String name = contact.getName();
        params.put("name", TextUtils.isEmpty(name) ? TinyDB.getInstance(context).getString("name") : name);
        String gender = TinyDB.getInstance(context).getString("gender");
        if (!TextUtils.isEmpty(gender)) {
            params.put("gender", gender);
        }
        if (contact.getImage() != null) {
            params.put("photo", Base64.encodeToString(contact.getImage(), Base64.DEFAULT));
        }
        try {
            JSONObject reply = post(CALL_NAME_SET_USER_INFO, params);
            return reply != null && reply.getInt("status") == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the contact's name and photo from its USER_GAME_PROFILE reply, writes them to the chat
     * database with update_required cleared and returns the updated contact. Returns null when the
     * profile could not be read. A photo that fails to download keeps the stored image.
     */
    public Contacts loadVCardAndUpdateUserPhotoInDB_WithNoUpdateRequired(Context context, Contacts contact) {
        HashMap<String, String> params = CommonUtil.getDefaultParameters(context);
        params.put("ID", contact.getUserID());
        try {
            JSONObject reply = post(CALL_NAME_USER_GAME_PROFILE, params);
            if (reply == null || reply.getInt("status") != 200) {
                return null;
            }
            JSONObject userProfile = reply.getJSONObject("user_profile");
            String name = userProfile.optString("name", contact.getName());
            byte[] image = contact.getImage();
            String photoUrl = userProfile.optString("user_photo", "");
            if (!TextUtils.isEmpty(photoUrl)) {
                byte[] photo = GameDBHelper.loadImage(photoUrl);
                if (photo != null) {
                    image = photo;
                }
            }
            SportsUnityDBHelper.getInstance(context.getApplicationContext()).updateContacts(contact.getUserID(), name, image, false);
            return new Contacts(name, contact.getUserID(), image, contact.getId(), contact.getAvailableStatus());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking form POST to the call's endpoint (base URL plus the call name in lower case), as
     * ScoresContentHandler sends it; keys with a null value are left out. Returns the JSON reply
     * for HTTP 200, else null.
     */
    private static JSONObject post(String callName, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + callName.toLowerCase(Locale.ENGLISH) + "/";
        CommonUtil.log(TAG, "http call to : " + url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setReadTimeout(Constants.CONNECTION_READ_TIME_OUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                content.write(buffer, 0, length);
            }
            in.close();
            return new JSONObject(content.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
