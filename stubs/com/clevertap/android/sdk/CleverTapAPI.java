/*
 * Stand-in for the CleverTap SDK's API object (old API with the event, profile and data fields).
 * It is not the vendor's code and sends nothing anywhere: calls are only logged.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

public class CleverTapAPI {

    private static final String TAG = "CleverTapStandIn";

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    public final DataHandler data = new DataHandler();

    private CleverTapAPI() {
    }

    /**
     * Never throws here; the exceptions are declared because the app handles them.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public void pushInstallReferrer(Intent intent) {
        Log.d(TAG, "install referrer " + intent);
    }
}
