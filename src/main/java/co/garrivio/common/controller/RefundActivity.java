/*
 * Lists the multiplayer matches kept in the local game database and lets the user ask the server
 * to refund each match's entry fee, or email support about it. onCreate fills the list through
 * setUpRecyclerView. A row's button either calls request_CheckRefund, which queues a request under
 * REFUND_LISTENER_KEY and REFUND_TAG and opens a progress dialog, or calls getEmailIntent. The
 * reply reaches contentListener only while the activity is resumed. contentListener updates match
 * rows and currency balances, rebuilds the list from the database and closes the dialog.
 */
package co.garrivio.common.controller;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundActivity extends CustomAppCompatActivity {

    public static final String REFUND_LISTENER_KEY = "refund_listener_key";
    public static final String REFUND_TAG = "refund_tag";
    /**
     * Minutes a pending match must age before its refund button is enabled; onBindViewHolder
     * compares it, multiplied by 60, against elapsed seconds.
     */
    private static final int REFUND_CHECK_TIME = 4;
    /**
     * Set only when showInDeterminateProgress has a window, so it can still be null when
     * dismissInDeterminateProgress runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives every response sent to REFUND_LISTENER_KEY while registered, and acts only on those
     * tagged REFUND_TAG with HTTP 200.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int status) {
            if (status == HttpURLConnection.HTTP_OK) {
                if (tag.equals(REFUND_TAG)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status_ = jsonObject.getInt("status");
                        String info = jsonObject.getString("info");
                        // Only a body whose status is 200 and whose info is "success" applies
                        // refunds; status 150 takes the next branch, and any other value changes
                        // nothing except closing the dialog.
                        if (status_ == 200 && info.equals("success")) {
                            // Refunded matches are deleted from the local database, so they drop
                            // out of the list when setUpRecyclerView re-reads it.
                            JSONArray processed_ids = jsonObject.getJSONArray("processed_ids");
                            String match_id;
                            for (int i = 0; i < processed_ids.length(); ++i) {
                                match_id = processed_ids.getString(i);
                                GameDBHelper.getInstance(getApplicationContext()).removeMatchEntry(match_id);
                            }
                            // Unrefunded matches stay in the database with status 4; any non-zero
                            // status makes onBindViewHolder show the "NEED HELP?" label for that
                            // row.
                            JSONArray failed_ids = jsonObject.getJSONArray("failed_ids");
                            for (int i = 0; i < failed_ids.length(); ++i) {
                                match_id = failed_ids.getString(i);
                                GameDBHelper.getInstance(getApplicationContext()).updateMatchStatus(match_id, 4);
                            }
                            int totalCoins = jsonObject.getInt("total_refunded_coins");
                            int total_refunded_card_bal = jsonObject.getInt("total_refunded_card_bal");
                            // The dialog shows the larger of the two totals; for example, coins 30
                            // and card 50 show 50 with the card flag true, while 40 and 40 show 40
                            // with the flag false, because the flag needs a strict greater-than.
                            int refund_balance = totalCoins > total_refunded_card_bal ? totalCoins : total_refunded_card_bal;
                            JSONObject updated_currency = jsonObject.getJSONObject("updated_currency");
                            int energy_drinks = updated_currency.getInt("energy_drinks");
                            // card_balance is read only when some card balance was refunded, so a
                            // reply without it still succeeds when nothing went back to the card.
                            if (total_refunded_card_bal > 0) {
                                int app_card_bal = updated_currency.getInt("card_balance");
                                FreedomPassGamePlayHandler.setFreedomPassBalance(getApplicationContext(), app_card_bal);
                            }
                            int lives_in_coins = updated_currency.getInt("lives");
                            int winning_balance = updated_currency.getInt("winning_balance");
                            int energy_bars = updated_currency.getInt("energy_bars");
                            // Local balances are overwritten with the server's updated_currency
                            // values rather than having the refund added to them.
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energy_bars, "energy_bars");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energy_drinks, "energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), winning_balance, "cash");
                            VirtualCurrencyHandler.setLivesBalance(getApplicationContext(), lives_in_coins);
                            GameSound.getInstance().play("achievement", false);
                            GameLifeUtil.refund_Coin_Dialog(RefundActivity.this, refund_balance, true, total_refunded_card_bal > totalCoins ? true : false);
                            // Called after the database changes above, so the rebuilt list
                            // reflects removed and failed matches.
                            setUpRecyclerView();
                            HashMap<String, Object> eventData2 = new HashMap<>();
                            eventData2.put("match_type ", "multi_player");
                            eventData2.put("called_from", "coins_refund_page");
                            eventData2.put("status", "refunded");
                            eventData2.put("coins", totalCoins);
                            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "coins_refund_process", eventData2);
                        } else if (status_ == 150) {
                            JSONArray failed_ids = jsonObject.getJSONArray("failed_ids");
                            for (int i = 0; i < failed_ids.length(); ++i) {
                                String match_id = failed_ids.getString(i);
                                GameDBHelper.getInstance(getApplicationContext()).updateMatchStatus(match_id, 4);
                            }
                            setUpRecyclerView();
                            GameLifeUtil.refund_Coin_Dialog(RefundActivity.this, 0, true, false);
                            HashMap<String, Object> eventData2 = new HashMap<>();
                            eventData2.put("match_type ", "multi_player");
                            eventData2.put("called_from", "coins_refund_page");
                            eventData2.put("status", "not_refunded");
                            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "coins_refund_process", eventData2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any non-200 HTTP code ends up here, whatever the tag.
                Toast.makeText(getApplicationContext(), "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
            }
            // Runs for every response that reaches this listener, so the dialog opened by
            // request_CheckRefund closes on success, failure or parse error.
            dismissInDeterminateProgress();
        }
    };

    /**
     * Builds a new layout manager and adapter on each call instead of updating the old adapter,
     * and toggles between the list and the no_match view when the database has no multiplayer
     * matches.
     */
    private void setUpRecyclerView() {
        ArrayList<JSONObject> dataList = GameDBHelper.getInstance(getApplicationContext()).getMatchEntryForMultiPlayerMatches();
        if (dataList.size() > 0) {
            RecyclerView recyclerView = findViewById(R.id.recycle_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setVisibility(View.VISIBLE);
            RefundAdapter mAdapter = new RefundAdapter(dataList);
            recyclerView.setAdapter(mAdapter);
            findViewById(R.id.no_match).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_match).setVisibility(View.VISIBLE);
            findViewById(R.id.recycle_view).setVisibility(View.GONE);
        }
    }

    //Click listener for the back button
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleItemClick(v);
        }
    };

    //Click Handler for specific items
    private void handleItemClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initView();
        setUpRecyclerView();
        GameSound.getInstance().loadSoundForGameResult(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause means a reply that arrives while paused
        // is not delivered here, and the progress dialog stays open.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, REFUND_LISTENER_KEY);
        GameSound.getInstance().setShouldPause(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(REFUND_LISTENER_KEY);
        // This releases the sounds loaded in onCreate once the activity is finishing, before the
        // screen below resumes and loads the shared sounds it needs.
        if (isFinishing())
            GameSound.getInstance().unloadSoundForGameResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(itemClickListener);
    }

    /**
     * Sends a single match id, wrapped in a one-element JSON array, as the requested_ids
     * parameter. The reply is delivered to contentListener.
     */
    private void request_CheckRefund(String match_id) {
        try {
            JSONArray requested_array = new JSONArray();
            requested_array.put(match_id);
            HashMap<String, String> params = CommonUtil.getDefaultParameters(getApplicationContext());
            params.put("requested_ids", requested_array.toString());
            ScoresContentHandler.getInstance().requestCall("CHECK_REFUND", params, REFUND_LISTENER_KEY, REFUND_TAG);
            // The dialog opens after the request is queued; if requestCall throws, the catch below
            // skips both the dialog and the "initiated" analytics event.
            showInDeterminateProgress("Please wait...");
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("match_type ", "multi_player");
            eventData.put("called_from", "coins_refund_page");
            eventData.put("status", "initiated");
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "coins_refund_process", eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInDeterminateProgress(String text) {
        // With no window, no dialog is created and progressDialog keeps its previous value.
        if (getWindow() != null) {
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            // Tints a throwaway ProgressBar's indeterminate drawable with the theme blue, then
            // gives that drawable to the dialog.
            progressDialog = ProgressDialog.show(this, "", text, true);
            progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
        }
    }

    private void dismissInDeterminateProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Binds match JSON objects from the database to rows. Each row's button carries the match id
     * as its view tag, which the shared clickListener reads.
     */
    public class RefundAdapter extends RecyclerView.Adapter<RefundAdapter.CustomViewHolder> {
        private ArrayList<JSONObject> data;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public TextView time, matchFee, checkRefund;
            public CharSequence refundText;

            public CustomViewHolder(View convertView) {
                super(convertView);
                time = convertView.findViewById(R.id.time_text);
                matchFee = convertView.findViewById(R.id.match_fee);
                checkRefund = convertView.findViewById(R.id.check_refund);
                // Keeps the layout's original button text so a recycled holder can restore it
                // after showing one of the labels set in onBindViewHolder.
                refundText = checkRefund.getText();
                checkRefund.setOnClickListener(clickListener);
            }
        }

        public RefundAdapter(ArrayList<JSONObject> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_list, parent, false);
            return new RefundAdapter.CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            final JSONObject jsonObject = data.get(position);
            try {
                holder.matchFee.setText("₹" + jsonObject.getInt("entry_fee"));
                long created_at = jsonObject.getLong("created_at");
                final long currentTime = System.currentTimeMillis();
                holder.time.setText(CommonUtil.getLobbyCreationTime(created_at));
                // Status 0 rows get a time gate; every other status gets the help label.
                if (jsonObject.getInt("status") == 0) {
                    // Elapsed whole seconds since creation; created_at must be epoch milliseconds
                    // for this subtraction to match System.currentTimeMillis.
                    long startTimeHolder = (currentTime - created_at) / 1000;
                    // The limit is 4 * 60 = 240 seconds; a match created 300 seconds ago is
                    // enabled, while one at exactly 240 seconds stays disabled because the test is
                    // strict.
                    if (startTimeHolder > (REFUND_CHECK_TIME * 60)) {
                        holder.checkRefund.setTag(jsonObject.getString("match_id"));
                        holder.checkRefund.setText(holder.refundText);
                        holder.checkRefund.setEnabled(true);
                        holder.checkRefund.setClickable(true);
                    } else {
                        holder.checkRefund.setTag(jsonObject.getString("match_id"));
                        holder.checkRefund.setText("CHECK AFTER " + REFUND_CHECK_TIME + " MINUTES");
                        holder.checkRefund.setEnabled(false);
                        holder.checkRefund.setClickable(false);
                    }
                } else {
                    holder.checkRefund.setTag(jsonObject.getString("match_id"));
                    holder.checkRefund.setText("NEED HELP?");
                    holder.checkRefund.setEnabled(true);
                    holder.checkRefund.setClickable(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

    //Click handler for the refund / help button of a row
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on onBindViewHolder having set the match id as the tag of every row's button.
            String tag = (String)view.getTag();
            // The choice rests on the visible label: rows showing "NEED HELP?" open an email, and
            // every other enabled row starts a refund check.
            if(((TextView)view).getText().equals("NEED HELP?")){
                    getEmailIntent(getApplicationContext(), tag);
            }else {
                request_CheckRefund(tag);
            }
        }
    };

    /**
     * Logs a refund_query event, then builds an email to the configured support recipients. The
     * body holds device details, the stored referral code and an encrypted query id for the match.
     */
    private void getEmailIntent(Context context, String matchKey) {
        HashMap<String, Object> eventData2 = new HashMap<>();
        eventData2.put("match_key", matchKey);
        FirebaseUtil.cleverTapPushEventswithProperties(context, "refund_query", eventData2);

        Resources resource = context.getResources();
        String deviceDetails = CommonUtil.getDeviceDetails();
        String refferalCode = "\n referrer code : " + TinyDB.getInstance(context).getString("refferal_code_key");
        String queryId = CommonUtil.encryptMatchData(context, matchKey);
        CommonUtil.log("max", queryId);
        queryId = "\n query id : " + queryId;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Needed because the caller passes the application context, and starting an activity from
        // a non-Activity context requires a new task.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String[] receipents = resource.getStringArray(R.array.receipients);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, receipents);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.email_subject)));
        String body = "\n\n\n********************\n" +
                "Please do not delete below information.\n" +
                "It helps us identify your account details."
                + "\n"
                + "********************"
                + deviceDetails + "\n App mode : GarrivioPro"
                + refferalCode + queryId;
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setType("message/rfc822");
        // The attachment and its read grant are added only when a URI comes back, so an email can
        // still be sent without it.
        Uri uri = CommonUtil.writeMatchStatusAndGetUri(context);
        if(uri != null){
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Prefer the Gmail app when it is installed
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> gmails = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // When several handlers match, the last one in the query result wins, since the loop keeps
        // overwriting best.
        for (ResolveInfo info : gmails)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        // When no handler matches, the intent is left without a set class, so the system chooses
        // the handler.
        if (best != null) {
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }
        // Any ActivityNotFoundException, whether or not a class was pinned, ends with the same
        // toast.
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context.getApplicationContext(), "You do not have Gmail installed", Toast.LENGTH_SHORT).show();
        }
    }

}

}
