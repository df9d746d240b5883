/*
 * Shows the player's cash winnings balance and runs the withdrawal flow. onCreate builds the
 * screen, and setUpCashOutLayout either wires the amount field, quick-add buttons and withdraw
 * button or shows a minimum-balance message; a text watcher keeps a live service-fee and
 * net-amount preview. The withdraw button validates the amount and opens a dialog that asks for a
 * ten-digit number twice, then requestCashout posts a CASHOUT request through the shared
 * ScoresContentHandler. The reply reaches contentListener, which onResume adds and onPause removes
 * under one key; it stores the new balance and redraws, or retries once after a failed HTTP code,
 * and then turns the same dialog into a result message. The fields transationID and retryCount
 * carry state between the first attempt, its retry and the reply.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.view.CustomTypefaceSpan;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.WalletHistoryItemModel;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the wallet screen; the cashout flow depends on form views that setUpCashOutLayout
 * looks up only when the balance meets the minimum.
 */
public class WalletHistory extends CustomAppCompatActivity {

    /**
     * Key under which contentListener is added and removed, and which requestCashout passes so
     * that replies reach this listener.
     */
    private static final String WALLET_HISTORY_LISTENER_KEY = "wallet_history_listener_key";
    /**
     * Prefix of every generated transaction id, followed by the stored user id and the current
     * time in milliseconds.
     */
    private static final String CASHOUT_TRANSACTION_IDENTIFIER = "CO_";
    /**
     * Tag sent with the CASHOUT request; the parsing and retry steps in handleContent run only for
     * replies that carry this tag.
     */
    private static final String WALLET_CASHOUT_TAG = "wallet_history_request_tag";
    private static final String WALLET_HISTORY_LIST_REQUEST_TAG = "wallet_history_list_request_tag";
    private static final int TRANSITION_ANIMATION_DURATION = 200;
    /**
     * Put in front of amounts on screen and also found with indexOf to mark where the bold span of
     * an amount begins.
     */
    public static final String RUPEE = "₹";
    /**
     * Percentage used when no "service_charge_percentage" is stored.
     */
    public static final int DEFAULT_SERVICE_CHARGE = 5;
    /**
     * Fallback for the stored "minimum_cashout_amount_winnings", the balance needed before the
     * withdrawal form is offered.
     */
    public static final int DEFAULT_CASHOUT_MINIMUM_AMOUNT = 200;
    /**
     * Upper limit on a single withdrawal, checked on click and shown as the maximum once the
     * balance reaches it.
     */
    public static final int DEFAULT_CASHOUT_MAXIMUM_AMOUNT = 5000;

    private ImageView backButton;
    private TextView balance;
    private FrameLayout switchFrame;

    private FrameLayout walletHistory;
    private ProgressDialog progressDialog;
    private EditText cashoutAmount;
    private LinearLayout cashOutLayout;
    private Button cashOutButton;
    private ProgressBar progressBar;
    private TextView emptyTransactionsText;
    private RecyclerView recyclerView;
    private LayoutInflater mlayoutInflater;
    private TextView serviceFee;
    private TextView netAmount;
    private LinearLayout serviceFeeLayout;
    private TextView serviceFeePercentage;

    private WalletHistoryRecyclerViewAdapter walletHistoryRecyclerViewAdapter;
    private Dialog dialog;
    private LinearLayout toggleLayout;
    private Dialog infoDialog;

    /**
     * Launcher, so callers need no Intent of their own.
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity, WalletHistory.class);
        activity.startActivity(intent);
    }


    /**
     * Receives every reply delivered under WALLET_HISTORY_LISTENER_KEY; both progress indicators
     * are hidden first, whatever the outcome.
     */
    ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int respCode) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // respCode is the HTTP-level result; the body's own "status" field is checked
            // separately below.
            if (respCode == 200) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (tag.equals(WALLET_CASHOUT_TAG)) {
                        // The request is finished, so the id and retry counter are cleared and the
                        // next withdrawal starts with a fresh transaction id.
                        transationID = null;
                        retryCount = 0;
                        int status = object.getInt("status");
                        if (status == 200) {
                            cashoutAmount.setText("");
                            String new_balance = object.getString("new_balance");
                            String requestedCashout = object.getString("requested_cashout");
                            int net_cashout_amount = object.getInt("net_cashout_amount");
                            String mobile_number = object.getString("mobile_number");
                            // The new balance arrives as text and may carry a fraction; parsing it
                            // as a float and casting truncates it, so "350.75" is stored as 350.
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), (int) Float.parseFloat(new_balance), "cash");
                            FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
                            updateBalanceOnScreen();
                            CommonUtil.log("fastpass", object.toString());
                            // Both refreshes read the balance just stored, so setUpCashOutLayout
                            // switches to the minimum-balance message if the withdrawal left the
                            // balance below the minimum.
                            updateCashOutText();
                            setUpCashOutLayout();
                            updateDialog(true, requestedCashout, net_cashout_amount, mobile_number, null);
                        } else if (status == 500) {
                            String info = object.getString("info");
                            updateDialog(false, null, 0, null, info);
                        } else if (status == 181) {
                            CommonUtil.showDataSyncErrorToast(getApplicationContext());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-200 reply to a cashout is retried once, and because transationID is still
                // set the retry sends the same transaction id.
                if (tag.equals(WALLET_CASHOUT_TAG)) {
                    if (retryCount == 0) {
                        retryCount = 1;
                        // The retry reads the amount again from the amount field and the number
                        // from the dialog's first number field, adding "+91" in front as the first
                        // request did, rather than reusing the values passed the first time.
                        requestCashout(Integer.parseInt(cashoutAmount.getText().toString()), "+91" + ((EditText) dialog.findViewById(R.id.phone_number_edittext)).getText().toString().trim());
                    } else {
                        // On the second failure a generic error is shown and the state is reset,
                        // so the next attempt starts fresh.
                        updateDialog(false, null, 0, null, null);
                        transationID = null;
                        retryCount = 0;
                    }
                }
            }
        }
    };

    /**
     * Keeps the service-fee preview in step with the amount field and sets totalAmount, which the
     * number dialog later quotes.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String amount = cashoutAmount.getText().toString();
            // Text containing any letter hides the preview instead of being parsed.
            if (charSequence.length() > 0&&!amount.matches(".*[a-zA-Z]+.*")) {
                Float.parseFloat(amount);
                serviceFeeLayout.setVisibility(View.VISIBLE);
                // The charge is rounded up to whole rupees. For 205 at 5%, 205 × 5 / 100 = 10.25
                // becomes 11, so totalAmount is 194; for 200 it is exactly 10 and the net is 190.
                int charge = (int) Math.ceil((float) (Float.parseFloat(amount) * TinyDB.getInstance(getApplicationContext()).getDouble("service_charge_percentage", DEFAULT_SERVICE_CHARGE) / 100));
                totalAmount = Integer.parseInt(amount) - charge;
                serviceFee.setText(String.valueOf(charge));
                netAmount.setText(String.valueOf(totalAmount));
                serviceFeePercentage.setText(String.valueOf(TinyDB.getInstance(getApplicationContext()).getDouble("service_charge_percentage", DEFAULT_SERVICE_CHARGE)) + "%");
            } else {
                serviceFeeLayout.setVisibility(View.GONE);

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Net amount after the service charge, last computed by textWatcher.
     */
    private int totalAmount;
    /**
     * Null between withdrawals; it is set on the first attempt and kept through the one retry, so
     * both send the same txn_id.
     */
    private String transationID = null;
    /**
     * 0 before and after a request, and 1 while the single retry is in flight; requestCashout
     * reads it to choose its progress message.
     */
    int retryCount = 0;
    /**
     * Rows for the history list; addDataInList replaces its contents in place, so the adapter
     * keeps working on the same list object.
     */
    private ArrayList<WalletHistoryItemModel> dataList = new ArrayList<>();

    /**
     * Reuses the open number dialog as the result screen: it hides the number entry parts, fills
     * the title and message for success or failure, and turns the button into a plain dismiss.
     * dialog must already have been created by showDialogToAskForPaytmNumber.
     */
    private void updateDialog(boolean success, String requestedCashout, int paytmAmount, String paytmNumber, String message) {
        ImageView dialogImage;
        TextView title = null;
        TextView subTitle1 = null;
        TextView paytmIcon = null;
        TextView msg = null;
        LinearLayout numberLayout1 = null;
        LinearLayout numberLayout2 = null;
        LinearLayout enterNumberLayout = null;
        LinearLayout confirmLayoutNumber = null;
        StringBuilder stringBuilder;

        dialogImage = (ImageView) dialog.findViewById(R.id.dialog_image);
        title = ((TextView) dialog.findViewById(R.id.title_text));
        subTitle1 = ((TextView) dialog.findViewById(R.id.title_text2));
        paytmIcon = (TextView) dialog.findViewById(R.id.paytm_icon);
        msg = (TextView) dialog.findViewById(R.id.msg);
        enterNumberLayout = (LinearLayout) dialog.findViewById(R.id.enter_number_layout);
        confirmLayoutNumber = (LinearLayout) dialog.findViewById(R.id.confirm_layout_number);
        numberLayout1 = (LinearLayout) dialog.findViewById(R.id.number1_layout);
        numberLayout2 = (LinearLayout) dialog.findViewById(R.id.number2_layout);

        // Every number entry view is hidden on both outcomes, so only the image, title, message
        // and button remain.
        numberLayout1.setVisibility(View.GONE);
        numberLayout2.setVisibility(View.GONE);
        enterNumberLayout.setVisibility(View.GONE);
        confirmLayoutNumber.setVisibility(View.GONE);
        paytmIcon.setVisibility(View.GONE);
        subTitle1.setVisibility(View.GONE);
        stringBuilder = new StringBuilder("");
        if (success) {
            // A success also sends an analytics event with the requested amount and a success
            // status.
            HashMap<String, Object> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("value", "CASH_" + requestedCashout);
            stringStringHashMap.put("status", "success");
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "winnings_cashout", stringStringHashMap);
            dialogImage.setImageResource(R.drawable.ic_yello_character_happy);
            title.setText("SUCCESS!");
            stringBuilder.append("THE AMOUNT OF ");
            stringBuilder.append(RUPEE);
            stringBuilder.append(paytmAmount);
            stringBuilder.append(" WILL REFLECT IN PAYTM ");
            stringBuilder.append("ACCOUNT ");
            stringBuilder.append(paytmNumber);
            stringBuilder.append(" WITHIN 4 WORKING DAYS");
        } else {
            dialogImage.setImageResource(R.drawable.ic_yellow_character_sad);
            // A message from the server takes priority; without one, a generic retry prompt is
            // shown.
            if (!TextUtils.isEmpty(message)) {
                title.setText("Oops!");
                stringBuilder.append(message);
            } else {
                stringBuilder.append("PLEASE TRY AGAIN");
                title.setText("SOMETHING WENT WRONG!");
            }
        }
        msg.setText(stringBuilder.toString());
        if (success) {
            String message1 = msg.getText().toString();
            SpannableString spannableString = new SpannableString(message1);
            // Bolds the rupee sign plus the digits of the amount: for 190 the span runs from
            // indexOf(RUPEE) to that index plus 3 + 1, covering the four characters of "₹190".
            spannableString.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold()), message1.indexOf(RUPEE), message1.indexOf(RUPEE) + String.valueOf(paytmAmount).length() + 1, 0);
            // Bolds 13 characters from the first "+", which is the length of "+91" followed by ten
            // digits, the form that requestCashout sends.
            spannableString.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold()), message1.indexOf("+"), message1.indexOf("+") + 13, 0);
            msg.setText(spannableString);
        }
        TextView confirmNumberButton = ((TextView) dialog.findViewById(R.id.confirm_number_button));
        confirmNumberButton.setText("okay");
        confirmNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSound.getInstance().play("universal_button", false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Adds contentListener each time the activity returns to the foreground, paired with the
     * removal in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().setShouldPause(true);
        ScoresContentHandler.getInstance().addResponseListener(contentListener, WALLET_HISTORY_LISTENER_KEY);
    }

    /**
     * Removes the listener by its key, so it is registered only while the activity is in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(WALLET_HISTORY_LISTENER_KEY);
    }

    /**
     * Builds the screen: header, balance and cashout area, then the profile image from the stored
     * URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        progressDialog = new ProgressDialog(this);
        // The progress dialog cannot be cancelled, so it stays up until handleContent dismisses it
        // after a reply.
        progressDialog.setCancelable(false);
        backButton = (ImageView) findViewById(R.id.back_button_image);
        backButton.setOnClickListener(onClickListener);
        balance = ((TextView) findViewById(R.id.balance));
        // balance must be looked up before this call, which writes into it.
        updateBalanceOnScreen();
        setUpCashOutLayout();
            CircleImageView roundImg = (CircleImageView) findViewById(R.id.my_img);
            String url = TinyDB.getInstance(getApplicationContext()).getString("image_url");
            // With no stored URL the image view keeps its layout default; otherwise Glide loads
            // the image, showing a placeholder while it loads.
            if(!TextUtils.isEmpty(url)){
                Glide.with(getApplicationContext()).load(url).dontAnimate()
                        .placeholder(R.drawable.ic_user)
                        .into(roundImg);
            }

    }

    /**
     * Reads the cash balance from VirtualCurrencyHandler and shows it after the rupee sign, so 350
     * appears as "₹350".
     */
    private void updateBalanceOnScreen() {
        int currency = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash");
        balance.setText(RUPEE+currency);
    }

    /**
     * Pads to two digits, so 3 shows as "03" and 12 as "12".
     */
    private void updateFastPassCount(int fastPassCount) {
        TextView textView = (TextView) findViewById(R.id.fast_pass_count);
        textView.setText(String.format("%02d", fastPassCount) + "");
    }


    /**
     * Acts according to the clicked view's id; any id without a case is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button_image:
                    onBackPressed();
                    break;
                case R.id.what_fastpass:
                    FriendsTournamentDialogs.showReferrerInfoDialog(WalletHistory.this);
                    break;
                case R.id.fb:
                    CommonUtil.shareOnFb(getApplicationContext());
                    break;
                case R.id.whatsapp:
                    CommonUtil.shareOnWhatsapp(getApplicationContext());
                    break;
                case R.id.others:
                    CommonUtil.shareOnOthers(getApplicationContext());
                    break;
            }
        }
    };

    /**
     * Inflates the history view with its list and shows only the progress bar, until addDataInList
     * or a reply hides it.
     */
    private void setUpWalletHistoryLayout() {
        walletHistory = (FrameLayout) mlayoutInflater.inflate(R.layout.wallet_history, null);
        progressBar = (ProgressBar) walletHistory.findViewById(R.id.progressBar);
        emptyTransactionsText = (TextView) walletHistory.findViewById(R.id.empty_text);
        recyclerView = (RecyclerView) walletHistory.findViewById(R.id.recycle_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(walletHistoryRecyclerViewAdapter);
        recyclerView.setVisibility(View.GONE);
        emptyTransactionsText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds dataList from a JSON array of transactions; the per-element catch skips any element
     * that lacks one of the six fields, and the rest still load.
     */
    private void addDataInList(JSONArray result) {
        dataList.clear();
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject realObject = result.getJSONObject(i);
                dataList.add(new WalletHistoryItemModel(realObject.getString("transaction_type"), realObject.getLong("created_at"), realObject.getString("amount"), realObject.getString("id"), realObject.getString("activity"), realObject.getString("cashout_status")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty result, including one where every element failed to parse, shows the empty text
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

    /**
     * Adds a quick-pick amount to the current entry: "50" plus a tap on the 40 button gives "90",
     * and an empty field simply takes the amount.
     */
    private void updateAmountInEdittext(int amount) {
        String text = cashoutAmount.getText().toString();
        if (text != null && text.length() > 0) {
            amount = amount + Integer.parseInt(cashoutAmount.getText().toString());
            cashoutAmount.setText(String.valueOf(amount));
        } else {
            cashoutAmount.setText(String.valueOf(amount));
        }
    }

    /**
     * Each quick-pick button adds its own fixed amount through updateAmountInEdittext, and the new
     * text in turn fires textWatcher.
     */
    View.OnClickListener onCashOutAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cashout_amount_10:
                    updateAmountInEdittext(10);
                    break;
                case R.id.cashout_amount_40:
                    updateAmountInEdittext(40);
                    break;
                case R.id.cashout_amount_60:
                    updateAmountInEdittext(60);
                    break;
            }
        }
    };

    /**
     * Chooses between the withdrawal form and the minimum-balance message by comparing the cash
     * balance with the stored minimum; the form views and listeners are looked up only in the
     * first case.
     */
    private void setUpCashOutLayout() {
        LinearLayout toCOL;
        LinearLayout cashoutAmountLayout40;
        LinearLayout cashoutAmountLayout60;
        LinearLayout cashoutAmountLayout10;
        // A missing stored minimum falls back to DEFAULT_CASHOUT_MINIMUM_AMOUNT, as in the click check.
        int minWinningsAmount = TinyDB.getInstance(getApplicationContext()).getInt("minimum_cashout_amount_winnings", DEFAULT_CASHOUT_MINIMUM_AMOUNT);
        int currency = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash");
        cashOutLayout = (LinearLayout) findViewById(R.id.cashout_layout);
        toCOL = (LinearLayout) cashOutLayout.findViewById(R.id.withdraw_layout);
        LinearLayout msgLayout = (LinearLayout) cashOutLayout.findViewById(R.id.early_cashout_msg);
        LinearLayout earlyMsgLayout = (LinearLayout) cashOutLayout.findViewById(R.id.no_fast_pass);
        // Equal counts as enough: a balance of exactly 200 against the default minimum shows the
        // form.
        if (currency >= minWinningsAmount) {
            toCOL.setVisibility(View.VISIBLE);
            msgLayout.setVisibility(View.GONE);
            earlyMsgLayout.setVisibility(View.GONE);
            cashoutAmountLayout10 = (LinearLayout) cashOutLayout.findViewById(R.id.cashout_amount_10);
            cashoutAmountLayout40 = (LinearLayout) cashOutLayout.findViewById(R.id.cashout_amount_40);
            cashoutAmountLayout60 = (LinearLayout) cashOutLayout.findViewById(R.id.cashout_amount_60);
            cashoutAmountLayout10.setOnClickListener(onCashOutAmountClickListener);
            cashoutAmountLayout40.setOnClickListener(onCashOutAmountClickListener);
            cashoutAmountLayout60.setOnClickListener(onCashOutAmountClickListener);
            serviceFeeLayout = (LinearLayout) cashOutLayout.findViewById(R.id.service_fee_layout);
            netAmount = (TextView) serviceFeeLayout.findViewById(R.id.net_amount);
            serviceFee = (TextView) serviceFeeLayout.findViewById(R.id.service_fee);
            serviceFeePercentage = (TextView) serviceFeeLayout.findViewById(R.id.service_fee_percentage);
            // textWatcher is attached here, after the preview views above have been found, so they
            // are set when it first fires.
            cashoutAmount = (EditText) cashOutLayout.findViewById(R.id.cashout_amount);
            cashoutAmount.addTextChangedListener(textWatcher);
            ImageView imageView = (ImageView) cashOutLayout.findViewById(R.id.service_info);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/cash-out-service-charge.html")));
                }
            });
            cashOutButton = (Button) cashOutLayout.findViewById(R.id.cash_out_button);
            cashOutButton.setText("WITHDRAW");
            cashOutButton.setTag(0);
            cashOutButton.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold());
            cashOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameSound.getInstance().play("universal_button", false);
                    String cashoutAmountText = cashoutAmount.getText().toString();
                    // The balance and the minimum are read again at click time, since either may
                    // have changed since the layout was built.
                    int currency = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash");
                    int minWinningsAmount = TinyDB.getInstance(getApplicationContext()).getInt("minimum_cashout_amount_winnings", DEFAULT_CASHOUT_MINIMUM_AMOUNT);
                    if (currency >= minWinningsAmount) {
                        // Empty input, or input containing letters, is rejected before parsing.
                        if (cashoutAmountText.length() > 0&&!cashoutAmountText.matches(".*[a-zA-Z]+.*")) {
                            int amount = Integer.parseInt(cashoutAmountText);
                            // The amount must be positive, covered by the cash balance and no more
                            // than DEFAULT_CASHOUT_MAXIMUM_AMOUNT, so 6000 is refused even when
                            // the balance is larger.
                            if (amount > 0 && (VirtualCurrencyHandler.isCurrencyAvailable(getApplicationContext(), amount, "cash") && amount <= DEFAULT_CASHOUT_MAXIMUM_AMOUNT)) {
                                showDialogToAskForPaytmNumber(amount);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Below the minimum, the toast quotes the stored minimum and an analytics
                        // event records the attempted amount with status insufficient_balance.
                        int winningsAmount = TinyDB.getInstance(getApplicationContext()).getInt("minimum_cashout_amount_winnings", DEFAULT_CASHOUT_MINIMUM_AMOUNT);
                        String amountAsString = String.valueOf(winningsAmount);
                        Toast.makeText(getApplicationContext(), "Minimum balance should be " + amountAsString + " to withdraw", Toast.LENGTH_SHORT).show();
                        HashMap<String, Object> stringStringHashMap = new HashMap<>();
                        stringStringHashMap.put("value", "_" + cashoutAmountText);
                        stringStringHashMap.put("status", "insufficient_balance");
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "winnings_cashout", stringStringHashMap);
                    }
                }
            });
            updateCashOutText();
        } else {
            // With a low balance, a looping animation and the minimum-balance message replace the
            // form.
            earlyMsgLayout.setVisibility(View.VISIBLE);
            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieAnimationView);
            animationView.setAnimation("no_winnings.json");
            animationView.loop(true);
            animationView.playAnimation();
            msgLayout.setVisibility(View.GONE);
            toCOL.setVisibility(View.GONE);
            TextView minimumText = (TextView) findViewById(R.id.minimum_text);
            minimumText.setText("MINIMUM BALANCE SHOULD BE ₹" + String.valueOf(minWinningsAmount) + " TO CASHOUT");
            String charSequence = minimumText.getText().toString();
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(charSequence);
            // Bolds the rupee sign and the minimum's digits; for 200 the span covers the four
            // characters of "₹200", starting at the sign.
            stringBuilder.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold()), charSequence.indexOf(RUPEE), charSequence.indexOf(RUPEE) + String.valueOf(minWinningsAmount).length() + 1, 0);
            minimumText.setText(stringBuilder);
        }
    }

    /**
     * Sets the maximum-amount label: hidden below the minimum, the whole balance between the
     * minimum and 5000, and 5000 at or above that. A balance of 300 shows 300 and 6000 shows 5000.
     * The comparisons read TournamentHandler.getCurrency, while the number shown comes from
     * VirtualCurrencyHandler.
     */
    private void updateCashOutText() {
        LinearLayout layout;
        layout = (LinearLayout) cashOutLayout.findViewById(R.id.max_amout_layout);
        // Both lookups are null-checked, so a layout without these views leaves nothing to update.
        if (layout != null) {
            TextView maxAmountText = null;
            maxAmountText = (TextView) cashOutLayout.findViewById(R.id.max_amount);
            if (maxAmountText != null) {
                if (TournamentHandler.getCurrency(getApplicationContext()) < TinyDB.getInstance(getApplicationContext()).getInt("minimum_cashout_amount_winnings", DEFAULT_CASHOUT_MINIMUM_AMOUNT)) {
                    layout.setVisibility(View.GONE);
                } else if (TournamentHandler.getCurrency(getApplicationContext()) >= TinyDB.getInstance(getApplicationContext()).getInt("minimum_cashout_amount_winnings", DEFAULT_CASHOUT_MINIMUM_AMOUNT) && TournamentHandler.getCurrency(getApplicationContext()) < DEFAULT_CASHOUT_MAXIMUM_AMOUNT) {
                    maxAmountText.setText(String.valueOf(VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash")));
                } else {
                    maxAmountText.setText(String.valueOf(DEFAULT_CASHOUT_MAXIMUM_AMOUNT));
                }
            }
        }
    }

    /**
     * Opens the number dialog and stores it in dialog, so that the retry path and updateDialog can
     * reach it; the dialog tells the player the net amount that will be sent.
     */
    private void showDialogToAskForPaytmNumber(final int amt) {
        dialog = FriendsTournamentDialogs.ask_paytm_number_dialog(this);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);
        ImageView imageView = ((ImageView) dialog.findViewById(R.id.dialog_image));
        imageView.setImageResource(R.drawable.ic_yellow_character);
        final EditText phoneNumberEditText = (EditText) dialog.findViewById(R.id.phone_number_edittext);
        final EditText confirmNumberEditText = (EditText) dialog.findViewById(R.id.confirm_number_edittext);
        final TextView msg = (TextView) dialog.findViewById(R.id.msg);
        // Quotes totalAmount, the net from textWatcher, not amt: a request for 200 at 5% reads "WE
        // WILL SEND ₹190".
        msg.setText("WE WILL SEND ₹" + String.valueOf(totalAmount) + " TO THIS NUMBER");
        final String charSequence = msg.getText().toString();
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold()), charSequence.indexOf(RUPEE), charSequence.indexOf(RUPEE) + String.valueOf(totalAmount).length() + 1, 0);
        msg.setText(spannableString);
        TextView confirmNumberButton = (TextView) dialog.findViewById(R.id.confirm_number_button);
        confirmNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSound.getInstance().play("universal_button", false);
                String phoneNumber = phoneNumberEditText.getText().toString();
                String confirmNumber = confirmNumberEditText.getText().toString();
                // Both entries must be exactly ten characters long and identical before the
                // request is sent with "+91" in front.
                if (phoneNumber.length() == 10 && confirmNumber.length() == 10) {
                    if (phoneNumber.equals(confirmNumber)) {
                        requestCashout(amt, "+91" + phoneNumber.trim());
                    } else {
                        Toast.makeText(getApplicationContext(), "Both the phone numbers do not match", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Number should be 10 digits long", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows progress, makes or reuses the transaction id and posts the CASHOUT request; the reply
     * arrives in contentListener under WALLET_CASHOUT_TAG.
     */
    private void requestCashout(int cashoutAmount, String phoneNumber) {
        // handleContent sets retryCount to 1 before it calls this method again, which selects the
        // retry message.
        if (retryCount == 1) {
            progressDialog.setMessage("Retry Cashing out...");
        } else {
            progressDialog.setMessage("Cashing out...");
        }
        progressDialog.show();
        HashMap<String, String> postParams;
        postParams = new HashMap<>();
        // a retry keeps the transaction id of the first attempt
        if (transationID == null) {
            // A first attempt builds the id as "CO_" followed by the stored user id and then the
            // time in milliseconds.
            transationID = new String(CASHOUT_TRANSACTION_IDENTIFIER);
            transationID += TinyDB.getInstance(getApplicationContext()).getString("userjid") + System.currentTimeMillis();
        }
        // Besides credentials and device data, the request carries the amount, the txn_id shared
        // with any retry, the number, and the stored tournament metadata version, which defaults
        // to 0.
        postParams.put("fast_pass", "false");
        postParams.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        postParams.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        postParams.put("apk_version", CommonUtil.getBuildConfig());
        postParams.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        postParams.put("cashout_amount", String.valueOf(cashoutAmount));
        postParams.put("txn_id", transationID);
        postParams.put("mobile_number", phoneNumber);
        postParams.put("metadata_version", String.valueOf(TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0)));
        ScoresContentHandler.getInstance().requestCall("CASHOUT", postParams, WALLET_HISTORY_LISTENER_KEY, WALLET_CASHOUT_TAG);
    }

    /**
     * Sets the sound flag back to false before leaving, reversing what onResume set.
     */
    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    /**
     * Closes infoDialog on any click.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            infoDialog.dismiss();
        }
    };
}
