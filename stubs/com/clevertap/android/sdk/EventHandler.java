/*
 * Stand-in for the CleverTap SDK's event handler (old API). It is not the vendor's code: the push
 * methods the app calls, which only log.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import com.clevertap.android.sdk.exceptions.InvalidEventNameException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventHandler {

    private static final String TAG = "CleverTapStandIn";

    EventHandler() {
    }

    public void push(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public void push(String eventName, Map<String, Object> properties) {
        Log.d(TAG, "event " + eventName + " " + properties);
    }

    /**
     * A charged event with its details and one map per item. Never throws here.
     */
    public void push(String eventName, HashMap<String, Object> chargeDetails,
                     ArrayList<HashMap<String, Object>> items) throws InvalidEventNameException {
        Log.d(TAG, "event " + eventName + " " + chargeDetails + " " + items);
    }
}
