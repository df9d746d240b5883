/*
 * Shows a pass card on the game result screen and walks the user through buying it, claiming a
 * free recharge and moving on to play. initView loads the first pass's metadata, and the main
 * button's integer tag (0, 1, 2) then decides whether a click opens the purchase dialog, requests
 * a recharge, or closes the activity. Server calls go through ScoresContentHandler under
 * LISTENER_KEY, and their replies reach contentListener, which routes them by request tag. A
 * purchase through the balance or through Paytm writes the new currency and card state via
 * FreedomPassGamePlayHandler. The success layouts then read that stored state back, so the stores
 * must happen before the layout switch.
 */
package co.garrivio.game.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.FreedomPassMetadata;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.GameLifeUtil;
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

public class FreedomPassCardFragment extends Fragment {

    private static final String KEY_PAGE = "KEY_PAGE";

    /**
     * Passed with every request and used to register contentListener, so the handler can route
     * replies back to this fragment.
     */
    public static final String LISTENER_KEY = "freedom_pass_request_key";

    /**
     * These three tags are the only values handleContent branches on; a reply with any other tag
     * is ignored apart from dismissing the progress dialog and clearing transationID.
     */
    public static final String REQUEST_TAG_PAYTM_CHECKSUM = "paytm_checksum_tag";
    public static final String REQUEST_PURCHASE_USING_BALANCE_TAG = "request_purchase_using_balance_tag";
    public static final String REQUEST_CARD_RECHARGE_TAG = "request_card_recharge_tag";

    private static final String CUSTOM_PACK_NAME = "custom_pack";
    /**
     * Prefix of the order id built in requestChecksum, giving ids of the form
     * "paytm-<userjid>-<millis>".
     */
    private static final String PAYTM_AD_IDENTIFIER="paytm-";

    /**
     * This and the three constants below fill fixed fields of the Paytm order map in
     * startTransAction.
     */
    private static final String MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";

    private static final String INDUSTRY_TYPE_ID="Retail105";

    private static final String CHANNEL_ID="WAP";
    private static final String WEBSITE="SPOUNIWAP";

    private static final int DIALOG_TAG = 0x03000000;

    private FrameLayout unlimitedGameLayout;

    private LinearLayout activePassLayout;

    private ProgressDialog progressDialog;

    /**
     * Order id of the current checksum request. A null value makes requestChecksum create a fresh
     * one, and handleContent resets it to null after every reply.
     */
    private String transationID = null;

    /**
     * Loaded once in initView from the first pass id. Layout text, button amounts, request fields
     * and analytics values all read from it.
     */
    private FreedomPassMetadata freedomPassMetadata = null;

    private TextView titleText1;

    private TextView titleText2;

    private ValueAnimator valueAnimator;

    /**
     * Receives the result of the Paytm flow started in startTransAction. Every field arrives as a
     * string and is parsed here. State changes only when txn_status is "success" and updated is
     * "true"; any other status shows the server message.
     */
    PaytmPaymentTransactionCallback paytmPaymentTransactionCallback = new PaytmPaymentTransactionCallback() {

        @Override
        public void onTransactionResponse(final Bundle bundle) {

            CommonUtil.log("LOG", "Payment Transaction : " + bundle);

            if(bundle.getString("txn_status").equalsIgnoreCase("success")) {

                if(bundle.getString("updated").equalsIgnoreCase("true")) {

                    // The balance is parsed as a double and truncated toward zero before storing,
                    // so "125.75" becomes 125.
                    final int finalAmount = (int) Double.parseDouble(bundle.getString("winning_balance"));

                    VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), finalAmount, "cash");

                    // Save the Card Status
                    final boolean finalCardStatus = Boolean.valueOf(bundle.getString("unl_status"));
                    FreedomPassGamePlayHandler.setUnlimitedCardStatus(getContext(), finalCardStatus);

                    // When unl_status is false, only cash and the card status are stored and the
                    // layout stays on the purchase dialog.
                    if(finalCardStatus) {

                        FreedomPassGamePlayHandler.setFreedomPassBalance(getContext(), Integer.parseInt(bundle.getString("card_balance")));
                        FreedomPassGamePlayHandler.setUnlimitedCardValidity(getContext(), Long.valueOf(bundle.getString("card_expiry")));
                        FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getContext(), Integer.parseInt(bundle.getString("card_top_up_amount")));
                        FreedomPassGamePlayHandler.setCurrentFreedomPassId(getContext(), bundle.getString("card_type"));

                        // Must run before showAfterSuccessfullPaymentLayout, which reads balance,
                        // expiry and top-ups back from FreedomPassGamePlayHandler.
                        VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), Integer.parseInt(bundle.getString("energy_drinks")), "energy_drinks");

                        //Payment Successfull layout
                        showAfterSuccessfullPaymentLayout();

                        // CleverTap event for successful payment
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("currency_type", bundle.getString("card_type"));
                        data.put("mode", "paytm");
                        // Reports the price from local metadata, not the amount actually charged
                        // through Paytm.
                        data.put("value", freedomPassMetadata.getPassPrize());
                        FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "currency_purchase", data);

                    }
                }

            } else {

                // Falls back to a generic text when the bundle has no message key.
                String s = bundle.getString("message");
                if(s == null) {
                    s= "Oops an error occured";
                }
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
        }

        // This and the next three callbacks are empty, so network, page-load and authentication
        // problems give the user no feedback here.
        @Override
        public void networkNotAvailable() {}

        @Override
        public void onErrorLoadingWebPage(int i, String s, String s1) {}

        @Override
        public void clientAuthenticationFailed(String s) {}

        @Override
        public void someUIErrorOccurred(String s) {}

        // Cancellation only logs and toasts; transationID was already cleared when the checksum
        // reply arrived.
        @Override
        public void onTransactionCancel(String s, Bundle bundle) {

            CommonUtil.log("LOG", "Payment Transaction Failed " + bundle);

            Toast.makeText(getContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackPressedCancelTransaction() {}
    };

    /**
     * Handles every reply to requests sent under LISTENER_KEY. The progress dialog is dismissed
     * first, whatever the outcome. Only HTTP 200 bodies are parsed, and the tag picks which
     * response shape is expected.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int httpCode) {
            dismissInDeterminateProgress();

            // Non-200 replies show a generic toast and clear the order id so that a retry builds a
            // new one.
            if(httpCode == 200) {

                try {
                    final JSONObject object = new JSONObject(response);

                    if(tag.equals(REQUEST_PURCHASE_USING_BALANCE_TAG)) {

                        // 181 shows the data-sync error toast, 200 applies the user object, and
                        // any other status shows a generic toast.
                        final int status = object.getInt("status");

                        switch (status) {
                            case 181:
                                CommonUtil.showDataSyncErrorToast(getContext());
                                break;
                            case 200:

                                final JSONObject userObject = object.getJSONObject("user");

                                // Unlike the Paytm callback, these values are read as JSON numbers
                                // rather than parsed from strings.
                                final int energyDrinks = userObject.getInt("energy_drinks");
                                final int balance = userObject.getInt("winning_balance");

                                VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), energyDrinks, "energy_drinks");
                                VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), balance, "cash");

                                final boolean finalCardStatus = userObject.getBoolean("unl_status");
                                FreedomPassGamePlayHandler.setUnlimitedCardStatus(getContext(), finalCardStatus);

                                // As in the Paytm path, card fields and the success layout are
                                // applied only when the server reports the card as active.
                                if(finalCardStatus) {

                                    FreedomPassGamePlayHandler.setFreedomPassBalance(getContext(), userObject.getInt("card_balance"));
                                    FreedomPassGamePlayHandler.setUnlimitedCardValidity(getContext(), userObject.getLong("card_expiry"));
                                    FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getContext(), userObject.getInt("card_top_up_amount"));
                                    FreedomPassGamePlayHandler.setCurrentFreedomPassId(getContext(), userObject.getString("card_type"));

                                    showAfterSuccessfullPaymentLayout();

                                    // Clevertap event for payment using balance
                                    HashMap<String, Object> data = new HashMap<>();
                                    data.put("currency_type", userObject.getString("card_type"));
                                    data.put("mode", "main_balance");
                                    data.put("value", freedomPassMetadata.getPassPrize());
                                    FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "currency_purchase", data);

                                }
                                break;
                            default:
                                Toast.makeText(getContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } else if(tag.equals(REQUEST_TAG_PAYTM_CHECKSUM)) {

                        // Cleared before launching payment, so any later checksum request gets a
                        // new order id instead of reusing this one.
                        transationID = null;

                        final int status = object.getInt("status");

                        switch (status) {
                            case 181:
                                CommonUtil.showDataSyncErrorToast(getContext());
                                break;
                            case 200:
                                // The amount, checksum, callback URL and order fields all come
                                // from the server reply, so the Paytm order matches what the
                                // server signed.
                                startTransAction(object.getInt("txn_amount"), object.getString("checksum"), object.getString("callback_url"),  object.getString("order_id"), object.getString("order_detail"));
                                break;
                            default:
                                Toast.makeText(getContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } else if(tag.equals(REQUEST_CARD_RECHARGE_TAG)) {

                        final int status = object.getInt("status");

                        switch (status) {
                            // 500 and unknown statuses both show the same toast; only 200 updates
                            // state.
                            case 500:
                                Toast.makeText(getContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                                break;
                            case 200:

                                final JSONObject userObject = object.getJSONObject("user");

                                // The recharge path reads unl_status but never stores it, and it
                                // leaves expiry and card type untouched.
                                final boolean finalCardStatus = userObject.getBoolean("unl_status");

                                if(finalCardStatus) {

                                    FreedomPassGamePlayHandler.setFreedomPassBalance(getContext(), userObject.getInt("card_balance"));
                                    FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getContext(), userObject.getInt("card_top_up_amount"));

                                    // recharge_amount sits at the top level of the reply, not
                                    // inside the user object.
                                    final int rechargeAmount = object.getInt("recharge_amount");

                                    // Show Card Recharging Layout
                                    showRechargingLayout(rechargeAmount);

                                    HashMap<String, Object> data = new HashMap<>();
                                    // The cumulative top-up total is sent as the event value, and
                                    // called_from is fixed to the post match page.
                                    data.put("post_recharge_cumulative", userObject.getInt("card_top_up_amount"));
                                    data.put("called_from", "post_match_page");
                                    FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "card_recharge", data);

                                }
                                break;
                            default:
                                Toast.makeText(getContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any 200 reply, including one whose JSON failed to parse, so a
                // stale order id is never kept.
                transationID = null;

            } else {
                Toast.makeText(getContext(), "Oops Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                transationID = null;
            }
        }
    };

    private boolean freedomPassPaymentSuccess = false;

    /**
     * Shared by the close icons and the main button. The main button's tag encodes the fragment's
     * stage: 0 is set in setUnlimitedGameLayout, 1 after a successful purchase, and 2 once the
     * recharge animation completes.
     */
    private View.OnClickListener passClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.close_image:
                    ((GameResultActivity)getActivity()).removeFreedomPassFragment();
                    break;
                case R.id.active_redeem_pass:

                    // The tag is unboxed from the Integer set earlier, so every path that shows
                    // this button must set a tag first.
                    final int status = (int) v.getTag();

                    if(status == 0) {
                        setActivePassDialog();

                        // Clevertap event for buy card button click
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("called_from", "post_match_page");
                        data.put("action", "purchase_interest");
                        FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "unl_card_nudge", data);

                    } else if(status == 1)
                    {
                        // Stage 1: the card is active, so a click asks the server for the free
                        // recharge.
                        requestFreeRecharge();
                    } else if(status == 2) {
                        ((GameResultActivity)getActivity()).removeFreedomPassFragment();
                        // Stage 2: the fragment is removed first, then the hosting activity
                        // closes.
                        getActivity().finish();
                    }
                    break;
                case  R.id.close_dialog_image:
                    ((GameResultActivity)getActivity()).removeFreedomPassFragment();
                    break;
            }
        }
    };

    /**
     * The activate button's tag comes from setActiveButton. A tag of 0 means the whole price is
     * covered by balance and a direct purchase is made; any other value is the rupee amount to
     * charge through Paytm.
     */
    private View.OnClickListener activeCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int tag = (int) v.getTag();

            if(tag == 0) {
                requestPurchaseFreedomPassUsingBalance();
            } else {
                requestPaytm(tag);

                // Clevertap event for pay now click
                HashMap<String, Object> data = new HashMap<>();
                data.put("called_from", "post_match_page");
                data.put("action", "purchase_pg_interest");
                FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "unl_card_nudge", data);

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the card screen and the purchase dialog, and later methods switch
        // between them by visibility.
        return inflater.inflate(R.layout.unlimited_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered only while resumed, so replies that arrive while paused are
        // not delivered here.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
    }


    private void initView(View view) {

        try {
            // Always uses the first id returned by getFreedomPassIds. On JSONException the
            // metadata stays null.
            freedomPassMetadata = FreedomPassMetadataHandler.getFreedomPassMetadata(getContext(), (String) FreedomPassMetadataHandler.getFreedomPassIds(getContext()).get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlimited Game Layout
        setUnlimitedGameLayout(view);
    }

    private void setUnlimitedGameLayout(View view) {

        unlimitedGameLayout = view.findViewById(R.id.unlimited_game_layout);
        unlimitedGameLayout.setVisibility(View.VISIBLE);

        ((ImageView)unlimitedGameLayout.findViewById(R.id.close_image)).setOnClickListener(passClickListener);

        titleText1 = view.findViewById(R.id.title_text1);
        titleText2 = view.findViewById(R.id.title_text2);

        ((TextView)unlimitedGameLayout.findViewById(R.id.card_balance_text)).setText("PRICE");

        // Kept so showAfterSuccessfullPaymentLayout can stop the colour animation and fix the
        // final colour.
        valueAnimator = GameLifeUtil.textColorAnimation(titleText2);

        TextView activeRedeemPass = view.findViewById(R.id.active_redeem_pass);
        // Tag 0 marks the not-yet-purchased stage for passClickListener.
        activeRedeemPass.setTag(0);

        activeRedeemPass.setOnClickListener(passClickListener);

        TextView descMsg = view.findViewById(R.id.desc_msg);

        descMsg.setText("*Maximum Free Recharge upto \u20B9" + freedomPassMetadata.getPassMaxAmount());

        TextView cashoutAfter = view.findViewById(R.id.cashout_after_msg);

        cashoutAfter.setText("Cashout\nafter " + freedomPassMetadata.getPassDays() + " days");

        setCardData(unlimitedGameLayout);
    }

    /**
     * Replaces the card view with the purchase dialog. Its use-balance checkbox decides the button
     * amount through setActiveButton.
     */
    private void setActivePassDialog() {

        unlimitedGameLayout.setVisibility(View.GONE);

        activePassLayout = (LinearLayout) getView().findViewById(R.id.active_pass_layout);
        activePassLayout.setVisibility(View.VISIBLE);

        ((ImageView)getView().findViewById(R.id.close_dialog_image)).setOnClickListener(passClickListener);

        // A zero balance hides the balance row, though the text below is still set.
        if(CommonUtil.getTotalBalance(getContext()) == 0) {
            getView().findViewById(R.id.current_balance_layout).setVisibility(View.GONE);
        }

        ((TextView)getView().findViewById(R.id.current_balance)).setText(TextUtils.concat("Current balance : ", CommonUtil.getRobotoSpannableString(getContext(), "\u20B9" +CommonUtil.getTotalBalance(getContext()) + "")));

        FrameLayout checkboxLayout = (FrameLayout) getView().findViewById(R.id.accept_checkbox_layout);

        final ImageView acceptCheckbox = (ImageView) getView().findViewById(R.id.accept_checkbox);

        // The checkbox layout's tag holds its state, 0 for unchecked and 1 for checked.
        // requestChecksum also sends it as use_main_balance.
        checkboxLayout.setTag(0);

        // The dialog always opens unchecked, so the button first offers the full price.
        setActiveButton((int) checkboxLayout.getTag());

        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int tag = (int) view.getTag();

                // Flips the tag and the tick image together, then recomputes the button.
                if (tag == 0) {
                    acceptCheckbox.setVisibility(View.VISIBLE);
                    view.setTag(1);
                } else {
                    acceptCheckbox.setVisibility(View.GONE);
                    view.setTag(0);
                }

                setActiveButton((int) view.getTag());
            }
        });

        setCardData(activePassLayout);
    }

    /**
     * Sets the button text and its tag from the balance and checkbox state. Example with price 50:
     * balance 80 and checked gives "ACTIVATE NOW" with tag 0, a balance-only purchase; balance 30
     * and checked gives "PAY ₹20 & ACTIVATE" with tag 20; unchecked always gives the full 50
     * whatever the balance.
     */
    private void setActiveButton(int status) {

        TextView activeButton = getView().findViewById(R.id.activate_button);

        if(CommonUtil.getTotalBalance(getContext()) >= freedomPassMetadata.getPassPrize() && status == 1) {
            activeButton.setText("ACTIVATE NOW");
            activeButton.setTag(0);
        } else if(CommonUtil.getTotalBalance(getContext()) >= freedomPassMetadata.getPassPrize() && status == 0) {
            activeButton.setText("PAY \u20B9" + freedomPassMetadata.getPassPrize() + " & ACTIVATE");
            activeButton.setTag(freedomPassMetadata.getPassPrize());
        } else if(CommonUtil.getTotalBalance(getContext()) < freedomPassMetadata.getPassPrize() && status == 1) {
            activeButton.setText("PAY \u20B9" + (freedomPassMetadata.getPassPrize() - CommonUtil.getTotalBalance(getContext())) + " & ACTIVATE");
            activeButton.setTag(freedomPassMetadata.getPassPrize() - CommonUtil.getTotalBalance(getContext()));
        } else if(CommonUtil.getTotalBalance(getContext()) < freedomPassMetadata.getPassPrize() && status == 0) {
            activeButton.setText("PAY \u20B9" + freedomPassMetadata.getPassPrize() + " & ACTIVATE");
            activeButton.setTag(freedomPassMetadata.getPassPrize());
        }

        // Reattached on every call, which is harmless since the same listener object is reused.
        activeButton.setOnClickListener(activeCardListener);
    }

    /**
     * Used for both the card view and the dialog. It shows the pass price and duration, not the
     * user's card balance.
     */
    private void setCardData(View view) {
        ((TextView)view.findViewById(R.id.user_name)).setText(TinyDB.getInstance(getContext()).getString("name"));
        TextView cardBalanceText = view.findViewById(R.id.card_balance);
        TextView cardValidityText = view.findViewById(R.id.card_validity);
        cardBalanceText.setText("\u20B9" + freedomPassMetadata.getPassPrize());
        cardValidityText.setText(freedomPassMetadata.getPassDays() + " Days");
    }

    /*
    * Recharge Processing Method Calls
    * */

    private void showAfterSuccessfullPaymentLayout() {

        // Play Sound
        GameSound.getInstance().play("achievement", false);

        // Runs after either purchase path has stored the card state. It assumes activePassLayout
        // was set by setActivePassDialog, which is always the screen the purchase starts from.
        FcmSubscriptionHandler.updateCashPlayingSubscription(getContext());

        // Activation completed card
        activePassLayout.setVisibility(View.GONE);
        unlimitedGameLayout.setVisibility(View.VISIBLE);

        ((ImageView)unlimitedGameLayout.findViewById(R.id.close_image)).setVisibility(View.GONE);
        titleText1.setText(getContext().getResources().getString(R.string.congratulations));

        // Only a running animation is cancelled, and the title colour is then set to the primary
        // colour so it is not left mid-fade.
        if(valueAnimator.isRunning()) {
            valueAnimator.cancel();
            titleText2.setTextColor(getContext().getResources().getColor(R.color.ColorPrimary));
        }

        titleText2.setText(getContext().getResources().getString(R.string.freedom_pass_active));

        // Desc text layout gone
        getView().findViewById(R.id.card_desc_layout).setVisibility(View.GONE);

        // Increased text size
        TextView descText = getView().findViewById(R.id.desc_msg);
        // The card description block is hidden, so the remaining message is enlarged to fill the
        // space.
        descText.setTextSize(16f);

        TextView cardBalanceText = unlimitedGameLayout.findViewById(R.id.card_balance);
        TextView cardValidityText = unlimitedGameLayout.findViewById(R.id.card_validity);
        TextView daysLeftTxt = unlimitedGameLayout.findViewById(R.id.days_left_msg);
        // Balance and days left come from stored card state, replacing the price and duration set
        // by setCardData.
        cardBalanceText.setText("\u20B9" + FreedomPassGamePlayHandler.getFreedomPassBalance(getContext()));
        cardValidityText.setText(String.valueOf(FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(getContext())));

        daysLeftTxt.setVisibility(View.VISIBLE);

        ((TextView)unlimitedGameLayout.findViewById(R.id.card_balance_text)).setText("BALANCE");

        // Show the cumulative recharges once they reach the metadata threshold
        if(freedomPassMetadata.getShowBalAfter() <= FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getContext())) {
            // Appears only when stored top-ups reach getShowBalAfter; for example, a threshold of
            // 100 with top-ups of 80 keeps these texts hidden.
            TextView upperText = unlimitedGameLayout.findViewById(R.id.card_total_rchrg_text);
            TextView lowerText = unlimitedGameLayout.findViewById(R.id.card_total_rchrg_amount);

            lowerText.setVisibility(View.VISIBLE);

            upperText.setText("RECHARGES\nGIVEN:");
            lowerText.setText("\u20B9" + FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getContext()));
        }

        descText.setText(TextUtils.concat("Get ", CommonUtil.getRobotoSpannableString(getContext(), "Free Recharge"), " to start\nplaying cash matches"));

        TextView activeRedeemPass = getView().findViewById(R.id.active_redeem_pass);
        activeRedeemPass.setText(getContext().getResources().getString(R.string.get_free_recharge));
        // Tag 1 makes the next click request the free recharge.
        activeRedeemPass.setTag(1);
    }

    /**
     * Hides the titles, message and button, then slides in the recharge amount. When the slide
     * ends, it counts the card figures up and starts the completion sequence.
     */
    private void showRechargingLayout(final int rechargeValue) {

        // Hide the current content
        titleText1.setVisibility(View.GONE);
        titleText2.setVisibility(View.GONE);

        getView().findViewById(R.id.desc_msg).setVisibility(View.GONE);
        getView().findViewById(R.id.active_redeem_pass).setVisibility(View.GONE);

        // Show Recharging Text
        final TextView rechargeValueText = getView().findViewById(R.id.recharge_value);
        final TextView rechargeText = getView().findViewById(R.id.recharge_text);

        ((TextView)unlimitedGameLayout.findViewById(R.id.card_balance_text)).setText("BALANCE");

        rechargeText.setVisibility(View.VISIBLE);

        rechargeValueText.setVisibility(View.VISIBLE);

        rechargeValueText.setText("\u20B9" + rechargeValue);
        GameLifeUtil.startGlowing(rechargeText);

        // GameLifeUtil sets the animation on the view; the next line relies on getAnimation
        // returning it, so this call must come first.
        GameLifeUtil.translateAnimation( rechargeValueText, 0, 0, -800, 0, 500);

        rechargeValueText.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Play Sound
                GameSound.getInstance().play("winning_sound", false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Scale animation on value text view
                GameLifeUtil.scaleAnimation(rechargeValueText, 1f, 1f, 0f, 0f, 500, 0, 0);
                final TextView cardBalanceText = getView().findViewById(R.id.card_balance);
                final TextView cardTotalRchrgText = getView().findViewById(R.id.card_total_rchrg_amount);
                // Both figures count up from 0 to the stored values, which handleContent wrote
                // just before this layout was shown.
                GameLifeUtil.pointsAnimationWithDelay(0, FreedomPassGamePlayHandler.getFreedomPassBalance(getContext()), cardBalanceText, 500, 1000);
                GameLifeUtil.pointsAnimationWithDelay(0, FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getContext()), cardTotalRchrgText, 500, 1000);

                // Started only after the slide finishes, so its 1500 ms delay is measured from
                // that point.
                showRechargeSuccessfullLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * After a 1500 ms delay, plays a one-shot burst. When the burst ends, it switches the screen
     * to its final state, where the button's tag 2 leads to leaving the activity.
     */
    private void showRechargeSuccessfullLayout() {

        final LottieAnimationView lottieAnimationView = (LottieAnimationView) getView().findViewById(R.id.lottieAnimationView);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Looked up inside the delayed task, so the fragment's view must still exist when
                // it runs.
                final TextView rechargeText = getView().findViewById(R.id.recharge_text);
                rechargeText.setText("RECHARGE COMPLETE");

                // Loads a Lottie animation asset by file name and plays it once, since looping is
                // off.
                lottieAnimationView.setAnimation("triangle_bursting_multiple.json");
                lottieAnimationView.loop(false);
                lottieAnimationView.playAnimation();
                lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Stops the glow started in showRechargingLayout before the text is
                        // hidden.
                        rechargeText.clearAnimation();

                        rechargeText.setVisibility(View.GONE);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // New layout params replace the title's existing ones and add a 50 px
                        // bottom margin below it.
                        params.setMargins(0, 0, 0, 50);
                        titleText1.setLayoutParams(params);
                        titleText1.setText("AWESOME!");
                        titleText1.setVisibility(View.VISIBLE);

                        TextView descText = getView().findViewById(R.id.desc_msg);
                        descText.setVisibility(View.VISIBLE);
                        descText.setText(getContext().getResources().getString(R.string.you_can_start_playing_cash_matches_now));

                        TextView activeRedeemPass = getView().findViewById(R.id.active_redeem_pass);
                        activeRedeemPass.setText(getContext().getResources().getString(R.string.play_now));
                        activeRedeemPass.setVisibility(View.VISIBLE);
                        // The listener is set again along with the tag, so a click goes to the
                        // stage-2 branch.
                        activeRedeemPass.setTag(2);

                        activeRedeemPass.setOnClickListener(passClickListener);

                        // Play Sound
                        GameSound.getInstance().play("achievement", false);

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
            }
            }, 1500);
    }

    /* Server call for card Activation and Free Recharge Pass */

    private void requestFreeRecharge() {

        // The dialog stays up until handleContent dismisses it when the reply arrives.
        showInDeterminateProgress("Please wait...");

        // The same identity fields are sent by all three request methods.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("username", TinyDB.getInstance(getContext()).getString("userjid"));
        data.put("password", TinyDB.getInstance(getContext()).getString("password"));
        data.put("apk_version", CommonUtil.getBuildConfig());
        data.put("udid", CommonUtil.getDeviceId(getContext()));
        data.put("platform", "android");
        // Uses the pass id stored when the card was bought, not the metadata id used for purchase.
        data.put("card_type", FreedomPassGamePlayHandler.getCurrentFreedomPassId(getContext()));

        ScoresContentHandler.getInstance().requestCall("call_name_card_recharge", data, LISTENER_KEY, REQUEST_CARD_RECHARGE_TAG);
    }

    private void requestPurchaseFreedomPassUsingBalance() {

        showInDeterminateProgress("Please wait...");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("username", TinyDB.getInstance(getContext()).getString("userjid"));
        data.put("password", TinyDB.getInstance(getContext()).getString("password"));
        data.put("apk_version", CommonUtil.getBuildConfig());
        data.put("udid", CommonUtil.getDeviceId(getContext()));
        data.put("platform", "android");
        // purchase_activity "buy" is also sent by requestChecksum.
        data.put("card_type", freedomPassMetadata.getPassId());
        data.put("purchase_activity", "buy");

        ScoresContentHandler.getInstance().requestCall("call_name_purchase_using_balance", data, LISTENER_KEY, REQUEST_PURCHASE_USING_BALANCE_TAG);
    }

    private void requestPaytm(int amount) {
        // The amount is the activate button's tag: the full price, or the price minus balance when
        // the checkbox is ticked.
        requestChecksum(amount);
    }

    private void requestChecksum(int amount) {

        showInDeterminateProgress("Requesting paytm...");

        // A non-null id from an unanswered earlier request is reused, so a repeat click keeps the
        // same order id.
        if(transationID == null) {
            transationID = new String(PAYTM_AD_IDENTIFIER);
            transationID = transationID.concat(TinyDB.getInstance(getContext()).getString("userjid") + "-" +
                    System.currentTimeMillis());
        }

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("username", TinyDB.getInstance(getContext()).getString("userjid"));
        data.put("password", TinyDB.getInstance(getContext()).getString("password"));
        data.put("apk_version", CommonUtil.getBuildConfig());
        data.put("udid", CommonUtil.getDeviceId(getContext()));
        data.put("purchase_amount", String.valueOf(amount));
        data.put("order_id", transationID);
        // Both are fixed or stored values: the claim flag is always 0, and the metadata version
        // defaults to 0 when none is stored.
        data.put("piggybank_claim", String.valueOf(0));
        data.put("metadata_version", String.valueOf(TinyDB.getInstance(getContext()).getInt("tournament_metadata_version_key", 0)));
        data.put("order_detail", freedomPassMetadata.getPassId());
        data.put("platform", "android");
        // Sends the checkbox state as "0" or "1" so the server knows whether to deduct balance as
        // well.
        data.put("use_main_balance", String.valueOf(getView().findViewById(R.id.accept_checkbox_layout).getTag()));
        data.put("purchase_activity", "buy");

        ScoresContentHandler.getInstance().requestCall("REQUEST_CHECKSUM_PAYTM", data, LISTENER_KEY, REQUEST_TAG_PAYTM_CHECKSUM);
    }

    /**
     * Builds the Paytm order from the server's checksum reply and starts the payment. The amount,
     * order id and details must match what the server signed, so they are taken from the reply
     * rather than recomputed.
     */
    private void startTransAction(int amount,  String checkSum, String callBackUrl, String orderId, String orderDetail) {

        final PaytmPGService productionService = PaytmPGService.getProductionService();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", MERCHANT_ID);
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", TinyDB.getInstance(getContext()).getString("userjid"));
        paramMap.put("INDUSTRY_TYPE_ID",INDUSTRY_TYPE_ID);
        paramMap.put("CHANNEL_ID",CHANNEL_ID);
        paramMap.put("TXN_AMOUNT", String.valueOf(amount));
        paramMap.put("WEBSITE",WEBSITE);
        paramMap.put("ORDER_DETAILS", orderDetail);
        paramMap.put("CALLBACK_URL", callBackUrl);
        paramMap.put("CHECKSUMHASH", checkSum);
        paramMap.put("REQUEST_TYPE", "DEFAULT");

        //Creating a Paytm Order
        PaytmOrder order = new PaytmOrder(paramMap);

        //Intializing the Paytm Service
        productionService.initialize(order, null);

        // start payment service call here
        productionService.startPaymentTransaction(getContext(), true, true, paytmPaymentTransactionCallback);
    }
    /*
    * Progress Dialog related operations
    * */
    private void showInDeterminateProgress(String message){

        // This ProgressBar is never shown; it only supplies an indeterminate drawable tinted with
        // the theme colour.
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);

        // Each call replaces the stored reference, so only the latest dialog can later be
        // dismissed.
        progressDialog = ProgressDialog.show(getContext(), "", message, true);

        progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
    }

    private void dismissInDeterminateProgress(){
        // Safe to call when no dialog was shown or it is already closed.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
