/*
 * Offers a user whose freedom pass has expired, or has hit its recharge limit, three choices:
 * extend it from the main balance, pay the shortfall through Paytm, or decline and move the pass
 * balance into the main balance. onCreate loads the pass metadata, builds the screen, takes a
 * snapshot of the balances and logs an "offered" event. Each server request goes through
 * ScoresContentHandler under LISTENER_KEY with one of the REQUEST_* tags, and contentListener
 * handles the reply according to that tag. The checkbox state goes through setExtendButton into
 * the button's tag as a price, and extendClickListener sends a price of 0 to the balance purchase
 * and any other price to the checksum request and then the Paytm transaction. Each success path
 * shows a full-screen dialog and sets isTransferCompleted, which is what lets the back button
 * work.
 */
package co.garrivio.game.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.FreedomPassMetadata;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back button stays disabled until isTransferCompleted is set. The user leaves by extending
 * the pass, by transferring the balance, or through the dialogs, which finish the activity.
 */
public class FreedomPassExtendActivity extends CustomAppCompatActivity{
    /**
     * Every requestCall passes this key and onResume registers contentListener under it, so
     * ScoresContentHandler sends this screen's responses back here.
     */
    public static final String LISTENER_KEY = "freedom_pass_extend_request_key";
    /**
     * These three tags are the request tags that handleContent compares with equals to choose a
     * branch. Each one must stay identical to the tag given in the matching requestCall.
     */
    public static final String REQUEST_PURCHASE_USING_BALANCE_TAG = "request_purchase_using_balance_tag";
    public static final String REQUEST_TAG_PAYTM_CHECKSUM = "paytm_checksum_tag";
    public static final String REQUEST_TRANSFER_BALANCE_TAG = "request_transfer9_balance_tag";
    /**
     * These four values fill the MID, WEBSITE, CHANNEL_ID and INDUSTRY_TYPE_ID entries of the
     * Paytm order map in startTransAction.
     */
    private static final String MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";
    private static final String WEBSITE = "YOUR_PAYTM_WEBSITE";
    private static final String CHANNEL_ID = "WAP";
    private static final String INDUSTRY_TYPE_ID = "Retail105";
    /**
     * This is the prefix of the order id built in requestChecksum, giving "paytm-" + userjid + "-"
     * + current millis.
     */
    private static final String PAYTM_AD_IDENTIFIER = "paytm-";
    /**
     * Holds only the most recently shown progress dialog, and that is the one
     * dismissInDeterminateProgress closes.
     */
    private ProgressDialog progressDialog;
    /**
     * Order id for the pending checksum request. A null value makes requestChecksum build a new
     * one, and handleContent sets it back to null after each response.
     */
    private String transationID = null;
    private Dialog dialog;
    /**
     * isCardExpired, cardBalance and mainBalance are captured in onCreate, before any purchase or
     * transfer. The "extended" and "declined" events report these pre-action values, not the
     * updated ones.
     */
    private boolean isCardExpired;
    private int cardBalance;
    private int mainBalance;
    /**
     * Set in onCreate from the first pass id. The view setup, the price calculation and both
     * purchase requests read days, prices and the pass id from it.
     */
    private FreedomPassMetadata freedomPassMetadata = null;
    /**
     * Set to true only after a successful extension or a successful balance transfer, and
     * onBackPressed checks it.
     */
    private boolean isTransferCompleted = false;

    /**
     * Launches this screen from any activity with no extras. Everything it shows comes from stored
     * pass data.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FreedomPassExtendActivity.class));
    }

    /**
     * Only finishes this activity, so the user returns to whatever is below it on the back stack.
     */
    private void moveToHome() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freedom_pass_extend_layout);
        // The metadata for the first id from getFreedomPassIds has to be loaded before initViews,
        // which reads pass days, max amount and prize from it.
        try {
            freedomPassMetadata = FreedomPassMetadataHandler.getFreedomPassMetadata(getApplicationContext(), (String) FreedomPassMetadataHandler.getFreedomPassIds(getApplicationContext()).get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();

        // These snapshots are taken after initViews, but nothing has changed by then, so they
        // match what the screen shows.
        isCardExpired = FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(getApplicationContext());
        cardBalance = FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext());
        mainBalance = CommonUtil.getTotalBalance(getApplicationContext());
        //Offered event
        HashMap<String, Object> offeredMap = new HashMap<>();
        offeredMap.put("status", "offered");
        offeredMap.put("final_card_balance", FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext()));
        offeredMap.put("main_balance", CommonUtil.getTotalBalance(getApplicationContext()));
        if (FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(getApplicationContext()))
            offeredMap.put("expiry_reason", "d7");
        else
            offeredMap.put("expiry_reason", "max_recharge");
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "card_extend", offeredMap);
    }

    /**
     * Registers the listener on each resume. Requests are only sent from clicks, so the listener
     * is in place before any request from this screen is made.
     */
    @Override
    public void onResume() {
        super.onResume();
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the main offer screen: the card preview, the carry-forward and validity messages, the
     * current balance line, and the checkbox that drives the extend price.
     */
    private void initViews() {
        setCardDataAndTitle();
        TextView carryForwardMsg = (TextView) findViewById(R.id.carry_forward_msg);
        TextView extendValidityMsg = (TextView) findViewById(R.id.extend_validity_msg);
        TextView transferMybalance = (TextView) findViewById(R.id.transfer_my_balance);
        transferMybalance.setOnClickListener(itemClickListener);

        // A pass balance of zero or less hides both the carry-forward message and its divider
        // line. Otherwise the message shows the balance, e.g. "₹40".
        if (FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext()) <= 0) {
            carryForwardMsg.setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
        } else {
            carryForwardMsg.setText("Carry forward \n pass bal. of ₹" + FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext()));
        }
        extendValidityMsg.setText("Extend validity\n to " + freedomPassMetadata.getPassDays() + "days");

        //current balance layout
        if (CommonUtil.getTotalBalance(getApplicationContext()) == 0)
            findViewById(R.id.current_balance_layout).setVisibility(View.GONE);
        TextView currentBalanceValue = (TextView) findViewById(R.id.current_balance);
        currentBalanceValue.setText(TextUtils.concat("Current balance : " ,CommonUtil.getRobotoSpannableString(getApplicationContext(),"₹" + CommonUtil.getTotalBalance(getApplicationContext()))));


        //checkbox
        final FrameLayout acceptCheckbox = (FrameLayout) findViewById(R.id.accept_checkbox_layout);
        // The checkbox state lives in the view tag, with 0 for unchecked and 1 for checked.
        // requestChecksum also sends this tag as use_main_balance, so the price shown starts at
        // the unchecked value.
        acceptCheckbox.setTag(0);
        setExtendButton(0);
        final ImageView acceptCheckboxImage = (ImageView) findViewById(R.id.accept_checkbox);
        acceptCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag between 0 and 1 and shows or hides the tick image to match.
                int tag = (int) v.getTag();
                if (tag == 0) {
                    acceptCheckboxImage.setVisibility(View.VISIBLE);
                    v.setTag(1);
                } else {
                    acceptCheckboxImage.setVisibility(View.GONE);
                    v.setTag(0);
                }

                // Recomputes the button price whenever the checkbox changes, so the button tag
                // always matches the current checkbox state.
                setExtendButton((Integer) v.getTag());

            }
        });
        ((TextView) findViewById(R.id.centre_text)).setText(String.format(getString(R.string.get_unlimited_extend_msg),freedomPassMetadata.getPassMaxAmount()));
    }

    /**
     * Fills the card preview and the two title lines. The days-left text is replaced in both
     * branches below, either by "OVER" or by the pass length in days.
     */
    private void setCardDataAndTitle() {
        TextView titleText1 = (TextView) findViewById(R.id.title_text1);
        TextView titleText2 = (TextView) findViewById(R.id.title_text2);
        titleText1.setText("EXTEND FOR " + freedomPassMetadata.getPassDays() + " DAYS!");
        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView cardBalance = (TextView) findViewById(R.id.card_balance);
        TextView cardValidity = (TextView) findViewById(R.id.card_validity);
        TextView cardTopupBalance = (TextView) findViewById(R.id.card_topup_balance);

        userName.setText(TinyDB.getInstance(getApplicationContext()).getString("name"));
        cardBalance.setText("₹" + FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext()));
        cardValidity.setText(String.valueOf(FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(getApplicationContext())));
        cardTopupBalance.setText("₹" + FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getApplicationContext()));

        TextView daysOverMsg = (TextView) findViewById(R.id.days_over_msg);
        // When total top-ups have reached the pass max amount, the screen explains the recharge
        // limit. For example, with a max amount of 500 and top-ups of 500 it shows "OVER" and
        // hides the days-over message. With top-ups of 300 it shows the pass days with "DAYS
        // OVER".
        if (FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getApplicationContext()) >= freedomPassMetadata.getPassMaxAmount()) {
            titleText2.setText("You have used max.\nlimit of recharges");
            ((TextView) findViewById(R.id.max_limit_text)).setVisibility(View.VISIBLE);
            cardValidity.setText("OVER");
            daysOverMsg.setVisibility(View.GONE);
        } else {
            cardValidity.setText(String.valueOf(freedomPassMetadata.getPassDays()));
            daysOverMsg.setText("DAYS\nOVER");
            titleText2.setText("Your freedom pass validity of\n" + freedomPassMetadata.getPassDays() + " days is over");
        }
    }

    /**
     * Stores the amount still to pay through Paytm in the button's tag, where 0 means the main
     * balance covers it all. With a prize of 99: a checked box and a balance of 120 give 0, a
     * checked box and a balance of 40 give 59, and an unchecked box gives 99 whatever the balance.
     * The four branches cover every mix of tag 0 or 1 with balance above or below the prize.
     */
    private void setExtendButton(int tag) {
        TextView extendNowButton = (TextView) findViewById(R.id.extend_now_button);

        if (CommonUtil.getTotalBalance(getApplicationContext()) >= freedomPassMetadata.getPassPrize() && tag == 1) {
            extendNowButton.setText("EXTEND NOW FOR ₹" + 0);
            extendNowButton.setTag(0);
        } else if (CommonUtil.getTotalBalance(getApplicationContext()) >= freedomPassMetadata.getPassPrize() && tag == 0) {
            extendNowButton.setText("EXTEND NOW FOR ₹" + freedomPassMetadata.getPassPrize());
            extendNowButton.setTag(freedomPassMetadata.getPassPrize());
        } else if (CommonUtil.getTotalBalance(getApplicationContext()) < freedomPassMetadata.getPassPrize() && tag == 1) {
            extendNowButton.setText("EXTEND NOW FOR ₹" + (freedomPassMetadata.getPassPrize() - CommonUtil.getTotalBalance(getApplicationContext())));
            extendNowButton.setTag(freedomPassMetadata.getPassPrize() - CommonUtil.getTotalBalance(getApplicationContext()));
        } else if (CommonUtil.getTotalBalance(getApplicationContext()) < freedomPassMetadata.getPassPrize() && tag == 0) {
            extendNowButton.setText("EXTEND NOW FOR ₹" + freedomPassMetadata.getPassPrize());
            extendNowButton.setTag(freedomPassMetadata.getPassPrize());
        }

        // Setting the same listener again on each call does no harm. The click reads the price
        // from the tag at that moment.
        extendNowButton.setOnClickListener(extendClickListener);
    }

    /**
     * Receives every response registered under LISTENER_KEY and branches on the request tag. The
     * HTTP status comes first, then the "status" field in the body, which reuses the status
     * variable.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String responseListenerKey, String response, int status) {
            // Every response, successful or not, clears the spinner first, so the screen never
            // stays blocked after a reply.
            dismissInDeterminateProgress();
            if (status == 200) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (responseListenerKey.equals(FreedomPassExtendActivity.REQUEST_PURCHASE_USING_BALANCE_TAG)) {
                        status = object.getInt("status");
                        // A body status of 181 shows the data-sync error toast. Any status other
                        // than 181 or 200 shows the generic error toast.
                        if (status == 181) {
                            CommonUtil.showDataSyncErrorToast(getApplicationContext());
                        } else if (status == 200) {
                            // Copies energy drinks and winning balance from the returned user
                            // object into local currency storage before checking the pass status.
                            JSONObject objectNew = object.getJSONObject("user");
                            int energyDrinkPacksHas = objectNew.getInt("energy_drinks");
                            int winningBalance = objectNew.getInt("winning_balance");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energyDrinkPacksHas, "energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), winningBalance, "cash");
                            // Pass fields and the success dialog are applied only when unl_status
                            // is true. When it is false, the status is stored but no dialog or
                            // message follows.
                            boolean unlStatus = objectNew.getBoolean("unl_status");
                            FreedomPassGamePlayHandler.setUnlimitedCardStatus(getApplicationContext(), unlStatus);
                            if (unlStatus) {
                                FreedomPassGamePlayHandler.setFreedomPassBalance(getApplicationContext(), objectNew.getInt("card_balance"));
                                FreedomPassGamePlayHandler.setUnlimitedCardValidity(getApplicationContext(), objectNew.getLong("card_expiry"));
                                FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getApplicationContext(), objectNew.getInt("card_top_up_amount"));
                                FreedomPassGamePlayHandler.setCurrentFreedomPassId(getApplicationContext(), objectNew.getString("card_type"));

                                showAfterSuccessfullPaymentLayout();

                                // Enables back navigation now that the extension is done, although
                                // the success dialog cannot be cancelled and covers the screen.
                                isTransferCompleted = true;
                                // The "extended" event reports the balances snapshotted in
                                // onCreate, so it records the state before the purchase.
                                HashMap<String, Object> dismissMap = new HashMap<>();
                                dismissMap.put("status", "extended");
                                dismissMap.put("final_card_balance", cardBalance);
                                dismissMap.put("main_balance", mainBalance);
                                if (isCardExpired)
                                    dismissMap.put("expiry_reason", "d7");
                                else
                                    dismissMap.put("expiry_reason", "max_recharge");
                                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "card_extend", dismissMap);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    } else if (responseListenerKey.equals(FreedomPassExtendActivity.REQUEST_TAG_PAYTM_CHECKSUM)) {
                        // Clears the order id before parsing, so any later checksum request builds
                        // a new id.
                        transationID = null;
                        status = object.getInt("status");
                        if (status == 200) {
                            // On success the server supplies the amount, checksum, callback URL,
                            // order id and order detail. These go straight into the Paytm order so
                            // that they match the checksum.
                            startTransAction(object.getInt("txn_amount"), object.getString("checksum"), object.getString("callback_url"), object.getString("order_id"), object.getString("order_detail"));
                        } else if (status == 181) {
                            CommonUtil.showDataSyncErrorToast(getApplicationContext());
                        } else {
                            Toast.makeText(getApplicationContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }else if(responseListenerKey.equals(REQUEST_TRANSFER_BALANCE_TAG)){
                        if (object.getInt("status") == 200) {
                            JSONObject objectNew = object.getJSONObject("user");
                            boolean unlStatus = objectNew.getBoolean("unl_status");
                            FreedomPassGamePlayHandler.setUnlimitedCardStatus(getApplicationContext(), unlStatus);
                            FreedomPassGamePlayHandler.setFreedomPassBalance(getApplicationContext(), objectNew.getInt("card_balance"));
                            int energyDrinkPacksHase = objectNew.getInt("energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energyDrinkPacksHase, "energy_drinks");
                            int winningBalance = objectNew.getInt("winning_balance");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), winningBalance, "cash");
                            // The transferred amount is read from the top-level object, not from
                            // the user object.
                            int cardBalanceTransfered = object.getInt("card_balance_transferred");
                            //refused event
                            HashMap<String, Object> refusedMap = new HashMap<>();
                            refusedMap.put("status", "declined");
                            refusedMap.put("final_card_balance", cardBalance);
                            refusedMap.put("main_balance", mainBalance);
                            if (isCardExpired)
                                refusedMap.put("expiry_reason", "d7");
                            else
                                refusedMap.put("expiry_reason", "max_recharge");
                            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "card_extend", refusedMap);
                            // If nothing was transferred, the activity closes at once. Otherwise
                            // the transfer animation runs, and it closes the activity itself when
                            // it ends.
                            if (cardBalanceTransfered == 0) {
                                moveToHome();
                            } else {
                                showTransferLayout(cardBalanceTransfered);
                            }
                            isTransferCompleted = true;
                        } else {
                            Toast.makeText(FreedomPassExtendActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Resets the order id after any HTTP 200 response, whichever tag it carried.
                transationID = null;
            } else {
                Toast.makeText(getApplicationContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                transationID = null;
            }
        }
    };

    /**
     * Reads the price that setExtendButton stored. A price of 0 buys the pass from the main
     * balance, and any other price goes through the Paytm checksum flow.
     */
    private View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int price = (int) v.getTag();
            if (price == 0) {
                requestPurchaseFreedomPassUsingBalance();
            } else {
                requestPaytm(price);
            }
        }
    };

    /**
     * The close icon and the continue button do the same thing: dismiss the success dialog if it
     * is showing, then finish the activity.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close_image) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                finish();
            } else if (v.getId() == R.id.continue_playing) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                finish();
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.transfer_my_balance) {
                requestTransferCardBalance();
            }
        }
    };

    /**
     * Back presses are ignored until an extension or transfer has succeeded.
     */
    @Override
    public void onBackPressed() {
        if (isTransferCompleted)
            super.onBackPressed();
    }

    /**
     * Asks the server to move the pass balance into the main balance. It sends stored credentials
     * and device details, and the reply arrives tagged REQUEST_TRANSFER_BALANCE_TAG.
     */
    private void requestTransferCardBalance() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> data = new HashMap<>();
        data.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        data.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        data.put("apk_version", CommonUtil.getBuildConfig());
        data.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        data.put("platform", "android");
        ScoresContentHandler.getInstance().requestCall("call_name_transfer_card_balance", data, LISTENER_KEY, REQUEST_TRANSFER_BALANCE_TAG);
    }

    /**
     * Buys the extension entirely from the main balance. It sends the pass id as card_type and
     * "extend" as the purchase activity, and the reply is tagged
     * REQUEST_PURCHASE_USING_BALANCE_TAG.
     */
    private void requestPurchaseFreedomPassUsingBalance() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        requestData.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        requestData.put("apk_version", CommonUtil.getBuildConfig());
        requestData.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        requestData.put("platform", "android");
        requestData.put("card_type",freedomPassMetadata.getPassId());
        requestData.put("purchase_activity", "extend");
        ScoresContentHandler.getInstance().requestCall("call_name_purchase_using_balance", requestData, LISTENER_KEY, REQUEST_PURCHASE_USING_BALANCE_TAG);
    }

    /**
     * Only forwards to requestChecksum. Any step added before the payment begins would go here.
     */
    private void requestPaytm(int price) {
        requestChecksum(price);
    }

    /**
     * Asks the server for a Paytm checksum for the given amount. The server's reply starts the
     * actual transaction in contentListener.
     */
    private void requestChecksum(int price) {
        showInDeterminateProgress("Requesting paytm...");
        // Builds a new order id only when none is pending. A second tap before the reply arrives
        // sends the same order id again.
        if (transationID == null) {
            transationID = new String(PAYTM_AD_IDENTIFIER);
            transationID = transationID.concat(TinyDB.getInstance(getApplicationContext()).getString("userjid") + "-" + System.currentTimeMillis());
        }
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        requestData.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        requestData.put("apk_version", CommonUtil.getBuildConfig());
        requestData.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        requestData.put("purchase_amount", String.valueOf(price));
        requestData.put("order_id", transationID);
        requestData.put("piggybank_claim", String.valueOf(0));
        // Sends the stored tournament metadata version, or 0 if none has been stored.
        requestData.put("metadata_version", String.valueOf(TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0)));
        requestData.put("order_detail", freedomPassMetadata.getPassId());
        requestData.put("platform", "android");
        // Sends the checkbox tag, "0" or "1", so the server knows whether the main balance was
        // used to reduce this amount.
        requestData.put("use_main_balance", String.valueOf(findViewById(R.id.accept_checkbox_layout).getTag()));
        requestData.put("purchase_activity", "extend");
        ScoresContentHandler.getInstance().requestCall("REQUEST_CHECKSUM_PAYTM", requestData, LISTENER_KEY, REQUEST_TAG_PAYTM_CHECKSUM);
    }

    /**
     * Builds the Paytm order from the server's values and this screen's constants, using the
     * production service. The checksum was computed by the server, so these values must match the
     * ones it signed.
     */
    private void startTransAction(int txn_amount, String checksum, String callbackURL, String orderID, String orderDetail) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", MERCHANT_ID);
        paramMap.put("ORDER_ID", orderID);
        paramMap.put("CUST_ID", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        paramMap.put("TXN_AMOUNT", String.valueOf(txn_amount));
        paramMap.put("WEBSITE", WEBSITE);
        paramMap.put("ORDER_DETAILS", orderDetail);
        paramMap.put("CALLBACK_URL", callbackURL);
        paramMap.put("CHECKSUMHASH", checksum);
        paramMap.put("REQUEST_TYPE", "DEFAULT");
        PaytmOrder Order = new PaytmOrder(paramMap);
        // Initializes the service with the order and passes null as the second argument.
        Service.initialize(Order, null);
        // The result is delivered to paytmPaymentTransactionCallback, not through
        // onActivityResult.
        Service.startPaymentTransaction(this, true, true, paytmPaymentTransactionCallback);
    }

    /**
     * Handles the Paytm outcome. Every field arrives as a string in the Bundle and is parsed
     * before it is stored.
     */
    PaytmPaymentTransactionCallback paytmPaymentTransactionCallback = new PaytmPaymentTransactionCallback() {
        @Override
        public void onTransactionResponse(Bundle inResponse) {
            CommonUtil.log("LOG", "Payment Transaction : " + inResponse);
            // Local state changes only when the transaction succeeded and "updated" is "true". A
            // success without that flag changes nothing and shows nothing.
            if (inResponse.getString("txn_status").equalsIgnoreCase("success")) {
                if (inResponse.getString("updated").equalsIgnoreCase("true")) {
                    //update winning balance from response
                    int winningBalance = (int) Double.parseDouble(inResponse.getString("winning_balance"));
                    VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), winningBalance, "cash");
                    //update unlimited validity, balance, unl status from response
                    boolean isUnlCardPurchased = Boolean.valueOf(inResponse.getString("unl_status"));
                    FreedomPassGamePlayHandler.setUnlimitedCardStatus(getApplicationContext(), isUnlCardPurchased);
                    if (isUnlCardPurchased) {
                        FreedomPassGamePlayHandler.setFreedomPassBalance(getApplicationContext(), Integer.parseInt(inResponse.getString("card_balance")));
                        FreedomPassGamePlayHandler.setUnlimitedCardValidity(getApplicationContext(), Long.valueOf(inResponse.getString("card_expiry")));
                        FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getApplicationContext(), Integer.parseInt(inResponse.getString("card_top_up_amount")));
                        FreedomPassGamePlayHandler.setCurrentFreedomPassId(getApplicationContext(), inResponse.getString("card_type"));
                        /*修改用户统一货币体系管理下的energydrink余额*/
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), Integer.parseInt(inResponse.getString("energy_drinks")), "energy_drinks");

                        showAfterSuccessfullPaymentLayout();

                        isTransferCompleted = true;
                        //扩展事件
                        HashMap<String, Object> dismissMap = new HashMap<>();
                        dismissMap.put("status", "extended");
                        dismissMap.put("final_card_balance", cardBalance);
                        dismissMap.put("main_balance", mainBalance);
                        if (isCardExpired)
                            dismissMap.put("expiry_reason", "d7");
                        else
                            dismissMap.put("expiry_reason", "max_recharge");
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "card_extend", dismissMap);
                    }
                }
            } else {
                // A failed transaction shows the message from the response, or the fallback text
                // when there is none.
                String errorText = inResponse.getString("message");
                if (errorText == null)
                    errorText = "Oops an error occured";
                Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void networkNotAvailable() {

        }

        @Override
        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {

        }

        @Override
        public void clientAuthenticationFailed(String inErrorMessage) {

        }

        @Override
        public void someUIErrorOccurred(String inErrorMessage) {

        }

        @Override
        public void onBackPressedCancelTransaction() {

        }

        // A cancelled transaction only logs the response and shows a toast. The order id and
        // screen state are left as they are.
        @Override
        public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
            CommonUtil.log("LOG", "Payment Transaction Failed " + inResponse);
            Toast.makeText(getApplicationContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Each call shows a new dialog and replaces the reference in progressDialog. The spinner
     * drawable is borrowed from a ProgressBar that is never added to the layout, only so it can be
     * tinted.
     */
    private void showInDeterminateProgress(String message) {
        ProgressBar progress = new ProgressBar(FreedomPassExtendActivity.this);
        // MULTIPLY tints the spinner with the theme blue.
        progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
        progressDialog = ProgressDialog.show(FreedomPassExtendActivity.this, "", message, true);
        progressDialog.setIndeterminateDrawable(progress.getIndeterminateDrawable());
    }

    /**
     * Safe to call when no dialog was shown or it is already closed, because both cases are
     * checked.
     */
    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Shows the post-extension dialog, filled from the pass values just stored. It also plays a
     * sound and updates the cash-play push subscription.
     */
    private void showAfterSuccessfullPaymentLayout() {
        GameSound.getInstance().play("achievement", false);
        FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
        dialog = FriendsTournamentDialogs.showAlertDialog(this, R.layout.freedom_pass_extend_success_layout);
        // A value of -1 is MATCH_PARENT for both dimensions, so the dialog fills the screen.
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().getDecorView().setOnClickListener(null);
        // The dialog cannot be cancelled, so only the close icon or the continue button dismisses
        // it, and both finish the activity.
        dialog.setCancelable(false);

        TextView userName = (TextView) dialog.findViewById(R.id.user_name);
        TextView cardBalance = (TextView) dialog.findViewById(R.id.card_balance);
        TextView cardValidity = (TextView) dialog.findViewById(R.id.card_validity);
        TextView extendDescMsg = (TextView) dialog.findViewById(R.id.extend_desc_msg);
        TextView daysLeftMsg = (TextView) dialog.findViewById(R.id.days_left_msg);

        userName.setText(TinyDB.getInstance(getApplicationContext()).getString("name"));
        TextView balanceText = ((TextView) dialog.findViewById(R.id.card_balance_text));
        balanceText.setText("BALANCE");
        daysLeftMsg.setVisibility(View.VISIBLE);
        cardBalance.setText("₹" + FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext()));
        cardValidity.setText(String.valueOf(FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(getApplicationContext())));
        extendDescMsg.setText(TextUtils.concat("Your pass balance is ", CommonUtil.getRobotoSpannableString(getApplicationContext(),"₹" + FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext())), "\nRecharges have been ", CommonUtil.getRobotoSpannableString(getApplicationContext(),"Reset"), "\nValidity extended to ", CommonUtil.getRobotoSpannableString(getApplicationContext(),FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(getApplicationContext()) + "days")));
        // The recharge total appears only once top-ups reach the metadata threshold. For example,
        // with a threshold of 200, top-ups of 250 show "₹250" and top-ups of 150 keep it hidden.
        if (freedomPassMetadata.getShowBalAfter() <= FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getApplicationContext())) {
            TextView totalRchrgTexttView = (TextView) dialog.findViewById(R.id.card_total_rchrg_text);
            TextView totalRchrgAmtTextview = (TextView) dialog.findViewById(R.id.card_total_rchrg_amount);
            totalRchrgAmtTextview.setVisibility(View.VISIBLE);
            totalRchrgTexttView.setText("RECHARGES\nGIVEN:");
            totalRchrgAmtTextview.setText("₹" + FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getApplicationContext()));
        }

        // The celebration animation loops for as long as the dialog is open.
        LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("triangle_bursting_multiple.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.close_image);
        TextView continuePlaying = (TextView) dialog.findViewById(R.id.continue_playing);
        closeImage.setOnClickListener(dialogClickListener);
        continuePlaying.setOnClickListener(dialogClickListener);
    }

    /**
     * Shows a full-screen transfer dialog, then runs two animations in sequence. The progress bar
     * fills from 0 to 100 over 3 s. When it ends, the text changes and the Lottie animation plays
     * once. When that ends, the subscription is updated, the dialog closes and the activity
     * finishes.
     */
    private void showTransferLayout(int cardBalanceTransfer) {
        dialog = FriendsTournamentDialogs.showAlertDialog(this, R.layout.transfer_pass_balance_layout);
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().getDecorView().setOnClickListener(null);
        dialog.setCancelable(false);
        TextView transferText = (TextView) dialog.findViewById(R.id.transfer_text);
        transferText.setText(TextUtils.concat("Transferring freedom pass balance of ",CommonUtil.getRobotoSpannableString(getApplicationContext(),"₹" + cardBalanceTransfer)," to your main balance."));

        TextView processText = (TextView) dialog.findViewById(R.id.process_text);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("triangle_bursting_multiple.json");

        final ProgressBar transferProgress = (ProgressBar) dialog.findViewById(R.id.transfer_progress);
        transferProgress.setMax(100);

        // The animated value runs from 0 to 100 to match setMax(100), so the bar is full exactly
        // when the animator ends.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                transferProgress.setProgress(progress);
            }
        });
        animator.setDuration(3000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                processText.setText("TRANSFER COMPLETE!");
                // Turning looping off lets the Lottie animation reach its end, which fires the
                // listener below that closes the screen.
                lottieAnimationView.loop(false);
                lottieAnimationView.playAnimation();
                GameSound.getInstance().play("achievement", false);
            }
        });
        animator.start();

        // This listener is registered before the Lottie animation first plays, which only happens
        // when the progress animator ends. So it sees that single play, which ends the flow.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                moveToHome();
            }
        });
    }
}
