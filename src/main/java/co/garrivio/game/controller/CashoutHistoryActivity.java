/*
 * Fetches the user's wallet history from the server and lists it, showing a progress dialog during
 * the request and a text view for an empty or failed result. initView calls requestWalletHistory,
 * which sends stored credentials and device data through ScoresContentHandler. The reply reaches
 * contentListener, which is registered under CASHOUT_HISTORY_LISTENER_KEY only between onResume
 * and onPause. A successful reply fills dataList, which is shared with
 * WalletHistoryRecyclerViewAdapter, and updates the cash balance. If the activity pauses while the
 * dialog is up, the dialog is dismissed and requestOnResume makes onResume send the request again.
 */
package co.garrivio.game.controller;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.WalletHistoryItemModel;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashoutHistoryActivity extends CustomAppCompatActivity {

    /**
     * This tag is sent with the request and checked in the listener to recognise this response.
     */
    private static final String CASHOUT_HISTORY_LIST_REQUEST_TAG = "cashout_history_list_request_tag";


    private RecyclerView recyclerView;
    private ArrayList<WalletHistoryItemModel> dataList = new ArrayList<>();
    private WalletHistoryRecyclerViewAdapter walletHistoryRecyclerViewAdapter;
    private ProgressBar progressBar;
    private TextView emptyTransactionsText;

    /**
     * The listener is registered and removed under this key, and it is also passed with each
     * request.
     */
    private static final String CASHOUT_HISTORY_LISTENER_KEY = "cashout_history_listener_key";
    private ProgressDialog progressDialog;
    /**
     * Set when onPause dismissed a dialog for a request still in flight; onResume clears it and
     * sends the request again.
     */
    private boolean requestOnResume;
    ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int code) {
            // Any HTTP code other than 200 dismisses the dialog and shows the failure text; a 200
            // reply with another tag only dismisses the dialog.
            if (code == 200) {
                if (tag.equals(CASHOUT_HISTORY_LIST_REQUEST_TAG)) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        int status = responseObject.getInt("status");
                        // The body carries its own status, and a non-200 value there shows the
                        // failure text even though the HTTP call succeeded.
                        if (status == 200) {
                            // The no-transactions message is set first so the empty text that
                            // addDataInList may reveal reads correctly, replacing any earlier
                            // failure text.
                            emptyTransactionsText.setText(getApplicationContext().getResources().getString(R.string.there_are_no_transactions));
                            // Without wallet_history the list and the empty text keep whatever
                            // visibility they already had.
                            if (responseObject.has("wallet_history")) {
                                JSONArray walletTransactionsList = responseObject.getJSONArray("wallet_history");
                                addDataInList(walletTransactionsList);
                            }

                            // A missing current_balance throws here, after the list is already
                            // filled, and is handled by the catch.
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), responseObject.getInt("current_balance"), "cash");
                        } else {
                            showHistoryError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error shows the failure text only when neither the list nor the
                        // empty text is visible, so results already on screen stay.
                        if (recyclerView.getVisibility() != View.VISIBLE && emptyTransactionsText.getVisibility() != View.VISIBLE) {
                            showHistoryError();
                        }
                    }

                }

                // Every 200 reply dismisses the dialog, whatever its tag or parse outcome.
                dismissInDeterminateProgress();
            } else {
                dismissInDeterminateProgress();
                showHistoryError();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashout_history);
        // The adapter holds dataList, so addDataInList changes that list in place and then
        // notifies the adapter.
        walletHistoryRecyclerViewAdapter = new WalletHistoryRecyclerViewAdapter(dataList, getApplicationContext());
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sound pause flag is set while this screen is in front and cleared again in
        // onBackPressed.
        GameSound.getInstance().setShouldPause(true);
        ScoresContentHandler.getInstance().addResponseListener(contentListener, CASHOUT_HISTORY_LISTENER_KEY);
        if (requestOnResume) {
            requestOnResume = false;
            requestWalletHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(CASHOUT_HISTORY_LISTENER_KEY);
        // Only a request still in flight, shown by a visible dialog, is marked for resending; a
        // finished one is not.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            requestOnResume = true;
        }
    }

    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back)
                onBackPressed();
        }
    };

    private void initView() {
        ImageView backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(itemClickListener);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyTransactionsText = (TextView) findViewById(R.id.empty_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(walletHistoryRecyclerViewAdapter);
        // Both the list and the empty text start hidden until a reply decides which one to show.
        recyclerView.setVisibility(View.GONE);
        emptyTransactionsText.setVisibility(View.GONE);

        requestWalletHistory();
    }

    private void addDataInList(JSONArray walletHistoryArray) {
        // Each reply replaces the whole list. An entry missing any field is skipped on its own, so
        // one bad entry does not drop the rest.
        dataList.clear();
        for (int i = 0; i < walletHistoryArray.length(); i++) {
            try {
                JSONObject object = walletHistoryArray.getJSONObject(i);
                dataList.add(new WalletHistoryItemModel(object.getString("transaction_type"), object.getLong("created_at"), object.getString("amount"),
                        object.getString("id"), object.getString("activity"), object.getString("cashout_status")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // If the array was empty or every entry failed to parse, the empty message is shown
        // instead of the list.
        if (dataList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTransactionsText.setVisibility(View.GONE);
            walletHistoryRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyTransactionsText.setVisibility(View.VISIBLE);
        }
    }

    private void requestWalletHistory() {

        // The dialog opened here is closed from the response listener, or in onPause, which has the
        // request sent again on resume.
        showInDeterminateProgress("Please Wait.....");

        HashMap<String, String> params = new HashMap<>();
        params.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        params.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        params.put("apk_version", CommonUtil.getBuildConfig());
        params.put("udid", CommonUtil.getDeviceId(getApplicationContext()));

        // The reply comes back to contentListener under the listener key, carrying the request
        // tag.
        ScoresContentHandler.getInstance().requestCall(
                "WALLET_HISTORY",
                params,
                CASHOUT_HISTORY_LISTENER_KEY, CASHOUT_HISTORY_LIST_REQUEST_TAG);
    }

    private void showHistoryError() {
        emptyTransactionsText.setText(getApplicationContext().getResources().getString(R.string.history_api_fail));
        emptyTransactionsText.setVisibility(View.VISIBLE);
    }

    private void showInDeterminateProgress(String message) {
        // Without a window no dialog is created and progressDialog is left unchanged;
        // dismissInDeterminateProgress checks isShowing, so it then does nothing.
        if (getWindow() != null) {
            // A throwaway ProgressBar supplies the indeterminate drawable, tinted theme blue with
            // MULTIPLY, which is then used as the dialog's spinner.
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = ProgressDialog.show(this, "", message, true);
            progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());

        }
    }

    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
