package co.garrivio.common.model;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.clevertap.android.sdk.exceptions.InvalidEventNameException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thin wrapper over CleverTap. Every method silently drops the call when the SDK's metadata or
 * permissions are missing.
 */
public class MyCleverTap {
    private static MyCleverTap CLEVER_TAP;

    public static MyCleverTap getInstance() {
        if (CLEVER_TAP == null) {
            CLEVER_TAP = new MyCleverTap();
        }
        return CLEVER_TAP;
    }

    private MyCleverTap() {
    }

    public void logEvent( Context context,String EVENT_NAME){
        try {
            CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(context);
            cleverTapDefaultInstance.event.push(EVENT_NAME);
        } catch (CleverTapMetaDataNotFoundException e) {
            // Don't send event if CleverTap meta data not found
        } catch (CleverTapPermissionsNotSatisfied e) {
            // Don't send event if permissions not included
        }
    }


    public void logEventwithProperties( Context context,String EVENT_NAME,  HashMap<String, Object>prop){
        try {
            CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(context);
            cleverTapDefaultInstance.event.push(EVENT_NAME,prop);
        } catch (CleverTapMetaDataNotFoundException e) {
            // Don't send event if CleverTap meta data not found
        } catch (CleverTapPermissionsNotSatisfied e) {
            // Don't send event if permissions not included
        }
    }

    /**
     * Sends under the fixed event name "Charged", with prop as the charge details and props as one
     * map per item. Only this method catches InvalidEventNameException, and it only prints it.
     */
    public void logEventwithChargedProperty( Context context,  HashMap<String, Object>prop,  ArrayList<HashMap<String, Object>> props){
        try {
            CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(context);
            cleverTapDefaultInstance.event.push("Charged",prop,props);
        } catch (CleverTapMetaDataNotFoundException e) {
            // Don't send event if CleverTap meta data not found
        } catch (CleverTapPermissionsNotSatisfied e) {
            // Don't send event if permissions not included
        } catch (InvalidEventNameException e) {
            e.printStackTrace();
        }
    }
    /**
     * Pushes prop to the user profile instead of recording an event.
     */
    public void logEventwithPropertiess( Context context, HashMap<String, Object>prop){
        try {
            CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(context);
            cleverTapDefaultInstance.profile.push(prop);
        } catch (CleverTapMetaDataNotFoundException e) {
            // Don't send event if CleverTap meta data not found
        } catch (CleverTapPermissionsNotSatisfied e) {
            // Don't send event if permissions not included
        }
    }
}
