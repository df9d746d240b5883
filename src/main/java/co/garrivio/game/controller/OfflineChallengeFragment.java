/*
 * Lists the user's offline challenges. When the view is created, it shows a progress dialog and
 * asks ScoresContentHandler for the challenge list. The response comes back through
 * contentListener, which either fills an OfflineChallengeAdapter or shows an error panel with a
 * retry link. The listener is attached in onResume and removed in onPause under LISTENER_KEY, the
 * same key the request carries. Retry repeats the whole request: it hides both panels and shows a
 * new dialog.
 */
package co.garrivio.game.controller;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineChallengeFragment extends Fragment {

    private ProgressDialog progressDialog;
    private JSONArray ghostMatch;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout, resultLayout;
    private TextView friendGroupCount;
    private static final String REQUEST_TAG = "OC_REQUEST_TAG";
    private static final String LISTENER_KEY = "OC_LISTENER_KEY";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.friend_group_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        friendGroupCount = (TextView) view.findViewById(R.id.friend_group_count);

        errorLayout = (LinearLayout) view.findViewById(R.id.something_went_wrong);
        resultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
        // The request is sent here, before onResume attaches the listener.
        requestMyChallenges();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering under LISTENER_KEY pairs this listener with requests made with that key;
        // onPause removes it by the same key.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
    }

    private void requestMyChallenges() {
        // Both panels are hidden while the request is in flight, so an old result or error is not
        // shown under the dialog.
        errorLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> paramsMap = CommonUtil.getDefaultParameters(getContext());
        ScoresContentHandler.getInstance().requestCall("FETCH_CHALLENGE_LIST", paramsMap, LISTENER_KEY, REQUEST_TAG);
    }

    private void showErrorLayout() {
        resultLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView tryAgain = (TextView) errorLayout.findViewById(R.id.retry);
        tryAgain.setOnClickListener(clickListener);
    }

    private void showResult() {
        errorLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        int matchCount = ghostMatch.length();
        // With zero matches no adapter is attached, and only the count text changes.
        if (matchCount > 0) {
            OfflineChallengeAdapter offlineChallengeAdapter = new OfflineChallengeAdapter(getContext(), ghostMatch);
            recyclerView.setAdapter(offlineChallengeAdapter);
        }
        String countString = "YOU HAVE " + matchCount + " CHALLENGES";
        // The wording depends on the count: 1 gives the singular, 0 gives a two-line prompt, and
        // any other count, such as 5, gives "YOU HAVE 5 CHALLENGES".
        if (matchCount == 1)
            countString = "YOU HAVE " + matchCount + " CHALLENGE";
        else if (matchCount == 0)
            countString = "YOU DON'T HAVE ANY CHALLENGES" + "\n" + "CREATE OR PARTICIPATE IN A CHALLENGE";
        friendGroupCount.setText(countString);
    }

    /**
     * Scans the running services and returns true as soon as one has the given class's name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showInDeterminateProgress(String message) {
        if (getActivity().getWindow() != null) {
            // The ProgressBar is created only to supply an indeterminate drawable, tinted theme
            // blue with MULTIPLY, which then replaces the dialog's own drawable.
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            // Each call creates a new dialog and overwrites the field, so
            // dismissInDeterminateProgress can reach only the latest one.
            progressDialog = ProgressDialog.show(getActivity(), "", message, true);
            progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
        }
    }

    private void dismissInDeterminateProgress() {
        // Does nothing when no dialog exists or it is already closed.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestMyChallenges();
        }
    };

    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestTag, String content, int statusCode) {
            // Results appear only when both the HTTP status and the body's "status" field are 200.
            // A JSON parse failure prints the trace and shows the error panel.
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // showResult reads this field, so it must be set before showResult runs.
                        ghostMatch = jsonObject.getJSONArray("ghost_matches");
                        showResult();
                    } else
                        showErrorLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorLayout();
                }
            } else
                showErrorLayout();
            // The dialog is dismissed after every branch, on success and on error.
            dismissInDeterminateProgress();
        }
    };
}
