/*
 * Stand-in for the Pollfish survey SDK. It is not the vendor's code and reaches no survey service:
 * there is never a survey available, so show() displays nothing.
 */
package com.pollfish.main;

import android.util.Log;

public class PollFish {

    private static final String TAG = "PollFishStandIn";

    private PollFish() {
    }

    public static void show() {
        Log.d(TAG, "No survey available");
    }
}
