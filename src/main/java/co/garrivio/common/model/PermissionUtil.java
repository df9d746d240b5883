package co.garrivio.common.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Runtime permission checks and requests. The answer to a request reaches the activity's
 * onRequestPermissionsResult under the request code passed in.
 */
public class PermissionUtil {

    private static PermissionUtil PERMISSION_UTIL;

    public static synchronized PermissionUtil getInstance() {
        if (PERMISSION_UTIL == null) {
            PERMISSION_UTIL = new PermissionUtil();
        }
        return PERMISSION_UTIL;
    }

    private PermissionUtil() {
    }

    /**
     * Permissions are granted at run time from Android 6.0 (API 23) on.
     */
    public boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system advises a rationale for any of the permissions, rationaleMessage is shown
     * first and the request is made only after OK; Cancel makes no request. Otherwise the request
     * is made at once.
     */
    public void requestPermission(final Activity activity, ArrayList<String> permissions, String rationaleMessage,
                                  final int requestCode) {
        final String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        boolean showRationale = false;
        for (String permission : permissionArray) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationale = true;
            }
        }
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
        }
    }

    /**
     * True only when there is at least one result and every result is granted; a cancelled
     * request gives an empty array and so false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
