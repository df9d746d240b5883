/*
 * Stand-in for the CleverTap SDK's profile handler (old API). It is not the vendor's code: the
 * push method the app calls, which only logs.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.Map;

public class ProfileHandler {

    private static final String TAG = "CleverTapStandIn";

    ProfileHandler() {
    }

    public void push(Map<String, Object> profile) {
        Log.d(TAG, "profile " + profile);
    }
}
