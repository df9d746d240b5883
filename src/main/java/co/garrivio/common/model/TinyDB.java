package co.garrivio.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's one key-value store, a SharedPreferences file shared by the whole process. The first
 * non-null Context creates it on the application context. An absent string reads as "" and an
 * absent list as an empty list; lists are kept as JSON array text.
 */
public class TinyDB {

    private static final String PREFERENCES_NAME = "garrivio_preferences";

    private static TinyDB TINY_DB;

    private final SharedPreferences preferences;

    /**
     * Returns null when no store exists yet and context is null, so a caller without a Context can
     * null-check the result.
     */
    public static synchronized TinyDB getInstance(Context context) {
        if (TINY_DB == null && context != null) {
            Context applicationContext = context.getApplicationContext();
            TINY_DB = new TinyDB(applicationContext != null ? applicationContext : context);
        }
        return TINY_DB;
    }

    private TinyDB(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Doubles are stored as their text, since SharedPreferences has no double type.
     */
    public double getDouble(String key, double defaultValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = getJsonArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        JSONArray array = getJsonArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every key. The store stays usable, so values written afterwards are kept.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

    // an absent or unreadable list gives an empty array
    private JSONArray getJsonArray(String key) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
