/*
 * Handles install-referrer broadcasts. It URL-decodes the "referrer" extra, splits it on "&" into
 * key=value pairs and stores only recognized campaign keys in TinyDB. The intent is then passed to
 * CleverTap, whether parsing finished or threw. CleverTap setup exceptions are caught and ignored.
 */
package co.garrivio.common.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.net.URLDecoder;

/**
 * A class to handle install referrer for app
 */

public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Parameter names that isReferrerParam accepts and that get copied into storage.
     */
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CONTENT = "utm_content";
    public static final String SRC_BROWSER = "src_browser";
    public static final String DEFAULT_UTM_MEDIUM = "sp-andr";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("referrer")) {
                try {
                    // Example: "utm_source%3Dabc%26utm_term%3Dxyz" decodes to
                    // "utm_source=abc&utm_term=xyz", which stores abc under utm_source and xyz
                    // under utm_term.
                    String referrer = URLDecoder.decode(extras.getString("referrer"), "UTF-8");
                    if (!TextUtils.isEmpty(referrer)) {
                        CommonUtil.log("referrer", "received");
                        String[] params = referrer.split("&");
                        for (String pair : params) {
                            String[] keyVals = pair.split("=");
                            // A pair without a value is skipped. With "a=b=c" only
                            // "b" is stored.
                            if (keyVals.length > 1 && isReferrerParam(keyVals[0])) {
                                TinyDB.getInstance(context).putString(keyVals[0], keyVals[1]);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A parsing failure still forwards the intent, then returns early so that it
                    // is not forwarded twice.
                    e.printStackTrace();
                    CleverTapAPI.getInstance(context).pushInstallReferrer(intent);
                    return;
                }
                CleverTapAPI.getInstance(context).pushInstallReferrer(intent);
            }
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied cleverTapMetaDataNotFoundException) {
        }
    }

    /**
     * Exact, case-sensitive match against the listed names.
     */
    private static boolean isReferrerParam(String key) {
        String[] referrerParams = {UTM_SOURCE, UTM_CAMPAIGN, UTM_TERM, UTM_MEDIUM, UTM_CONTENT, SRC_BROWSER};
        for (String param : referrerParams) {
            if (param.equals(key)) {
                return true;
            }
        }
        return false;
    }

}
