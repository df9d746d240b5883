/*
 * Checks a remote JSON document for a newer app version and, when one exists, offers it in a
 * dialog. A caller chains the setters and then calls build. build needs a callback, and a fragment
 * manager is needed too whenever a dialog is to be shown. build fetches the JSON once on its own
 * Volley queue, with no retries and no caching. The reply or error arrives on the main thread,
 * becomes a Callback result, and a newer versionCode leads to an UpdateDialogFragment whose button
 * hands the url to the browser.
 */
package co.garrivio.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the update JSON, {"versionCode": int, "url": "...", "releaseNotes": "..."}, compares
 * versionCode with the installed one and, when it is newer, shows a dialog whose button opens url
 * (the download link) in the browser. The setters return this, so calls chain; build starts the
 * check.
 */
public class AppVerUpdater {

    private static final String TAG = "app_ver_updater";
    /**
     * When this system property is set, it replaces the URL given to setUpdateJSONUrl.
     */
    private static final String UPDATE_URL_PROPERTY = "garrivio.update.url";
    private static final String DIALOG_TAG = "app_ver_updater_dialog";

    /**
     * Cancelable by default; false also removes the Later button, because onCreateDialog only adds
     * it to a cancelable fragment.
     */
    private boolean alertDialogCancelable = true;
    private String updateJSONUrl;
    /**
     * With the default false, an up-to-date install shows no dialog and is reported only through
     * onUpdateChecked.
     */
    private boolean showNotUpdated = false;
    private boolean viewNotes = true;
    private FragmentManager fragmentManager;
    private Callback callback;

    public AppVerUpdater() {
    }

    public AppVerUpdater setAlertDialogCancelable(boolean cancelable) {
        alertDialogCancelable = cancelable;
        return this;
    }

    /**
     * Must be called before build, which requests updateJSONUrl exactly as it stands then.
     */
    public AppVerUpdater setUpdateJSONUrl(String url) {
        updateJSONUrl = System.getProperty(UPDATE_URL_PROPERTY, url);
        return this;
    }

    /**
     * true also tells the user when the installed version is already the latest.
     */
    public AppVerUpdater setShowNotUpdated(boolean showNotUpdated) {
        this.showNotUpdated = showNotUpdated;
        return this;
    }

    /**
     * false leaves the release notes out of the update dialog.
     */
    public AppVerUpdater setViewNotes(boolean viewNotes) {
        this.viewNotes = viewNotes;
        return this;
    }

    /**
     * The dialogs are shown as DialogFragments through this manager.
     */
    public AppVerUpdater setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public AppVerUpdater setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void build(Activity activity) {
        final Context context = activity.getApplicationContext();
        // An offline device gets NETWORK_NOT_AVAILABLE at once, on the calling thread, and no
        // request is made.
        if (!CommonUtil.isInternetConnectionAvailable(context)) {
            callback.onFailure(UpdateErrors.NETWORK_NOT_AVAILABLE);
            return;
        }

        // A queue of its own, stopped once the one request has its reply.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        // A plain GET whose body arrives as one String and is passed whole to handleUpdateJSON.
        StringRequest request = new StringRequest(Request.Method.GET, updateJSONUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                handleUpdateJSON(context, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                CommonUtil.log(TAG, "update check failed: " + error);
                // Checked in order: no connection first, then a 404 status; anything else, such as
                // a timeout or a 500 reply, becomes ERROR_CHECKING_UPDATES.
                if (error instanceof NoConnectionError) {
                    callback.onFailure(UpdateErrors.NETWORK_NOT_AVAILABLE);
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    callback.onFailure(UpdateErrors.JSON_FILE_IS_MISSING);
                } else {
                    callback.onFailure(UpdateErrors.ERROR_CHECKING_UPDATES);
                }
            }
        });
        request.setShouldCache(false);
        // Zero retries, with the read timeout used for the single attempt, so a slow server yields
        // one failure rather than repeated GETs.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.CONNECTION_READ_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void handleUpdateJSON(Context context, String content) {
        // Whitespace counts as empty: "  " trims to "" and yields FILE_JSON_NO_DATA before any
        // parsing.
        if (content.trim().isEmpty()) {
            callback.onFailure(UpdateErrors.FILE_JSON_NO_DATA);
            return;
        }

        int latestVersionCode, installedVersionCode;
        String url, releaseNotes;
        try {
            JSONObject updateJson = new JSONObject(content);
            // A valid object without versionCode, e.g. {"url":"x"}, is reported as no data rather
            // than as a parse error.
            if (!updateJson.has("versionCode")) {
                callback.onFailure(UpdateErrors.FILE_JSON_NO_DATA);
                return;
            }
            // getInt also accepts a numeric string such as "42", while a non-numeric value throws
            // and ends as ERROR_CHECKING_UPDATES; optString turns a missing url or releaseNotes
            // into "".
            latestVersionCode = updateJson.getInt("versionCode");
            url = updateJson.optString("url");
            releaseNotes = updateJson.optString("releaseNotes");
            // A NameNotFoundException from the package lookup takes the same failure path as bad
            // JSON.
            installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callback.onFailure(UpdateErrors.ERROR_CHECKING_UPDATES);
            return;
        }

        // Equal codes count as up to date: installed 42 against latest 42 gives true, while 41
        // against 42 gives false and the update dialog.
        boolean updated = installedVersionCode >= latestVersionCode;
        // Reported before any dialog is shown, for both outcomes.
        callback.onUpdateChecked(updated);
        if (!updated) {
            String message = "A new version of the app is available.";
            // Notes follow a blank line only when enabled and non-empty; an empty url from
            // optString leaves this dialog with just an OK button.
            if (viewNotes && !TextUtils.isEmpty(releaseNotes)) {
                message = message + "\n\n" + releaseNotes;
            }
            showDialog(UpdateDialogFragment.newInstance("Update available", message, url, alertDialogCancelable));
        } else if (showNotUpdated) {
            // Always cancelable and with no url, so it shows only OK.
            showDialog(UpdateDialogFragment.newInstance("No update", "You already have the latest version.", null, true));
        }
    }

    /**
     * The reply may come after the screen saved its state, so the dialog is added allowing state
     * loss.
     */
    private void showDialog(UpdateDialogFragment dialogFragment) {
        // Set before the transaction, so the field is in place before the user can press Update.
        dialogFragment.callback = callback;
        fragmentManager.beginTransaction().add(dialogFragment, DIALOG_TAG).commitAllowingStateLoss();
    }

    /**
     * Shows a title and message; with a url, an "Update" button opens it in the browser.
     */
    public static class UpdateDialogFragment extends DialogFragment {

        private static final String KEY_TITLE = "title";
        private static final String KEY_MESSAGE = "message";
        private static final String KEY_URL = "url";

        /**
         * Not kept when the screen is recreated; a failure to open the link is then not reported.
         */
        private Callback callback;

        /**
         * Title, message and url go into the arguments Bundle, from which onCreateDialog builds
         * the dialog; cancelability is set on the fragment itself.
         */
        static UpdateDialogFragment newInstance(String title, String message, String url, boolean cancelable) {
            UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
            Bundle args = new Bundle();
            args.putString(KEY_TITLE, title);
            args.putString(KEY_MESSAGE, message);
            args.putString(KEY_URL, url);
            dialogFragment.setArguments(args);
            dialogFragment.setCancelable(cancelable);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String url = getArguments().getString(KEY_URL);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString(KEY_TITLE))
                    .setMessage(getArguments().getString(KEY_MESSAGE));

            // A null or empty url selects the OK-only dialog.
            if (TextUtils.isEmpty(url)) {
                builder.setPositiveButton("OK", null);
            } else {
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // ACTION_VIEW lets whichever app handles the link open it; if none
                            // does, startActivity throws and ERROR_DOWNLOADING_UPDATES goes to the
                            // callback when it is still set.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(UpdateErrors.ERROR_DOWNLOADING_UPDATES);
                            }
                        }
                    }
                });
                // Later appears only on a cancelable update dialog, so a non-cancelable one has
                // Update as its single button.
                if (isCancelable()) {
                    builder.setNegativeButton("Later", null);
                }
            }
            return builder.create();
        }
    }
}
