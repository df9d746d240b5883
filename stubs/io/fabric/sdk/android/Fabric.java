/*
 * Stand-in for the Fabric SDK's entry point. It is not the vendor's code and reports nothing
 * anywhere: with() only logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static final String TAG = "FabricStandIn";

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Log.d(TAG, "with " + Arrays.toString(kits));
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
