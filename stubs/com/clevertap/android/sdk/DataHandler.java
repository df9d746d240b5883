/*
 * Stand-in for the CleverTap SDK's data handler (old API). It is not the vendor's code: the push
 * method the app calls, which only logs.
 */
package com.clevertap.android.sdk;

import android.util.Log;

public class DataHandler {

    private static final String TAG = "CleverTapStandIn";

    DataHandler() {
    }

    public void pushFcmRegistrationId(String token, boolean register) {
        Log.d(TAG, "fcm token " + token + " register=" + register);
    }
}
