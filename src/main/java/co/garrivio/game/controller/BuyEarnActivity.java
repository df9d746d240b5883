/*
 * Runs the store screen where the player buys energy-drink packs with real money through the Paytm
 * SDK, with an optional free piggy-bank bonus on top. onCreate reads the piggy balance. initView
 * then works out the bonus percentage from the last listed pack, sets up the piggy toggle, and
 * lays out the pack cards and the custom-amount field. A card tap or a valid custom amount sends a
 * checksum request through ScoresContentHandler. contentListener takes the reply and starts the
 * Paytm transaction, and that callback, or a winnings-purchase reply, ends in
 * rewardDialogForInAppPurchase, which stores the new balances, shows the reward dialog and logs
 * analytics. The transationID and progressDialog fields are shared across these steps and are
 * cleared or dismissed when a reply arrives.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cdflynn.android.library.checkview.CheckView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.viewhelper.SwitchHelper;
import co.garrivio.game.model.EnergyPackModel;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyEarnActivity extends CustomAppCompatActivity {
    /**
     * Request tag for buying currency with winnings; contentListener switches on it to route that
     * reply to the reward dialog.
     */
    public static final String CONSUMPTION_USING_SU_WINNINGS_TAG = "CONSUMPTION_USING_SU_WINNINGS_TAG";
    /**
     * Listener key that onResume registers contentListener under, that every requestCall in this
     * class passes, and that onDestroy removes.
     */
    public static final String LISTENER_KEY = "BUY_EARN_REQUEST_KEY";
    /**
     * Request tag for the checksum call; its reply carries the amount, checksum, callback URL,
     * order id and order detail that startTransAction needs.
     */
    public static final String REQUEST_TAG_PAYTM_CHECKSUM = "paytm_checksum_tag";
    /**
     * contentListener has a case for this tag, but that case only breaks.
     */
    public static final String REQUEST_TAG_VIDEO_AD = "tag_video_ad";
    /**
     * Pack name given to packs built from the custom-amount field; displayDialogToUserSuWinnings
     * compares against it to log mode "custom" rather than "card".
     */
    private static final String CUSTOM_PACK_NAME = "custom_pack";
    /**
     * Intent extra key under which startActivity stores its boolean argument.
     */
    private static final String KEY_PAGE = "KEY_PAGE";
    /**
     * Key for View.getTag(int) under which clicklistener_For_DialogViews expects the owning
     * Dialog, so the listener can dismiss it after acting.
     */
    private static final int DIALOG_TAG = 50331648;
    /**
     * MERCHANT_ID and the three constants after it are copied as-is into the Paytm order
     * parameters in startTransAction.
     */
    private static final String MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";
    private static final String WEBSITE = "SPOUNIWAP";
    private static final String INDUSTRY_TYPE_ID = "Retail105";
    private static final String CHANNEL_ID = "WAP";
    /**
     * Prefix for winnings-purchase transaction ids, which come out as "WP" + userjid + current
     * millis with no separator.
     */
    private static final String WINNING_PURCHASE_IDENTIFIER = "WP";
    /**
     * Prefix for gateway order ids, which come out as "paytm-" + userjid + "-" + current millis.
     */
    private static final String PAYTM_AD_IDENTIFIER = "paytm-";
    /**
     * Shared by both request paths: showInDeterminateProgress and
     * requestConsumptionUsingSUWinnings each replace it, and dismissInDeterminateProgress closes
     * whichever dialog it holds when a reply arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Created only when null, so a second tap before any reply reuses the same id; contentListener
     * sets it back to null on every reply, success or not.
     */
    private String transationID = null;
    private LinearLayout toggleLayout;
    private LinearLayout buyCoinsLayout;
    private Button buyCoinsButton;
    private EditText buyCoinsAmount;
    private LinearLayout coinContainer;
    private LayoutInflater mlayoutInflater;
    private LinearLayout piggyLayout;
    private TextView customPiggyValue;
    /**
     * Piggy-bank balance read in onCreate; a value above 0 shows the piggy toggle and enables
     * bonus amounts on the cards and the custom field.
     */
    private int piggyValue;
    /**
     * Becomes true on the first check of the piggy toggle; later checks log an analytics event
     * instead of playing the sound.
     */
    private boolean manualClickOnPiggyLayout = false;
    private ImageView acceptCheckBox;
    private ScrollView scrollView;
    private LottieAnimationView lottieAnimationView;
    /**
     * Value of the last pack in the metadata list; setData compares each card against it to decide
     * which card gets the trophy.
     */
    private int maxValue;
    /**
     * Bonus rate in percent, piggyValue * 100 / maxValue, so the top pack's bonus equals the whole
     * piggy balance.
     */
    private float piggyPercent;
    /**
     * Trophy, bonus and amount views collected by setData; the piggy toggle fades or scales them
     * in when checked and hides them when unchecked.
     */
    private ArrayList<View> viewArrayList = new ArrayList<>();
    private float maxBonus;
    private ScrollView buyPotionRootLayout;
    private LinearLayout potionContainer;
    private Dialog batteryOptimizationDialog;


    /**
     * Only ever set back to 0 after a successful reply.
     */
    private int counter = 0;
    /**
     * The tag is the EnergyPackModel placed there by setData for a card or by textWatcher for a
     * custom amount.
     */
    View.OnClickListener onBuyCoinsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            EnergyPackModel basePack = (EnergyPackModel) view.getTag();
            GameSound.getInstance().play("universal_button", false);

            // A pack value of 0 (shown as FREE by setData) and an amount of 0 go to their own
            // handlers; only packs with both non-zero start a purchase.
            if (basePack.getValue() == 0) {
                clickEvent_Tapjoy_Green();
            } else if (basePack.getAmount() == 0) {
                clickEvent_VedioLayout();
            } else {
                // Despite its name, this method starts the Paytm checksum request directly,
                // without showing any dialog.
                displayDialogToUserSuWinnings(basePack);
            }
        }
    };


    LottieAnimationView lottieAnimationView1;


    /**
     * Provides the contract to invoke the activity from caller class.
     *
     * @param context
     * @param key
     */
    public static void startActivity(Activity context, boolean key) {
        // The boolean is stored under KEY_PAGE so the new screen can read it from its intent.
        Intent intent = new Intent(context, BuyEarnActivity.class);
        intent.putExtra(KEY_PAGE, key);
        context.startActivity(intent);

    }


    /**
     * Sends the purchase amount, piggy-claim flag and order id to the server, which replies with
     * the checksum and order data that startTransAction needs. The reply arrives in
     * contentListener under REQUEST_TAG_PAYTM_CHECKSUM.
     */
    private void requestChecksum(EnergyPackModel model, String packname) {
        showInDeterminateProgress("Requesting paytm...");
        // Keeps the id of a request that is still pending, so repeated taps send the same order_id
        // until contentListener clears it.
        if (transationID == null) {
            transationID = new String(PAYTM_AD_IDENTIFIER);
            transationID = transationID.concat(TinyDB.getInstance(getApplicationContext()).getString("userjid") + "-" + System.currentTimeMillis());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        params.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        params.put("apk_version", CommonUtil.getBuildConfig());
        params.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        params.put("purchase_amount", String.valueOf(model.getAmount()));
        // The piggy layout tag is always an Integer 0 or 1, because setUpPiggyLayout sets it on
        // both branches; 1 means the user has the bonus checked.
        if (((Integer) piggyLayout.getTag()).intValue() == 1)
            params.put("piggybank_claim", "1");
        else
            params.put("piggybank_claim", "0");
        params.put("order_id", transationID);
        // Stored metadata version, sent as 0 when none is stored.
        params.put("metadata_version", String.valueOf(TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0)));
        params.put("order_detail", packname);

        params.put("platform", "android");

        // The reply is delivered to contentListener because this call and the onResume
        // registration use the same LISTENER_KEY.
        ScoresContentHandler.getInstance().requestCall("REQUEST_CHECKSUM_PAYTM", params, LISTENER_KEY, REQUEST_TAG_PAYTM_CHECKSUM);
    }

    /**
     * Receives the Paytm SDK result. Only the response and cancel callbacks act; the other
     * callbacks have empty bodies.
     */
    PaytmPaymentTransactionCallback paytmPaymentTransactionCallback = new PaytmPaymentTransactionCallback() {
        public void onTransactionResponse(Bundle intent) {
            CommonUtil.log("LOG", "Payment Transaction : " + intent);
            // Failure path: any txn_status other than "success" (case-insensitive) shows the
            // server message; a success without updated "true" does nothing.
            if (intent.getString("txn_status").equalsIgnoreCase("success")) {
                if (intent.getString("updated").equalsIgnoreCase("true")) {
                    // The winning balance arrives as a decimal string and is truncated toward
                    // zero, so "125.75" is stored as 125 cash.
                    VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), (int) Double.parseDouble(intent.getString("winning_balance")), "cash");
                    // The string fields are copied into a JSONObject so
                    // rewardDialogForInAppPurchase can take the same input as the winnings path;
                    // org.json getInt and getBoolean accept numeric strings and "true"/"false", so
                    // strings work there.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("energy_bars", intent.getString("energy_bars"));
                        jsonObject.put("energy_drinks", intent.getString("energy_drinks"));
                        jsonObject.put("earned", intent.getString("earned"));
                        jsonObject.put("piggybank_claimed", intent.getString("piggybank_claimed"));
                        jsonObject.put("piggybank_balance", intent.getString("piggybank_balance"));
                        jsonObject.put("type", intent.getString("type"));
                        jsonObject.put("updated", intent.getString("updated"));
                        jsonObject.put("amount", intent.getString("amount"));
                        jsonObject.put("tx_id", intent.getString("tx_id"));
                        jsonObject.put("first_transaction", intent.getString("first_transaction"));

                        // Marks the user as a cash payer and refreshes their push subscription
                        // before the reward dialog is shown.
                        FcmSubscriptionHandler.setCashPayingUser(getApplicationContext());
                        FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
                        rewardDialogForInAppPurchase(jsonObject, "paytm");

                        AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
                        Bundle params = new Bundle();
                        HashMap<String,Object> eventPropertiesStringPurchase = new HashMap<>();
                        HashMap<String, Object> eventPropertiesStringPurchase2 = new HashMap<>();
                        ArrayList<HashMap<String, Object>> eventPropertiesStringPurchaseList = new ArrayList<HashMap<String, Object>>();
                        // Any type other than "energy_drinks" is logged as energy_bars; every
                        // logged value gets a "_" prefix, so "50" is sent as "_50".
                        if (intent.getString("type").equals("energy_drinks")) {
                            eventPropertiesStringPurchase.put("Amount","_"+intent.getString("amount"));
                            eventPropertiesStringPurchase.put("Charged ID","_"+intent.getString("tx_id"));
                            eventPropertiesStringPurchase2.put("type","energy_drinks");
                            eventPropertiesStringPurchase2.put("earned","_"+intent.getString("earned"));
                            eventPropertiesStringPurchaseList.add(eventPropertiesStringPurchase2);
                            params.putString("fb_currency", "_"+intent.getString("amount"));
                            params.putString("fb_content_id", "_"+intent.getString("tx_id"));
                            params.putString("fb_content_type", "energy_drinks");
                            params.putString("fb_num_items", "_"+intent.getString("earned"));
                        } else {
                            eventPropertiesStringPurchase.put("Amount","_"+intent.getString("amount"));
                            eventPropertiesStringPurchase.put("Charged ID","_"+intent.getString("tx_id"));
                            eventPropertiesStringPurchase2.put("type","energy_bars");
                            eventPropertiesStringPurchase2.put("earned","_"+intent.getString("earned"));
                            eventPropertiesStringPurchaseList.add(eventPropertiesStringPurchase2);
                            params.putString("fb_currency", "_"+intent.getString("amount"));
                            params.putString("fb_content_id", "_"+intent.getString("tx_id"));
                            params.putString("fb_content_type", "energy_bars");
                            params.putString("fb_num_items", "_"+intent.getString("earned"));
                        }
                        // One-shot flag that defaults to true, so the purchase analytics and the
                        // Facebook "fb_purchase" event are sent only for the first successful
                        // purchase stored on this device.
                        if (TinyDB.getInstance(getApplicationContext()).getBoolean("fb_purchase", true)){
                            FirebaseUtil.cleverTapPushEventswithChargedProperty(getApplicationContext(),eventPropertiesStringPurchase,eventPropertiesStringPurchaseList);
                            logger.logEvent("fb_purchase", params);
                            TinyDB.getInstance(getApplicationContext()).putBoolean("fb_purchase",false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // Falls back to a generic message when the SDK bundle has no "message" entry.
                String message = intent.getString("message");
                if (message == null) {
                    message = "Oops an error occured";
                }
                Toast.makeText(getApplicationContext(),
                        message, Toast.LENGTH_SHORT).show();
            }

        }

        public void networkNotAvailable() {
        }

        // A cancelled or failed transaction only logs and shows a toast; transationID was already
        // cleared when the checksum reply arrived.
        public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
            CommonUtil.log("LOG", "Payment Transaction Failed " + inResponse);
            Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        }

        @Override
        public void someUIErrorOccurred(String inErrorMessage) {

        }

        public void clientAuthenticationFailed(String inErrorMessage) {
        }

        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        }

        public void onBackPressedCancelTransaction() {
        }


    };

    /**
     * Builds the Paytm order from the checksum reply and opens the production payment flow. The
     * result comes back through paytmPaymentTransactionCallback.
     */
    private void startTransAction(int amount, String checksumhash, String callback_url, String order_id, String order_detail) {
        PaytmPGService paytmPGService = PaytmPGService.getProductionService();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", MERCHANT_ID);
        paramMap.put("ORDER_ID", order_id);
        // The customer id is the stored userjid, the same value that is embedded in the order id
        // built by requestChecksum.
        paramMap.put("CUST_ID", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);

        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        // The amount charged is the server's txn_amount from the checksum reply, not the local
        // pack amount.
        paramMap.put("TXN_AMOUNT", String.valueOf(amount));
        paramMap.put("WEBSITE", WEBSITE);
        paramMap.put("ORDER_DETAILS", order_detail);


        paramMap.put("CALLBACK_URL", callback_url);
        paramMap.put("CHECKSUMHASH", checksumhash);
        paramMap.put("REQUEST_TYPE", "DEFAULT");

        // The map is passed to the SDK unchanged, so these keys must match the values the server
        // used for CHECKSUMHASH.
        PaytmOrder Order = new PaytmOrder(paramMap);
        paytmPGService.initialize(Order, null);
        paytmPGService.startPaymentTransaction(this, true, true, paytmPaymentTransactionCallback);
    }

    /**
     * Buys the pack with the winnings balance instead of the gateway. The server reply goes to
     * contentListener under CONSUMPTION_USING_SU_WINNINGS_TAG, where it is passed straight to
     * rewardDialogForInAppPurchase.
     */
    private void requestConsumptionUsingSUWinnings(EnergyPackModel potionModel) {
        // This overwrites the shared progressDialog, which dismissInDeterminateProgress closes
        // when the reply arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Buying currency...");
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // Reuses a pending id the same way as requestChecksum, but with the "WP" prefix and no
        // dash before the millis.
        if (transationID == null) {
            transationID = new String(WINNING_PURCHASE_IDENTIFIER);
            transationID = transationID.concat(TinyDB.getInstance(getApplicationContext()).getString("userjid") + System.currentTimeMillis());
        }

        params.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        params.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        params.put("apk_version", CommonUtil.getBuildConfig());
        params.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        // Any currency type other than "energy_bars" is sent as "energy_drinks".
        params.put("currency", potionModel.getCurrencyType().equals("energy_bars") ? "energy_bars" : "energy_drinks");
        // units is the pack's value and purchase_amount is its price, both sent as decimal
        // strings.
        params.put("units", String.valueOf(potionModel.getValue()));
        params.put("purchase_amount", String.valueOf(potionModel.getAmount()));
        params.put("txn_id", transationID);
        params.put("metadata_version", String.valueOf(TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0)));
        params.put("platform", "android");

        // the password is kept out of the log
        HashMap<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("password");
        CommonUtil.log("_logs", loggedParams.toString());
        ScoresContentHandler.getInstance().requestCall("BUY_CURRENCY_USING_SU_WINNINGS", params, LISTENER_KEY, CONSUMPTION_USING_SU_WINNINGS_TAG);

    }

    /**
     * Watches the custom-amount field, turning it into a custom pack only when the number lies
     * within the metadata limits.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The currency symbol next to the field is shown only while the field has text.
            TextView view = findViewById(R.id.rupees_symbol);
            if (charSequence.length() > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                // Keeps the cursor at the end of the text after each edit.
                buyCoinsAmount.setSelection(buyCoinsAmount.getText().length());
                // Both limits are inclusive. An empty field skips this whole block, so the button
                // keeps whatever state the last non-empty value gave it.
                if (Integer.parseInt(editable.toString()) >= InAppPurchasesMetadataHandler.getCustomPackLowerLimit(getApplicationContext())
                        && Integer.parseInt(editable.toString()) <= InAppPurchasesMetadataHandler.getCustomPackUpperLimit(getApplicationContext())) {
                    int piggyClaim = 0;

                    // Worked case with piggyPercent 10: an entry of 200 gives round(10 * 200 /
                    // 100) = 20 free.
                    if (piggyValue > 0) {
                        int amount = (int) (Integer.parseInt(editable.toString()));
                        piggyClaim = Math.round((piggyPercent * amount) / 100.0f);
                        // The bonus is clamped to the range from 1 to piggyValue: an entry of 3
                        // gives round(0.3) = 0, shown as 1, and with piggyValue 50 an entry of
                        // 1000 gives 100, shown as 50.
                        piggyClaim = (piggyClaim == 0) ? 1 : (piggyClaim > piggyValue) ? piggyValue : piggyClaim;
                        customPiggyValue.setText("+ \u20b9" + piggyClaim + " Free");
                        // The bonus label appears only while the piggy toggle is checked (tag 1);
                        // otherwise its text is updated but it stays as it was.
                        if (((int) piggyLayout.getTag()) == 1)
                            customPiggyValue.setVisibility(View.VISIBLE);
                    }

                    buyCoinsButton.setAlpha(1f);
                    // The entered number is passed as both of the first two arguments, and
                    // CUSTOM_PACK_NAME marks the pack so that purchase analytics log it as custom.
                    EnergyPackModel basePack = new EnergyPackModel(
                            Integer.parseInt(editable.toString())
                            , Integer.parseInt(editable.toString())
                            , "energy_drinks"
                            , null
                            , CUSTOM_PACK_NAME);
                    buyCoinsButton.setTag(basePack);
                    // Attaching the listener only for in-range values is what keeps the dimmed
                    // button inactive.
                    buyCoinsButton.setOnClickListener(onBuyCoinsClickListener);
                } else {
                    // Out-of-range values dim the button, detach its listener and hide the bonus
                    // label.
                    buyCoinsButton.setAlpha(0.3f);
                    buyCoinsButton.setOnClickListener(null);
                    customPiggyValue.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Toggles the piggy bonus; the layout tag carries the state, where 0 is unchecked and 1 is
     * checked, and requestChecksum reads it as piggybank_claim.
     */
    private View.OnClickListener piggyLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set as an int, so it unboxes from Integer.
            int tag = ((int) view.getTag());

            if (tag == 0) {
                // The first check, usually the automatic click that setUpPiggyLayout posts, plays
                // a sound; every later check logs "piggy_bank_apply_check" instead.
                if (!manualClickOnPiggyLayout) {
                    manualClickOnPiggyLayout = true;
                    GameSound.getInstance().play("achievement", false);
                } else {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("max_value", "_" + piggyValue);
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "piggy_bank_apply_check", eventProperties);
                }

                acceptCheckBox.setVisibility(View.VISIBLE);

                // The burst animation plays once, after its composition has loaded.
                lottieAnimationView1.setAnimation("triangle_bursting_multiple.json");
                lottieAnimationView1.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        lottieAnimationView1.setVisibility(View.VISIBLE);
                        lottieAnimationView1.loop(false);

                        lottieAnimationView1.playAnimation();
                    }
                });

                // ImageViews (the trophy) fade in over 300 ms; the text views scale up over 300 ms
                // through GameLifeUtil.
                for (View view1 : viewArrayList) {
                    if (view1 instanceof ImageView) {
                        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
                        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                        fadeInAnimation.setDuration(300);
                        view1.startAnimation(fadeInAnimation);
                    } else {
                        GameLifeUtil.scaleAnimation(view1, 0, 0, 1f, 1f, 300, 0, 0);
                    }
                    view1.setVisibility(View.VISIBLE);

                }

                customPiggyValue.setVisibility(View.VISIBLE);
                // Saving tag 1 makes the next click take the uncheck branch and makes
                // requestChecksum send piggybank_claim "1".
                view.setTag(1);
            } else if (tag == 1) {
                // Unchecking logs the event, then hides the checkbox, the animation, the collected
                // card views and the custom bonus label.
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("max_value", "_" + piggyValue);
                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "piggy_bank_apply_uncheck", eventProperties);
                acceptCheckBox.setVisibility(View.GONE);

                lottieAnimationView1.cancelAnimation();
                lottieAnimationView1.clearAnimation();
                lottieAnimationView1.setVisibility(View.GONE);

                for (View view1 : viewArrayList) {
                    view1.setVisibility(View.GONE);
                    // The animation is cleared after hiding so a half-run fade or scale does not
                    // resume when the view is shown again.
                    view1.clearAnimation();
                }
                customPiggyValue.setVisibility(View.GONE);
                // Tag 0 returns the toggle to unchecked and makes requestChecksum send
                // piggybank_claim "0".
                view.setTag(0);

            }
        }

    };

    /**
     * Handles buttons inside a purchase dialog. Each view needs the EnergyPackModel as its plain
     * tag and the Dialog under DIALOG_TAG.
     */
    View.OnClickListener clicklistener_For_DialogViews = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Gateway choice: lowers the game sound, starts the checksum request, dismisses the
            // dialog and logs a purchase-intent event.
            if (id == R.id.buy_using_paytm) {
                GameSound.getInstance().setShouldPause(false);
                GameSound.getInstance().slow_Media_Sound(getApplicationContext());
                GameSound.getInstance().play("universal_button", false);
                EnergyPackModel basePack = (EnergyPackModel) view.getTag();
                requestChecksum(basePack, basePack.getPackName());
                ((Dialog) view.getTag(DIALOG_TAG)).dismiss();
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("currency_type", "_" + basePack.getCurrencyType());
                eventProperties.put("currency_units", "_" + basePack.getValue());
                eventProperties.put("amount", "_" + basePack.getAmount());
                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "currency_pg_purchase_intent", eventProperties);
            } else if (id == R.id.your_winnings_layout) {
                GameSound.getInstance().play("universal_button", false);
                EnergyPackModel basePack1 = (EnergyPackModel) view.getTag();
                requestConsumptionUsingSUWinnings(basePack1);
                ((Dialog) view.getTag(DIALOG_TAG)).dismiss();
            } else if (id == R.id.close) {
                ((Dialog) view.getTag(DIALOG_TAG)).dismiss();
            }
        }
    };

    /**
     * Handles every server reply sent with LISTENER_KEY. It dismisses the shared progress dialog
     * first, then acts on the tag only for HTTP 200.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestTag, String content, int responseCode) {
            dismissInDeterminateProgress();
            CommonUtil.log("videoAd", "res" + responseCode + " content" + content);
            // Only a 200 response is parsed; any other code shows a generic toast and clears
            // transationID.
            if (responseCode == 200) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(content);
                    switch (requestTag) {
                        case REQUEST_TAG_VIDEO_AD: {
                            break;
                        }
                        case REQUEST_TAG_PAYTM_CHECKSUM: {
                            // Cleared before starting the payment so the next purchase builds a
                            // new order id.
                            transationID = null;
                            // Status 181 is treated as a data-sync failure and shows the sync
                            // error toast instead of starting the payment.
                            if (jsonObject.getInt("status") != 181) {

                                // All five order fields come from the server reply; a missing key
                                // throws JSONException, which is caught below and skips the
                                // payment.
                                startTransAction(jsonObject.getInt("txn_amount"), jsonObject.getString("checksum"),
                                        jsonObject.getString("callback_url"), jsonObject.getString("order_id"), jsonObject.getString("order_detail"));
                            } else
                                CommonUtil.showDataSyncErrorToast(getApplicationContext());
                            break;
                        }
                        case CONSUMPTION_USING_SU_WINNINGS_TAG: {
                            if (jsonObject.getInt("status") != 181) {
                                // The reply's winnings value becomes the new cash balance before
                                // the reward dialog reads the rest of the same object.
                                VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), jsonObject.getInt("winnings"), "cash");
                                FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
                                rewardDialogForInAppPurchase(jsonObject,"winnings");

                            } else
                                CommonUtil.showDataSyncErrorToast(getApplicationContext());
                        }
                        break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared again after parsing, so even a JSONException leaves no stale id for the
                // next purchase.
                transationID = null;
                counter = 0;
            } else {
                Toast.makeText(getApplicationContext(), "Oops Something went wrong, please try again later",
                        Toast.LENGTH_SHORT).show();
                transationID = null;

            }

        }
    };

    /**
     * Screen-level clicks; the back arrow runs the same path as the system back key.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.back) {
                onBackPressed();
            } else if (id == R.id.switch_frame) {
                if (SwitchHelper.shouldConsumeSwitchClick) {
                } else {
                }
            }
        }
    };

    /**
     * Order matters: getMaxCardValue must set maxValue and piggyPercent before
     * setUpLayout_toBuyCoins fills the cards, and buyCoinsAmount exists only after
     * setUpLayout_toBuyCoins runs.
     */
    private void initView() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(onClickListener);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        lottieAnimationView1 = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);


        // Needs piggyValue, which onCreate reads before calling initView.
        getMaxCardValue();

        // Must run before any card or custom amount can be tapped, because requestChecksum and
        // textWatcher both read the piggy layout tag.
        setUpPiggyLayout();

        setUpLayout_toBuyCoins();

        buyCoinsAmount.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedLight());


        CircleImageView circleImageUser = (CircleImageView) findViewById(R.id.my_img);
        // The profile image loads only when a URL is stored; otherwise the view keeps its layout
        // default.
        String url = TinyDB.getInstance(getApplicationContext()).getString("image_url");
        if (!TextUtils.isEmpty(url))
            Glide.with(getApplicationContext())
                    .load(url)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user)
                    .into(circleImageUser);

        ((TextView) findViewById(R.id.balance)).
                setText("\u20B9 " + (VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash") + TournamentHandler.getEnergyDrink(getApplicationContext())));

    }

    /**
     * Reads the energy-drink pack ids from metadata and takes the value of the last one as
     * maxValue. The list must hold at least one id: if parsing fails or the list is empty, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private void getMaxCardValue() {
        ArrayList<String> packIdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(InAppPurchasesMetadataHandler.getEnergyDrinkPacks(getApplicationContext()));
            for (int i = 0; i < jsonArray.length(); i++) {
                packIdList.add(jsonArray.getString(i));
                InAppPurchasesMetadataHandler.getPackDetail(getApplicationContext(), packIdList.get(i));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The last listed pack is treated as the top pack, whatever the order of the values.
        maxValue = InAppPurchasesMetadataHandler.getPackDetail(getApplicationContext(), packIdList.get(packIdList.size() - 1)).getValue();
        // Worked case: piggyValue 50 and maxValue 500 give piggyPercent 10.0. With piggyValue 0
        // the rate is 0, and each card then shows a bonus of 1.
        piggyPercent = (float) (piggyValue * 100) / (float) maxValue;
    }

    /**
     * Shows the piggy toggle only when there is a balance. Either way the layout tag is set to 0,
     * because later code casts that tag.
     */
    private void setUpPiggyLayout() {
        piggyLayout = (LinearLayout) findViewById(R.id.piggy_layout);
        if (piggyValue > 0) {
            piggyLayout.setVisibility(View.VISIBLE);
            ShimmerLayout shimmerFrameLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
            shimmerFrameLayout.startShimmerAnimation();
            shimmerFrameLayout.setShimmerColor(getResources().getColor(R.color.ColorPrimary));
            ((TextView) findViewById(R.id.piggy_max_value)).setText("GET UPTO \u20b9" + InAppPurchasesMetadataHandler.getPiggyBankBalance(this) + " FREE");
            piggyLayout.setOnClickListener(piggyLayoutClickListener);
            // The toggle starts unchecked (tag 0); the delayed click below checks it.
            piggyLayout.setTag(0);
            acceptCheckBox = (ImageView) findViewById(R.id.accept_checkbox);
            ((TextView) findViewById(R.id.using_piggy_text)).setText("PIGGY BANK RESETS TO \u20B9 0 AFTER PURCHASE!");
            // One second after setup, the toggle clicks itself, which checks the bonus by default.
            // A user tap before then would be undone by this click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(BuyEarnActivity.this, DailyLifeStartActivity.class);
                    piggyLayout.performClick();
                }
            }, 1000);
        } else
            piggyLayout.setTag(0);
    }

    /**
     * Binds one card slot to a pack. The slot needs child 1 to be a LinearLayout whose children 1,
     * 2 and 3 are the value, amount and bonus TextViews, and child 2 to be the trophy.
     */
    private void setData(ViewGroup viewGroup, EnergyPackModel basePack) {
        viewGroup.setTag(basePack);
        viewGroup.setOnClickListener(onBuyCoinsClickListener);
        LinearLayout linearLayout = (LinearLayout) viewGroup.getChildAt(1);
        TextView currency_value = (TextView) linearLayout.getChildAt(1);
        TextView amount_value = (TextView) linearLayout.getChildAt(2);
        TextView piggy_box_value = (TextView) linearLayout.getChildAt(3);
        // The bonus uses the same rate as the custom field but is not capped at piggyValue; with
        // piggyPercent 10, a 500 card shows 50 FREE and a 5 card shows round(0.5) = 1.
        int piggyClaim = Math.round((piggyPercent * basePack.getValue()) / 100f);
        piggy_box_value.setText("\u20b9" + ((piggyClaim == 0) ? 1 : piggyClaim) + " FREE");
        // Only the card whose value equals maxValue adds its trophy to the views shown on piggy
        // check.
        if (basePack.getValue() == maxValue) {
            ImageView trophy = (ImageView) viewGroup.getChildAt(2);
            viewArrayList.add(trophy);
        }
        // The bonus and amount views of every card are added, so the piggy toggle shows and hides
        // them together.
        viewArrayList.add(piggy_box_value);
        viewArrayList.add(amount_value);

        // A value of 0 is labelled FREE, and onBuyCoinsClickListener routes that card away from
        // checkout.
        if (basePack.getValue() == 0) {
            currency_value.setText("FREE");
        } else {
            currency_value.setText("\u20b9" + String.valueOf(basePack.getValue()));
        }
        if (basePack.getValue() != 0) {
            basePack.getAmount();
        }
    }


    /**
     * Makes an empty row of three slots. INVISIBLE marks a slot as unfilled and still keeps its
     * width, so a short final row keeps its cards aligned.
     */
    private LinearLayout createNewRowForPurchaseItems() {
        LinearLayout row = (LinearLayout) mlayoutInflater.inflate(R.layout.buy_currency_row, null);
        row.getChildAt(0).setVisibility(View.INVISIBLE);
        row.getChildAt(1).setVisibility(View.INVISIBLE);
        row.getChildAt(2).setVisibility(View.INVISIBLE);
        return row;
    }

    private void setUpLayout_toBuyCoins() {
        // The layout is inflated without a parent and then replaces everything inside
        // toggleLayout.
        buyCoinsLayout = (LinearLayout) mlayoutInflater.inflate(R.layout.buy_coins_layout, null);
        toggleLayout.removeAllViews();
        toggleLayout.addView(buyCoinsLayout);

        final Button customAmountButton = (Button) buyCoinsLayout.findViewById(R.id.custom_amount_button);
        customAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the custom-amount field. The scroll is posted so it runs after the new
                // layout has been measured, and the button then hides itself.
                findViewById(R.id.custom_amount_layout).setVisibility(View.VISIBLE);
                scrollView.getChildAt(0).invalidate();
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });

                customAmountButton.setVisibility(View.GONE);
            }
        });
        ((TextView) buyCoinsLayout.findViewById(R.id.min_text)).setText("\u20b9" + InAppPurchasesMetadataHandler.getCustomPackLowerLimit(getApplicationContext()));
        ((TextView) buyCoinsLayout.findViewById(R.id.max_text)).setText("\u20b9" + InAppPurchasesMetadataHandler.getCustomPackUpperLimit(getApplicationContext()));
        coinContainer = (LinearLayout) buyCoinsLayout.findViewById(R.id.container);
        // The container and viewArrayList are cleared first, so calling this again does not
        // duplicate the cards or the toggled views.
        coinContainer.removeAllViews();
        buyCoinsAmount = (EditText) buyCoinsLayout.findViewById(R.id.cashout_amount);
        customPiggyValue = (TextView) buyCoinsLayout.findViewById(R.id.custom_piggy_value);
        buyCoinsAmount.addTextChangedListener(textWatcher);
        buyCoinsButton = (Button) buyCoinsLayout.findViewById(R.id.cash_out_button);
        buyCoinsButton.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold());
        // The buy button starts dimmed and without a listener until textWatcher accepts an amount.
        buyCoinsButton.setAlpha(0.3f);


        viewArrayList.clear();
        ArrayList<String> packIdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(InAppPurchasesMetadataHandler.getEnergyDrinkPacks(getApplicationContext()));
            for (int i = 0; i < jsonArray.length(); i++) {
                packIdList.add(jsonArray.getString(i));
            }

            // packs are laid out three per row; a new row is added once the last one is full
            for (int i = 0; i < packIdList.size(); i++) {

                // Reuses the last row unless its third slot is already visible. For example, 7
                // packs give rows of 3, 3 and 1, with two invisible slots left in the last row.
                LinearLayout row = null;
                if (coinContainer.getChildCount() != 0) {
                    row = (LinearLayout) coinContainer.getChildAt(coinContainer.getChildCount() - 1);
                }
                if (row != null && row.getChildAt(2).getVisibility() != View.INVISIBLE) {
                    row = null;
                }
                if (row == null) {

                    row = createNewRowForPurchaseItems();
                    LinearLayout.LayoutParams layoutParamsItemLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each new row gets a small top margin; the layout params are supplied here
                    // because the row was inflated without a parent.
                    layoutParamsItemLeft.setMargins(0, getResources().getDimensionPixelSize(R.dimen.vertical_padding_small), 0, 0);
                    coinContainer.addView(row, layoutParamsItemLeft);
                }


                // Fills the first invisible slot from left to right and binds the pack whose id is
                // at this index.
                ViewGroup viewGroup = (ViewGroup) row.getChildAt(0);
                if (viewGroup.getVisibility() == View.INVISIBLE) {
                    viewGroup.setVisibility(View.VISIBLE);
                    setData(viewGroup, InAppPurchasesMetadataHandler.getPackDetail(getApplicationContext(), packIdList.get(i)));
                } else {
                    viewGroup = (ViewGroup) row.getChildAt(1);
                    if (viewGroup.getVisibility() == View.INVISIBLE) {
                        viewGroup.setVisibility(View.VISIBLE);
                        setData(viewGroup, InAppPurchasesMetadataHandler.getPackDetail(getApplicationContext(), packIdList.get(i)));
                    } else {
                        viewGroup = (ViewGroup) row.getChildAt(2);
                        if (viewGroup.getVisibility() == View.INVISIBLE) {
                            viewGroup.setVisibility(View.VISIBLE);
                            setData(viewGroup, InAppPurchasesMetadataHandler.getPackDetail(getApplicationContext(), packIdList.get(i)));
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets up the fields that initView needs, then loads the sounds that the button, piggy toggle
     * and reward dialog play.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_earn_layout);
        // toggleLayout must be found before initView, because setUpLayout_toBuyCoins adds the pack
        // layout to it.
        toggleLayout = (LinearLayout) findViewById(R.id.toggle_layout);

        getApplication();
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        mlayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        piggyValue = InAppPurchasesMetadataHandler.getPiggyBankBalance(this);
        initView();
        GameSound.getInstance().loadSoundForUniversalButton(getApplicationContext());
        GameSound.getInstance().loadSoundForBuyEarn(this);
        GameSound.getInstance().loadSoundForPurchaseCompletion(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores full media volume, undoing the lowering that happens when a payment starts.
        GameSound.getInstance().setShouldPause(true);
        GameSound.getInstance().setMax_Media_Sound(getApplicationContext());
        // Registered on every resume and removed only in onDestroy, under the same key used by all
        // requests from this screen.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);

    }

    @Override
    public void onBackPressed() {
        // Clears the pause flag before the screen closes, as the purchase buttons also do before
        // leaving for the gateway.
        GameSound.getInstance().setShouldPause(false);

        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the listener keeps a late reply from reaching this destroyed screen's views.
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);

        GameSound.getInstance().unloadSoundForBuyEarn();
        GameSound.getInstance().unloadSoundForPurchaseCompletion();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private void clickEvent_Tapjoy_Green() {
    }


    /**
     * Starts the Paytm checksum request for the pack right away and logs a purchase-intent event,
     * with mode "custom" for packs from the amount field and "card" otherwise.
     */
    private void displayDialogToUserSuWinnings(EnergyPackModel basePack) {
        {
            GameSound.getInstance().setShouldPause(false);
            GameSound.getInstance().slow_Media_Sound(getApplicationContext());
            GameSound.getInstance().play("universal_button", false);
            // The game sound is lowered and marked not to pause first, because the payment flow
            // takes over the screen.
            requestChecksum(basePack, basePack.getPackName());
            HashMap<String, Object> eventProperties = new HashMap<>();
            if (basePack.getPackName().equals(CUSTOM_PACK_NAME)) {
                eventProperties.put("currency_units", "_" + basePack.getValue());
                eventProperties.put("amount", "_" + basePack.getAmount());
                eventProperties.put("mode", "custom");
            } else {
                eventProperties.put("currency_units", "_" + basePack.getValue());
                eventProperties.put("amount", "_" + basePack.getAmount());
                eventProperties.put("mode", "card");
            }
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "currency_pg_purchase_intent", eventProperties);
            Log.d("TAG", basePack.getValue() + basePack.getPackName());
        }
    }

    /**
     * Shared ending of both purchase paths (mode "paytm" or "winnings"). It stores the new energy
     * balances, and on success shows the reward dialog and resets the piggy UI. It logs purchase
     * analytics in all cases, and on a first purchase runs the extra first-purchase steps.
     */
    private void rewardDialogForInAppPurchase(JSONObject jsonObject,String mode) {
        // Each field keeps its default of 0, null or false if parsing stops early at a missing
        // key.
        int cashBalance = 0,pigBankBalance= 0,energyDrinks=0,cashPiggyBankBalance=0,energyBars=0,value=0;
        String type= null,txId=null,firstTransaction=null;
        boolean isSuccess = false;
        try {
            cashBalance = jsonObject.getInt("earned");
            energyDrinks = jsonObject.getInt("energy_drinks");
            cashPiggyBankBalance = jsonObject.getInt("piggybank_claimed");
            pigBankBalance = jsonObject.getInt("piggybank_balance");
            energyBars = jsonObject.getInt("energy_bars");
            type = jsonObject.getString("type");
            // tx_id and amount are optional; when absent or null they stay null and 0.
            if (!jsonObject.isNull("tx_id"))
                 txId = jsonObject.getString("tx_id");
            if (!jsonObject.isNull("amount"))
            value = jsonObject.getInt("amount");
            // "updated" decides whether the success UI runs; if parsing failed before this key,
            // isSuccess stays false.
            isSuccess =  jsonObject.getBoolean("updated");
            firstTransaction = jsonObject.getString("first_transaction");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These stores run even when isSuccess is false, using whatever values were parsed.
        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energyBars, "energy_bars");
        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energyDrinks, "energy_drinks");
        if (isSuccess) {
            // The piggy bonus was used up by this purchase, so the toggle is reset to unchecked
            // and hidden along with every bonus view.
            piggyLayout.setTag(Integer.valueOf(0));
            piggyLayout.setVisibility(View.GONE);

            customPiggyValue.setVisibility(View.GONE);
            lottieAnimationView1.cancelAnimation();
            lottieAnimationView1.clearAnimation();
            lottieAnimationView1.setVisibility(View.GONE);
            for (View v : viewArrayList)
                v.setVisibility(View.GONE);
            final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(this, R.layout.paytm_reward_dialog);
            GameSound.getInstance().play("achievement", false);
            final CheckView checkView = (CheckView) dialog.findViewById(R.id.check);
            // The check mark and success sound come 300 ms after the dialog opens.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    GameSound.getInstance().play("purchase_success", false);
                    checkView.check();
                }
            }, 300);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.piggy_balance_layout);
            TextView view = (TextView) dialog.findViewById(R.id.total_value);
            // Worked case: earned 100 with piggybank_claimed 10 shows "₹110 added to your
            // account", with the breakdown rows showing ₹100 and ₹10.
            int total = cashBalance + cashPiggyBankBalance;
            // With no piggy claim, the breakdown rows are hidden and the total line is centered
            // with 20 px margins above and below.
            if (cashPiggyBankBalance == 0) {
                layout.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 20, 0, 20);
                layoutParams.gravity = Gravity.CENTER;
                view.setLayoutParams(layoutParams);
                view.setTextSize(getResources().getDimension(R.dimen.font_size_very_very_small));
                view.setText("\u20b9" + total + " added to" + " your account");
            } else {
                String extract_string = "\u20B9" + total + " added to" + " your account";
                SpannableString ss1 = new SpannableString(extract_string);
                // Only the "₹110" part is coloured: the span starts at its index (0) and covers
                // its length (4 characters).
                int inStrt = extract_string.indexOf("\u20B9" + total);
                int str_end = String.valueOf("\u20B9" + total).length();
                ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.currency_golden)), inStrt, (inStrt + str_end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(ss1);
                ((TextView) dialog.findViewById(R.id.cash_balance_value)).setText("\u20B9" + String.valueOf(cashBalance));
                ((TextView) dialog.findViewById(R.id.piggy_balance_value)).setText("\u20B9" + String.valueOf(cashPiggyBankBalance));
            }
            // The server's remaining piggy balance is stored for the next time the screen opens.
            InAppPurchasesMetadataHandler.putPiggyBankBalance(this, pigBankBalance);
            ((TextView) dialog.findViewById(R.id.awsome)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GameSound.getInstance().play("universal_button", false);
                    dialog.cancel();
                }
            });
            dialog.show();
            ((TextView) findViewById(R.id.balance)).
                    setText("\u20B9 " + (VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash") + TournamentHandler.getEnergyDrink(getApplicationContext())));

            // The payment log gets the earned amount, the price paid and the transaction id.
            FirebaseUtil.logPayment(cashBalance, value, txId);
        }
        // This event is sent for every call, whether or not the purchase succeeded.
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("value", "_" + value);
        eventProperties.put("piggy_amount", cashPiggyBankBalance);
        eventProperties.put("mode", mode);
        eventProperties.put("currency_type", type);
        eventProperties.put("called_from", "iap_page");
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "currency_purchase", eventProperties);
        // Only gateway purchases are also logged as a Firebase event with currency INR.
        if (mode.equals("paytm")) {
            Bundle mbundle = new Bundle();
            mbundle.putInt("value", value);
            mbundle.putString("currency_type", "INR");
            mbundle.putString("tx_id", txId);
            FirebaseUtil.logFirebaseEvent(getApplicationContext(), "currency_purchase", mbundle);
        }
        // On the first purchase, the user is marked as a cash payer, a Facebook event is logged,
        // and the bundled asset page is loaded in the page's WebView with JavaScript on.
        if (firstTransaction != null && firstTransaction.equals("true")) {
            TinyDB.getInstance(getApplicationContext()).putBoolean("cash_paying_user", true);
            AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
            logger.logEvent("currency_purchase_android");
            WebView webView = (WebView) findViewById(R.id.webView1);
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("file:///android_asset/fbpixel_first_purchase.html");
            // isIgnoringBatteryOptimizations exists only from API 23, which this check ensures; if
            // the app is already exempt, only an analytics event is sent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PowerManager powerManager = (PowerManager) getSystemService("power");
                if (powerManager.isIgnoringBatteryOptimizations("co.garrivio")) {
                    HashMap<String, Object> eventProperties1 = new HashMap<>();
                    eventProperties1.put("whitelist_status", "true");
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "battery_optimization", eventProperties1);
                } else {
                    showBatteryOptimizationDialog();
                }
            }
        }
    }

    /**
     * Full-screen dialog asking the user to exempt the app from battery optimization. Both of its
     * buttons log the choice and dismiss it.
     */
    private void showBatteryOptimizationDialog() {
        batteryOptimizationDialog = new Dialog(BuyEarnActivity.this, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        batteryOptimizationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        batteryOptimizationDialog.setContentView(R.layout.battery_optimization_dialog);
        View root = batteryOptimizationDialog.findViewById(android.R.id.content);
        TextView secondryView = (TextView) batteryOptimizationDialog.findViewById(R.id.allow_discount);
        secondryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                // Opens the system request screen for this app's own package name.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("called_from", "iap_page");
                eventProperties.put("action_taken", "open_android_dialog");
                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "battery_optimization", eventProperties);
                batteryOptimizationDialog.dismiss();
            }
        });
        ImageView close = (ImageView) batteryOptimizationDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("called_from", "iap_page");
                eventProperties.put("action_taken", "close");
                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "battery_optimization", eventProperties);
                batteryOptimizationDialog.dismiss();
            }
        });


        // The offer animation plays once when the dialog opens.
        lottieAnimationView = (LottieAnimationView) batteryOptimizationDialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("Offer.json");
        lottieAnimationView.loop(false);
        lottieAnimationView.playAnimation();

        // The semi-transparent background lets the screen behind show through the full-screen
        // dialog theme.
        batteryOptimizationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.black_semi_transparent)));
        // The dialog content scales in over 300 ms as the dialog is shown.
        GameLifeUtil.scaleAnimation(root, 0, 0, 1, 1, 300, 0, 0);
        batteryOptimizationDialog.show();
    }

    /**
     * Shows a modal indeterminate spinner tinted with the app theme colour, and stores it in the
     * shared progressDialog field.
     */
    private void showInDeterminateProgress(String message) {
        // This ProgressBar is never shown; it only provides a spinner drawable that can be tinted
        // and set on the dialog.
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
        progressDialog = ProgressDialog.show(this, "", message, true);
        progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
    }


    private void dismissInDeterminateProgress() {
        // Safe to call when no dialog was shown or it was already closed, because of the null and
        // isShowing checks.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void clickEvent_VedioLayout() {
    }
}
