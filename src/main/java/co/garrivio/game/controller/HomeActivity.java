/*
 * Drives the game's home screen, which sits between two fragments, a toolbar that shows balance,
 * lives, rating and pass status, and a side drawer. Server calls go through ScoresContentHandler
 * under HOME_ACTIVITY_LISTENER_KEY, each with a tag, and contentListener sorts the replies by that
 * tag to update stored balances, metadata, referral state and nudge dialogs. Launch intents (game
 * invites, referral messages, daily rewards, surveys, reviews) are turned into dialogs when the
 * activity is created or gets a new intent. The code shares a few fields: one dialog slot, one
 * progress dialog, a day counter and the top-earner data. Views and the drawer must be built in
 * initSetup before the lifecycle callbacks that use them run.
 */
package co.garrivio.game.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.controller.RefundActivity;
import co.garrivio.common.model.JobScheduler;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.common.view.TickerView;
import co.garrivio.game.DrawerMenuHelper;
import co.garrivio.game.model.CurrencyModel;
import co.garrivio.game.model.CurrencyViewModel;
import co.garrivio.game.model.DataVersionHandler;
import co.garrivio.game.model.DigitalClock;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.MetaDataUpdaterBroadcast;
import co.garrivio.game.model.MetadataResponseListener;
import co.garrivio.game.model.MetadataUpdateInterfaceHandler;
import co.garrivio.game.model.RankUnlockHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.FreedomPassDialogUtil;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.gcm.GCMNotificationHandler;
import co.garrivio.gcm.NotificationModel;
import co.garrivio.gcm.RegistrationIntentService;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.mqtt.ChatHelper;
import co.garrivio.mqtt.ChatService;
import co.garrivio.mqtt.SystemNotificationHandler;
import co.garrivio.pollfish.PollFishViewHelper;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends CustomAppCompatActivity {
    /**
     * Key that contentListener is registered under in onResume and that every requestCall here
     * passes, so replies come back to this activity. It is also handed to the daily-reward dialog
     * so that dialog's request reports here too.
     */
    public static final String HOME_ACTIVITY_LISTENER_KEY = "home_activity_listener_key";
    /**
     * These tags travel with each request as forWhat, and contentListener picks its branch by
     * comparing against them with equals.
     */
    public static final String DAILY_REWARD_REQUEST_TAG = "daily_reward_request_tag";
    public static final String TOURNAMENT_METADATA_REQUEST_TAG = "tournament_metadata_request_tag";
    public static final String PROMO_CODE_AVAIL_TAG = "promo_code_reveal_tag";
    public static final String REDEEM_REFERRAL_REQUEST_TAG = "redeem_refferal_request_tag";
    public static final String CASH_CONVERSION_TAG = "cash_conversion_tag";
    public static final String TOP_THREE_EARNERS_TAG = "top_three_earners_tag";
    /**
     * Built in initDrawer during onCreate. onResume, updateNotificationHighlight, checkForUpdate
     * and the update dialog all call it, so they depend on initSetup having run first.
     */
    public DrawerMenuHelper drawerMenuHelper;
    public FrameLayout parent;
    /**
     * Screen height read once in onCreate and used only to size the bottom banner margin.
     */
    private int height = 0;
    /**
     * Obtained in initViews. updateCurrencyOnScreen posts a new CurrencyModel to it, and the
     * observer registered there renders the model through setBalanceAndLife, so
     * updateCurrencyOnScreen needs initViews to have run.
     */
    private CurrencyViewModel currencyViewModel;
    /**
     * Registered with MetadataUpdateInterfaceHandler in onResume and removed in onPause, so a
     * metadata-changed notice only triggers a refetch while the activity is in the foreground.
     */
    MetadataResponseListener responseListener = new MetadataResponseListener() {
        @Override
        public void notifyMetadataChanged() {
            requestTournamentMetadata();
        }
    };
    /**
     * One progress dialog shared by the metadata, cash-conversion and top-earners requests. A new
     * request replaces the reference, and any reply to this listener dismisses whichever dialog is
     * current.
     */
    private ProgressDialog metadataProgressDialog;
    /**
     * Single reply handler for all tagged requests. A JSONException stops the current branch
     * partway, so anything stored before the failing field is kept while later steps are skipped.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String forWhat, String content, int responseCode) {
            // Runs before the status and tag checks, so even a failed reply or one for another tag
            // clears the spinner and the screen does not stay blocked.
            if (metadataProgressDialog != null){
                metadataProgressDialog.dismiss();
            }
            // Replies whose HTTP code is anything other than 200 are dropped after the spinner is
            // dismissed, with no message to the user.
            if (responseCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The server's updated_data holds the absolute energy_bars count as a string,
                    // which replaces the local value instead of adding to it.
                    if (forWhat.equals(DAILY_REWARD_REQUEST_TAG)) {
                        // Closes the free-potion dialog opened by handleIntentData for the
                        // daily_reward event, which was stored in the shared dialog field.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        JSONObject dataJson = jsonObject.getJSONObject("updated_data");
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), Integer.parseInt(dataJson.getString("energy_bars")), "energy_bars");
                        // A rewarded value of 0 means no reward was granted today. The balance was
                        // still overwritten with the server value above, and the toast only tells
                        // the user why.
                        if (dataJson.getInt("rewarded") == 0) {
                            Toast.makeText(getApplicationContext(), "You have already consumed today's daily reward", Toast.LENGTH_LONG).show();
                        }
                        updateCurrencyOnScreen();
                    } else if (forWhat.equals(TOURNAMENT_METADATA_REQUEST_TAG)) {
                        // The fresh metadata is stored, and then the updater broadcast's counter
                        // is set back to 0.
                        LoginDataHandler.updateMetadata(getApplicationContext(), jsonObject);
                        MetaDataUpdaterBroadcast.updateCounter(getApplicationContext(), 0);
                        // Rebuilding the match cards touches views, so it runs on the UI thread.
                        // If the fragment has no view or setup throws, the screen falls back to
                        // the home fragment.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    singleMatchFragment.setupMatchCards(singleMatchFragment.getView());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    changeFragment(true);
                                }
                            }
                        });
                    } else if (forWhat.equals(PROMO_CODE_AVAIL_TAG)) {
                        // The body's own status field decides success here, separate from the HTTP
                        // code. The credited amount and currency type come from the locally stored
                        // invite metadata, not from this response.
                        if (jsonObject.getInt("status") == 200) {
                            VirtualCurrencyHandler.add_And_Update_respective_Currency_Units(getApplicationContext(), InviteFriendsMetadataHandler.getUnits(getApplicationContext()), InviteFriendsMetadataHandler.getType(getApplicationContext()));
                            displayRewardDialogToUser();
                            HashMap<String,Object> cleverTapMap = new HashMap();
                            cleverTapMap.put("called_from", "home_page");
                            cleverTapMap.put("mode", "coins_referral");
                            FirebaseUtil.cleverTapPushEventswithProperties(HomeActivity.this, "referral_detection", cleverTapMap);
                            updateCurrencyOnScreen();
                            // The referrer id is saved only when the key is present and not JSON
                            // null. REDEEM_REFERRAL replies use the same rule.
                            if(!jsonObject.isNull("referred_by")){
                                String jid = jsonObject.getString("referred_by");
                                TinyDB.getInstance(getApplicationContext()).putString("referred_by",jid);
                                CommonUtil.log("referrer","referred by "+jid);
                            }
                        } else {
                            String message = jsonObject.getString("info");
                        }

                    } else if (forWhat.equals(REDEEM_REFERRAL_REQUEST_TAG)) {
                        // The redeemed flag is set on any 200 reply, whatever the body says.
                        // checkForReferralRedemption therefore will not send the stored utm_term
                        // again on later launches.
                        TinyDB.getInstance(getApplicationContext()).putBoolean("refferal_code_redeemed_key", true);
                        updateNotificationHighlight();
                        if(!jsonObject.isNull("referred_by")){
                            String jid = jsonObject.getString("referred_by");
                            TinyDB.getInstance(getApplicationContext()).putString("referred_by",jid);
                            CommonUtil.log("referrer","referred by "+jid);
                        }
                    } else if (forWhat.equals(CASH_CONVERSION_TAG)) {
                        // On success the server returns absolute balances. Each one overwrites the
                        // local value, and the converted_* amounts are shown in the conversion
                        // dialog.
                        if (jsonObject.getInt("status") == 200) {
                            JSONObject conversionJson = jsonObject.getJSONObject("updated_currency");
                            int energyDrinks = conversionJson.getInt("energy_drinks");
                            int piggyBankBalance = conversionJson.getInt("piggybank_balance");
                            int winningBallance = conversionJson.getInt("winning_balance");
                            int energyBars = conversionJson.getInt("energy_bars");
                            int lives = conversionJson.getInt("lives");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),energyBars,"energy_bars");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),energyDrinks,"energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),winningBallance,"cash");
                            VirtualCurrencyHandler.setLivesBalance(getApplicationContext(),lives);
                            updateCurrencyOnScreen();
                            int converted_energy_drinks = jsonObject.getInt("converted_energy_drinks");
                            int converted_energy_bars = jsonObject.getInt("converted_energy_bars");
                            int converted_piggybank_value = jsonObject.getInt("converted_piggybank_value");
                            InAppPurchasesMetadataHandler.putPiggyBankBalance(HomeActivity.this,piggyBankBalance);
                            GameLifeUtil.coinRupeesConversionDialog(HomeActivity.this,converted_energy_drinks,converted_piggybank_value);
                            TinyDB.getInstance(getApplicationContext()).putBoolean("bars_to_cash_converted", true);

                            HashMap<String,Object> cleverTapMap = new HashMap();
                            cleverTapMap.put("coins_converted", converted_energy_bars);
                            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "coins_to_cash_conversion", cleverTapMap);
                            GameSound.getInstance().play("level_up",false);
                        } else {
                            // A non-200 body status also sets the flag, so onCreate does not ask
                            // for conversion again. The request is attempted at most until one
                            // reply parses this far.
                            TinyDB.getInstance(getApplicationContext()).putBoolean("bars_to_cash_converted", true);
                        }
                        // Frees the result sounds that requestCashConversion loaded, whatever the
                        // body status. It is skipped if parsing threw earlier in this branch.
                        GameSound.getInstance().unloadSoundForGameResult();
                    } else if (forWhat.equals(TOP_THREE_EARNERS_TAG)) {
                        // dataArray must be set before the nudge dialog is built, because
                        // showNudgeUser_DialyWon_Dialog reads the field to fill its adapter.
                        // dayDifference was computed in nudgeUserDialog during onCreate.
                        if (jsonObject.getInt("status") == 200) {
                            dataArray = jsonObject.getJSONArray("data");
                            Log.d("TAG", ""+dataArray);
                            // The daily window is 1 to 6 days since first_access. After the nudge
                            // is shown, the one-day amount is zeroed so the same winnings are not
                            // shown again.
                            if(dayDifference >= 1 && dayDifference <= 6){
                                Log.d("TAG", ""+dayDifference);
                                int winAmount = TinyDB.getInstance(getApplicationContext()).getInt("one_day_win_amount",0);
                                HashMap<String,Object> cleverTapMap = new HashMap();
                                cleverTapMap.put("status", "displayed");
                                cleverTapMap.put("value", "daily");
                                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "combined_earnings_nudge", cleverTapMap);
                                showNudgeUser_DialyWon_Dialog("Yesterday, you could have won",winAmount);
                                TinyDB.getInstance(getApplicationContext()).putInt("one_day_win_amount",0);
                            }else if (dayDifference == 7){
                                long firstAccess = Calendar.getInstance().getTimeInMillis();
                                Log.d("TAG", ""+dayDifference);
                                int winAmount = TinyDB.getInstance(getApplicationContext()).getInt("total_win_amount",0);
                                showNudgeUser_DialyWon_Dialog("Last Week, you could have won",winAmount);
                                TinyDB.getInstance(getApplicationContext()).putLong("first_access" ,firstAccess);
                                TinyDB.getInstance(getApplicationContext()).putInt("total_win_amount",0);
                                TinyDB.getInstance(getApplicationContext()).putInt("one_day_win_amount",0);
                                HashMap<String,Object> cleverTapMap = new HashMap();
                                cleverTapMap.put("status", "displayed");
                                cleverTapMap.put("value", "weekly");
                                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "combined_earnings_nudge", cleverTapMap);
                            }
                        }else if (metadataProgressDialog != null){
                            metadataProgressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Set on the first connection-replaced callback, so only one blocking dialog appears for each
     * activity instance.
     */
    private boolean isConnectionReplaced = false;
    private SportsUnityDBHelper sportsUnityDBHelper;
    /**
     * True while the home fragment is shown. Only changeFragment sets it, and clickEvent_Back
     * reads it to decide between going back to home and finishing.
     */
    private boolean isHomeFragment = false;
    private HomeButtonFragment homeFragment = null;
    private SingleMatchFragment singleMatchFragment = null;
    /**
     * Used as the request code in startRefundActivity and matched in onActivityResult.
     */
    public static final int REFUND_RESULT_CODE = 101;
    private JSONArray dataArray = null;
    private ViewPager viewPager;
    /**
     * Shared slot for the most recently opened dialog (free potion, freedom pass, earnings nudge).
     * Click handlers close whatever it holds, and opening another dialog overwrites the reference.
     */
    private Dialog dialog;
    /**
     * Builds an invite intent whose EVENT value "GI" makes handleIntentData show the challenge
     * dialog. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeActivity in the
     * task.
     */
    public static Intent getIntentFor_GameInvite(Context context,String roomKey,String name,String id){
        Intent intent = new Intent(context,HomeActivity.class);
        intent.putExtra("ROOM_NAME",roomKey);
        intent.putExtra("player_name", name);
        intent.putExtra("ID",id);
        intent.putExtra("EVENT","GI");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    /**
     * Routes toolbar and freedom-pass dialog clicks to handleClickEvents by view id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickEvents(v);
        }
    };
    /**
     * Snapshots of DataVersionHandler's versions taken in onPause. onResume and
     * setNavigationProfile refresh only when the cloud version has grown since then. Starting at 0
     * means any positive version triggers a refresh on the first resume.
     */
    private int currentCurrencyVersion = 0;
    private int currentProfileVersion = 0;
    /**
     * Days since first_access, set only in nudgeUserDialog. It chooses between the daily and
     * weekly nudge in both the reply handler and the nudge dialog's analytics.
     */
    private int dayDifference=0;
    /**
     * Set once showUpdateDialog runs, so onResume stops re-checking for updates in this instance.
     */
    private boolean isUpdateDisplayed =false;

    /**
     * Shows the referral reward in rupees, using the unit count from InviteFriendsMetadataHandler,
     * the same count credited in the PROMO_CODE branch.
     */
    private void displayRewardDialogToUser() {
        final Dialog rewardDialog = FriendsTournamentDialogs.showAlertDialog(this, R.layout.reward_dialog);
        GameSound.getInstance().play("achievement", false);
        TextView earnedValueText = (TextView) rewardDialog.findViewById(R.id.earned_value);
        earnedValueText.setText("\u20B9 " + String.valueOf(InviteFriendsMetadataHandler.getUnits(getApplicationContext())));
        TextView awesomeText = (TextView) rewardDialog.findViewById(R.id.awsome);
        awesomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardDialog.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. initSetup then builds the drawer,
        // view model and fragments that later steps use.
        setContentView(R.layout.activity_home);
        GameSound.getInstance().init(HomeActivity.this);
        height = CommonUtil.getScreenHeight(this);
        FrameLayout bannerLayout = findViewById(R.id.bottom_bar);
        RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        // The margin is 5% of screen height divided by 1.5. For a 1920 px screen: 1920 - 1824 =
        // 96, and 96 / 1.5 = 64 px.
        bannerLayoutParams.bottomMargin = (int) ((height - (height * 0.95f)) / 1.5f);

        // Writes the same literal 41 that checkForUpdate compares against the stored update JSON.
        TinyDB.getInstance(this).putInt("build_version", 41);
        MetaDataUpdaterBroadcast.scheduleAlarmManager_ForUpdatingMetadata(getApplicationContext());
        initSetup();
        // getIntentData and handleIntentData both read the launching intent. Later intents reach
        // only handleIntentData through onNewIntent.
        getIntentData();

        handleIntentData(getIntent());
        checkForPendingNotifications();
        checkForReferralRedemption();
        subscribeToFCMTopic();
        checkForReviewNudge();
        startLifeCountDown();
        GameSound.getInstance().loadSoundForUniversalButton(getApplicationContext());
        GameSound.getInstance().startMediaSound(getApplicationContext(),true);

        // Conversion is requested only when some energy_bars remain and no earlier CASH_CONVERSION
        // reply has set the flag.
        int barsToBeConverted = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "energy_bars");
        boolean isConversionDone = TinyDB.getInstance(getApplicationContext()).getBoolean("bars_to_cash_converted",false);
        if (barsToBeConverted > 0 && !isConversionDone){
            requestCashConversion();
        }
    }

    /**
     * Fills the hours, minutes and seconds views from the stored life_validity. If it has not
     * passed, a DigitalClock is created with those values; otherwise zeros and "time over" are
     * shown.
     */
    private void startLifeCountDown() {

        TextView hourstext = (TextView) findViewById(R.id.hours);
        TextView miniText = (TextView) findViewById(R.id.minutes);
        TextView secondText = (TextView) findViewById(R.id.seconds);
        TextView timeText = (TextView) findViewById(R.id.life_count);
        TextView timerText = (TextView) findViewById(R.id.timer);

        long EXPIRED_TIME = TinyDB.getInstance(this).getLong("life_validity", 0);
        // life_validity is multiplied by 1000 before it is compared with currentTimeMillis, so it
        // is treated as seconds. A missing key gives 0, a negative countdown and the "time over"
        // branch.
        long COUNTDOWN_TIME = (EXPIRED_TIME * 1000) - System.currentTimeMillis();
        if (COUNTDOWN_TIME > 0) {

            // Example: 3,725,000 ms left gives 3725 s, which is 5 seconds, 62 % 60 = 2 minutes and
            // 1 hour. Hours are not wrapped, so 30 hours left shows as 30.
            long seconds = (COUNTDOWN_TIME / 1000) % 60;
            long minutes = (COUNTDOWN_TIME / (1000 * 60)) % 60;
            long hours = (COUNTDOWN_TIME / (1000 * 60 * 60));
            // The clock gets the split values and the views. The local reference is not kept after
            // this method returns.
            DigitalClock demo = new DigitalClock(hourstext, miniText, secondText, timerText, (int) hours, (int) minutes, (int) seconds, timeText, this);

        }else {
            hourstext.setText("00");
            miniText.setText("00");
            secondText.setText("00");
            timerText.setText("time over");
        }

    }

    /**
     * Reads the review extras only from the intent that created the activity. onNewIntent does not
     * call setIntent, so later intents are never checked here.
     */
    private void checkForReviewNudge() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("review",false)){
            String phoneNumber = intent.getStringExtra("PHONE_NUMBER");
            FriendsTournamentDialogs.showReviewDialog(this,intent.getStringExtra("money"),phoneNumber);

        }
    }

    private void subscribeToFCMTopic() {
        FcmSubscriptionHandler.fixMXBug(getApplicationContext());
        FcmSubscriptionHandler.subscribeToFreeTopic(getApplicationContext());
        FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
    }

    /**
     * Redeems the stored utm_term referral code once. The request goes out only while the code is
     * non-empty and the redeemed flag, set by the REDEEM_REFERRAL reply, is still false.
     */
    private void checkForReferralRedemption() {
        if (!TextUtils.isEmpty(TinyDB.getInstance(getApplicationContext()).getString("utm_term")) && !TinyDB.getInstance(getApplicationContext()).getBoolean("refferal_code_redeemed_key", false)) {
            requestRedeemCode(TinyDB.getInstance(getApplicationContext()).getString("utm_term"));
        }
    }

    /**
     * Sends the stored login credentials with the device id and build config. The reply arrives in
     * contentListener under REDEEM_REFERRAL_REQUEST_TAG.
     */
    private void requestRedeemCode(String referralCode) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        paramsMap.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        paramsMap.put("apk_version", CommonUtil.getBuildConfig());
        paramsMap.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        paramsMap.put("referral_code", referralCode);
        ScoresContentHandler.getInstance().requestCall("SUBMIT_REDEEM_CODE", paramsMap, HOME_ACTIVITY_LISTENER_KEY, REDEEM_REFERRAL_REQUEST_TAG);
    }

    /**
     * Replays stored notifications. The table is cleared after the list has been read into memory
     * and before replay, so each stored entry is handed on once.
     */
    private void checkForPendingNotifications() {
        ArrayList<NotificationModel> pendingNotificationsList = SportsUnityDBHelper.getInstance(getApplicationContext()).getAllPendingNotifications();
        if (pendingNotificationsList.size() > 0) {
            SportsUnityDBHelper.getInstance(getApplicationContext()).clearNotificationTable();
            for (int i = 0; i < pendingNotificationsList.size(); i++) {
                NotificationModel model = pendingNotificationsList.get(i);
                // Entries typed "gcm_message" go back to the push notification handler. Any other
                // type is rebuilt as an MQTT message on its saved topic and passed to ChatHelper.
                if (model.getNotificationType().equals("gcm_message")) {
                    GCMNotificationHandler.getInstance(getApplicationContext()).sendNotification( model.getNotificationData());
                } else {
                    MqttMessage message = new MqttMessage(model.getNotificationData().getBytes());
                    ChatHelper.getInstance().messageArrived(getApplicationContext(), model.getMqttTopic(), message);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentData(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        GameSound gameSound = GameSound.getInstance();
        gameSound.setShouldPause(true);
        gameSound.loadSoundForUniversalButton(getApplicationContext());
        if(!gameSound.isHomeLoaded()){
            gameSound.loadMediaSoundForHome(HomeActivity.this);
            gameSound.startMediaSound(getApplicationContext(),true);
        }
        // The reply listener is registered on every resume and removed in onStop. Requests started
        // in onCreate are answered once this registration exists.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, HOME_ACTIVITY_LISTENER_KEY);
        setNavigationProfile();

        // Metadata is refetched on resume when MetaDataUpdaterBroadcast says it is due. The fetch
        // shows a blocking progress dialog until the reply or onPause.
        if (MetaDataUpdaterBroadcast.shouldUpdateMetadata(getApplicationContext())) {
            requestTournamentMetadata();
        }

        int currenyVersionAtCloud = DataVersionHandler.getInstance().getVirtualCurrencyVersion();
        // The toolbar and drawer balance are refreshed only if the currency version moved past the
        // snapshot taken in the last onPause.
        if (currentCurrencyVersion < currenyVersionAtCloud) {
            updateCurrencyOnScreen();
            drawerMenuHelper.updateBalance();
        }
        updateNotificationHighlight();
        MetadataUpdateInterfaceHandler.getInstance().addResponseListener(responseListener);

        // Re-checks the stored update info on each resume until an update dialog has been shown in
        // this instance.
        if(!isUpdateDisplayed) {
            checkForUpdate();
        }
        setToolBarData();

        // The ticker is enabled whenever any ticker_data entry exists, whatever its value.
        if (TinyDB.getInstance(getApplicationContext()).contains("ticker_data")) {
            drawerMenuHelper.enableTickerView(true);
        } else {
            drawerMenuHelper.enableTickerView(false);
        }
        checkForFreedomPassExpiry();
    }

    /**
     * Opens the extend screen when an unlimited pass is active and its validity is over. Because
     * onResume calls it, the screen reappears on every return until the pass state changes.
     */
    private void checkForFreedomPassExpiry() {
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext())) {
            if (FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(getApplicationContext()))
            FreedomPassExtendActivity.startActivity(HomeActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Snapshots taken here are what onResume and setNavigationProfile compare against to
        // detect changes made while the activity was in the background.
        currentCurrencyVersion = DataVersionHandler.getInstance().getVirtualCurrencyVersion();
        currentProfileVersion = DataVersionHandler.getInstance().getProfileVersion();
        MetadataUpdateInterfaceHandler.getInstance().removeListener(responseListener);
        // A visible spinner is closed on pause. The reply listener stays registered until onStop,
        // so a reply arriving in between is still handled.
        if (metadataProgressDialog != null && metadataProgressDialog.isShowing()){
            metadataProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes the listener registered under HOME_ACTIVITY_LISTENER_KEY in onResume.
        ScoresContentHandler.getInstance().removeResponseListener(HOME_ACTIVITY_LISTENER_KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        clickEvent_Back();
    }

    @Override
    public void onConnectionReplaced(Exception e) {
        super.onConnectionReplaced(e);
        if (!isConnectionReplaced) {
            isConnectionReplaced = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConnectionReplacedDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the refund screen returns RESULT_OK, the drawer is closed and the single-match
        // fragment is shown.
        if (requestCode == REFUND_RESULT_CODE && resultCode == RESULT_OK) {
            drawerMenuHelper.closeDrawer();
            changeFragment(false);
        }
    }

    /**
     * Turns the intent's EVENT extra into a dialog: a challenge for "GI", a referral message for
     * "referral", or the free-potion dialog for "daily_reward". Other values do nothing.
     */
    private void handleIntentData(Intent intent) {
        String event = intent.getStringExtra("EVENT");
        // "GI" is matched case-insensitively. A missing EVENT extra matches no branch.
        if ("GI".equalsIgnoreCase(event)) {
            String roomKey = intent.getStringExtra("ROOM_NAME");
            String player_name = intent.getStringExtra("player_name");

            String opponentId = intent.getStringExtra("ID");
            showGameChallengeDialog(opponentId,roomKey,player_name);
        } else if ("referral".equals(event)) {
            try {
                // messageObject must hold message_type and a message object. Types other than the
                // two referral constants are ignored, and parse errors are only printed.
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("messageObject"));
                int messageType = jsonObject.getInt("message_type");
                JSONObject dataObject = jsonObject.getJSONObject("message");
                switch (messageType) {
                    case SystemNotificationHandler.MESSAGE_TYPE_REFERRER_JOINED:
                        showRefferrerJoinedDialog(dataObject);
                        break;
                    case SystemNotificationHandler.MESSAGE_TYPE_REFERRER_COMPLETE:
                        showReferrerCompleteDialog(dataObject);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("daily_reward".equals(event)) {
            // Saved in the shared dialog field so the DAILY_REWARD reply can dismiss it.
            dialog = FriendsTournamentDialogs.renderFreePotionDialog(this, HOME_ACTIVITY_LISTENER_KEY, DAILY_REWARD_REQUEST_TAG);
        }
    }

    /**
     * Dispatches clicks from itemClickListener. close_image and freedom_pass_play_now act on
     * whichever dialog the shared field holds.
     */
    private void handleClickEvents(View view) {
        switch (view.getId()) {
            case R.id.energy_drink_layout:
                clickEvent_EnergyDrink();
                break;
            case R.id.close_image:
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                break;
            case R.id.freedom_pass_layout:
                clickEvent_FreedomPass();
                break;

            case R.id.freedom_pass_play_now:
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                // Play now closes the pass dialog and switches to the single-match fragment.
                changeFragment(false);
                break;

        }
    }

    private void clickEvent_EnergyDrink() {
        GameSound.getInstance().setShouldPause(false);
        YourAccountActivity.startActivity(this);
    }

    private void clickEvent_FreedomPass() {
        GameSound.getInstance().setShouldPause(true);
        dialog = FreedomPassDialogUtil.showActivePassDialog(
                HomeActivity.this, itemClickListener, false
        );
    }

    /**
     * Back closes the drawer first, then returns from the single-match fragment to home, and
     * finishes only when home is already shown.
     */
    private void clickEvent_Back() {
        // Send a finish message to the other opened activities
        Intent mockFinishIntent = new Intent("finish");
        // The broadcast goes out on every back press, even when the press only closes the drawer.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mockFinishIntent);

        if (drawerMenuHelper.isOpened()) {
            drawerMenuHelper.closeDrawer();
        } else if (!isHomeFragment) {
            changeFragment(true);
        } else {
            finish();
        }
    }

    /**
     * Order matters: initViews creates the drawer helper and view model before checkForUpdate and
     * nudgeUserDialog, which may use them. Pending jobs and chat service start before any dialogs.
     */
    private void initSetup() {
        sportsUnityDBHelper = SportsUnityDBHelper.getInstance(this);
        sportsUnityDBHelper.addDummyMessageIfNotExist();
        sportsUnityDBHelper.addDummyContactIfNotExist();
        ChatService.startService(this);
        initViews();
        JobScheduler.getInstance().processPendingJobs(this);
        if (!TinyDB.getInstance(getApplicationContext()).getBoolean("token_sent_to_server", false)) {
            Intent i = new Intent(HomeActivity.this, RegistrationIntentService.class);
            startService(i);
        }
        startService(new Intent(HomeActivity.this, RegistrationIntentService.class));
        checkForUpdate();
        nudgeUserDialog();
    }

    /**
     * Works out how many days have passed since first_access and, on the first call of a new day,
     * asks for top-earner data to show a daily or weekly earnings nudge. Users qualify when
     * total_runs reaches the first multiplayer match's unlock level, cash_match_played is true (an
     * absent key counts as true), and cash_paying_user is false.
     */
    private void nudgeUserDialog() {
        // check for the user unlock level
        TournamentMetadata tournamentMetadata = TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getMultiPlayerMatches(getApplicationContext()).get(0));
        int totalRuns = TinyDB.getInstance(getApplicationContext()).getInt("total_runs", 0);
        //check if user played a cash match and is not a paying user
        if (totalRuns >= tournamentMetadata.getUnlockLevel() && TinyDB.getInstance(getApplicationContext()).getBoolean("cash_match_played", true) && !TinyDB.getInstance(getApplicationContext()).getBoolean("cash_paying_user", false)) {
            Calendar c = Calendar.getInstance();
            long timeInMilliseconds = c.getTimeInMillis();
            long firstAccessMilliSeconds = TinyDB.getInstance(getApplicationContext()).getLong("first_access", 0);
            if(firstAccessMilliSeconds == 0){
                TinyDB.getInstance(getApplicationContext()).putLong("first_access" , timeInMilliseconds);
            }
            Calendar first_access = Calendar.getInstance();
            first_access.setTimeInMillis(firstAccessMilliSeconds);
            // last_access defaults to now. On a first run, the day-of-year check below finds the
            // same day and only stores last_access.
            long lastAccessMilliSeconds = TinyDB.getInstance(getApplicationContext()).getLong("last_access" , timeInMilliseconds);
            Calendar last_access = Calendar.getInstance();
            last_access.setTimeInMillis(lastAccessMilliSeconds);
            // Only day-of-year is compared, so calls on the same day skip the whole computation
            // and just refresh last_access.
            if (c.get(Calendar.DAY_OF_YEAR)!=last_access.get(Calendar.DAY_OF_YEAR)) {
                TinyDB.getInstance(getApplicationContext()).putLong("last_access" , timeInMilliseconds);
                dayDifference=0;
                Log.d("TAG" , "difference");

                if(first_access.get(Calendar.YEAR) == c.get(Calendar.YEAR)){
                    // Within one year the gap is the day-of-year difference. For example, first
                    // access on day 100 and today on day 105 gives 5, which falls in the daily
                    // branch.
                    dayDifference= c.get(Calendar.DAY_OF_YEAR) - first_access.get(Calendar.DAY_OF_YEAR);
                    Log.d("TAG" ,"same year");
                }else{
                    int totaldaysILastYear;
                    if(first_access.get(Calendar.YEAR) % 4 == 0){
                        totaldaysILastYear = 366;
                    }else{
                        totaldaysILastYear = 365;
                    }
                    // Across a year boundary the gap is the days left in the first year plus
                    // today's day-of-year. For example, day 364 of a 365-day year to day 2 gives 1
                    // + 2 = 3. Any year divisible by 4 counts as 366 days.
                    dayDifference= totaldaysILastYear - first_access.get(Calendar.DAY_OF_YEAR);
                    Log.d("TAG" , "first"+totaldaysILastYear);
                    Log.d("TAG" , "first"+last_access.get(Calendar.YEAR));
                    Log.d("TAG" , "first"+first_access.get(Calendar.DAY_OF_YEAR));
                    Log.d("TAG" , "first"+dayDifference);
                    dayDifference += c.get(Calendar.DAY_OF_YEAR);
                    Log.d("TAG" , "second"+dayDifference);
                    Log.d("TAG" ," not same year");
                }

                // 1 to 6 days asks for the daily nudge, and exactly 7 asks for the weekly one.
                // Either request is sent only when the matching stored win amount exceeds 10.
                if(dayDifference >= 1 && dayDifference <= 6){
                    Log.d("TAG", ""+dayDifference);
                    // Daily Recent Winning Statistics
                    if(TinyDB.getInstance(getApplicationContext()).getInt("one_day_win_amount",0) > 10) {
                        requestTopThreeEarners();
                    }
                }else if (dayDifference == 7){
                    //getTop 3 Weekly Earner
                    if(TinyDB.getInstance(getApplicationContext()).getInt("total_win_amount",0) > 10) {
                        requestTopThreeEarners();
                    }
                }else {
                    Log.d("TAG", ""+dayDifference);
                    // Any other gap restarts the tracking window from now and clears both win
                    // totals.
                    TinyDB.getInstance(getApplicationContext()).putLong("first_access" , timeInMilliseconds);
                    TinyDB.getInstance(getApplicationContext()).putInt("total_win_amount",0);
                    TinyDB.getInstance(getApplicationContext()).putInt("one_day_win_amount",0);
                }

            }else{
                TinyDB.getInstance(getApplicationContext()).putLong("last_access" , timeInMilliseconds);
            }

        }
    }

    /**
     * Reads cash, energy drinks and lives from their handlers and posts them as one CurrencyModel.
     * The LiveData observer set up in initViews redraws the toolbar from it.
     */
    public void updateCurrencyOnScreen(){
        int cashBalance = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(),"cash");
        int energyDrinks = TournamentHandler.getEnergyDrink(getApplicationContext());
        int lives = VirtualCurrencyHandler.getLivesBalance(getApplicationContext());
        CurrencyModel model = new CurrencyModel(energyDrinks,cashBalance,lives);
        currencyViewModel.setCurrencyModel(model);
    }

    /**
     * While no unlimited pass is active, the rupee text shows winning plus deposited balance (for
     * example 50 + 20 gives "₹ 70") and lives padded to two digits (3 shows "03"). With a pass
     * active, only the pass views are refreshed.
     */
    private void setBalanceAndLife(CurrencyModel currencyModel) {

        if (!FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext())) {
            int cashBalance = currencyModel.getWinningBalance();
            int energyDrinks = currencyModel.getDepositedBalance();
            int lives = currencyModel.getLifeBalance();
            TextView energyDrinkText = (TextView) findViewById(R.id.energy_drink_text);
            TextView tvLife = (TextView) findViewById(R.id.life_count);
            energyDrinkText.setText("\u20B9 " + String.valueOf(cashBalance + energyDrinks));
            tvLife.setText(String.format("%02d", lives));
        } else {
            setFreedomPassData();
        }
    }

    private void initViews() {
        initDrawer();
        setToolBarData();


        // The observer is tied to this activity's lifecycle, so setBalanceAndLife runs only while
        // the activity is started.
        currencyViewModel = ViewModelProviders.of(this).get(CurrencyViewModel.class);
        currencyViewModel.getCurrencyModel().observe(HomeActivity.this,new Observer<CurrencyModel>() {
            @Override
            public void onChanged(@Nullable CurrencyModel currencyModel) {
                setBalanceAndLife(currencyModel);

            }
        });

        homeFragment = new HomeButtonFragment();
        singleMatchFragment = new SingleMatchFragment();
        // Both fragments are added once in separate transactions and are then only hidden or
        // shown, so each keeps its state across switches. changeFragment(true) then hides the
        // match fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.middle_layout, homeFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.outer_layout, singleMatchFragment).commit();
        changeFragment(true);
    }

    /**
     * Fills the toolbar straight from stored values: the combined balance, unpadded lives, avatar,
     * rating badge and pass info. It also attaches the toolbar click listeners.
     */
    private void setToolBarData() {
        LinearLayout energyDrinkLayout = (LinearLayout) findViewById(R.id.energy_drink_layout);
        // Shows the same sum as setBalanceAndLife, read directly from the handlers instead of a
        // CurrencyModel.
        int energyDrinks = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash") + TournamentHandler.getEnergyDrink(getApplicationContext());
        TextView energyDrinkText = (TextView) findViewById(R.id.energy_drink_text);
        energyDrinkText.setText("\u20B9 " + String.valueOf(energyDrinks));
        energyDrinkLayout.setOnClickListener(itemClickListener);

        int lifeText = VirtualCurrencyHandler.getLivesBalance(getApplicationContext());
        TextView life_count = (TextView) findViewById(R.id.life_count);
        life_count.setText(String.valueOf(lifeText));
        LinearLayout tournamentLifeLayout = (LinearLayout) findViewById(R.id.tournament_life_layout);
        tournamentLifeLayout.setOnClickListener(onClickListener);

        FrameLayout profileLayout = (FrameLayout) findViewById(R.id.profile_layout);
        profileLayout.setOnClickListener(profileClickListener);

        CircleImageView imageView = (CircleImageView) findViewById(R.id.own_image);
        String avatarUrl = TinyDB.getInstance(getApplicationContext()).getString("image_url");
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide
                    .with(getApplicationContext())
                    .load(avatarUrl)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user)
                    .into(imageView);
        }

        TextView qRatingText = (TextView) findViewById(R.id.q_rating);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ImageView levelBadgeImageView = (ImageView) findViewById(R.id.level_badges);

        TextView titleText = (TextView) findViewById(R.id.title_text);

        LinearLayout qRatingLayout = (LinearLayout) findViewById(R.id.q_rating_layout);
        ImageView infoImageView = (ImageView) findViewById(R.id.q_rating_info_image);
        qRatingLayout.setOnClickListener(infoClickListener);


        String eloRating = TinyDB.getInstance(getApplicationContext()).getString("elo_rating");
        int currentQRating = 0;
        int currentLowerRating = 0;
        int maxUpRating = 0;
        String badgeName = null;
        int badgeId = 0;
        // Missing or unparsable elo_rating leaves every value at 0 and the badge name null.
        if (!TextUtils.isEmpty(eloRating)) {
            try {
                JSONObject jsonObject = new JSONObject(eloRating);
                currentQRating = jsonObject.getInt("q_rating");
                JSONObject badgeObject = jsonObject.getJSONObject("badge");
                maxUpRating = badgeObject.getInt("upper");
                currentLowerRating = badgeObject.getInt("lower");
                badgeName = badgeObject.getString("name");
                badgeId = badgeObject.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Progress is measured within the current badge band. With q_rating 1350, lower 1200 and
        // upper 1500, the bar max is 300 and progress is 150.
        int maxRating = maxUpRating - currentLowerRating;
        currentQRating = currentQRating - currentLowerRating;

        TournamentMetadata tournamentMetadata = TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getMultiPlayerMatches(getApplicationContext()).get(0));
        int totalRuns = TinyDB.getInstance(getApplicationContext()).getInt("total_runs", 0);
        boolean isRankLocked = tournamentMetadata.isLocked();
        // The balance layout is hidden only when the first multiplayer tournament is marked locked
        // and total_runs is still below its unlock level.
        if (isRankLocked) {
            isRankLocked = totalRuns < tournamentMetadata.getUnlockLevel();
        }
        if (isRankLocked) {
            energyDrinkLayout.setVisibility(View.GONE);
        } else {
            energyDrinkLayout.setVisibility(View.VISIBLE);
        }

        if (RankUnlockHandler.isRankUnlocked(getApplicationContext())) {
            levelBadgeImageView.setImageResource(CommonUtil.getQbadge(badgeId));
            qRatingText.setText(String.valueOf(currentQRating));
            titleText.setText(badgeName);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(maxRating);
            progressBar.setProgress(currentQRating);
        } else {
            // Locked state: a lock badge and placeholder text are shown, and the rating info click
            // moves from the hidden info image to the separate q_rating_info icon.
            levelBadgeImageView.setImageResource(R.drawable.ic_lock_badge);
            qRatingText.setText("- - - -");
            titleText.setText("RATING IS LOCKED");
            progressBar.setVisibility(View.INVISIBLE);
            infoImageView.setVisibility(View.GONE);
            ImageView infoIcon = (ImageView) findViewById(R.id.q_rating_info);
            infoIcon.setVisibility(View.VISIBLE);
            infoIcon.setOnClickListener(infoClickListener);
        }
        // Runs last so that pass visibility overrides the rating layout visibility set above.
        setFreedomPassData();
    }

    /**
     * Handles clicks in the earnings nudge dialog, which stores itself in the shared dialog field.
     * Add money opens the purchase screen and logs the click as daily or weekly using the same
     * dayDifference ranges as the reply handler.
     */
    private View.OnClickListener nudgeDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.close_image:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.add_money_to_play:
                    BuyEarnActivity.startActivity(HomeActivity.this,true);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(dayDifference >= 1 && dayDifference <= 6){
                        HashMap<String,Object> cleverTapMap = new HashMap();
                        cleverTapMap.put("status", "add_money_click");
                        cleverTapMap.put("value", "daily");
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "combined_earnings_nudge", cleverTapMap);
                    }else if (dayDifference == 7){
                        HashMap<String,Object> cleverTapMap = new HashMap();
                        cleverTapMap.put("status", "add_money_click");
                        cleverTapMap.put("value", "weekly");
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "combined_earnings_nudge", cleverTapMap);
                    }

                    break;
            }
        }
    };

    /**
     * With an unlimited pass active, shows its rupee balance and either the days left or
     * "expired", and hides the rating layout. Otherwise the pass layout is hidden and rating
     * shown.
     */
    public void setFreedomPassData() {

        LinearLayout freedomPassLayout = (LinearLayout) findViewById(R.id.freedom_pass_layout);
        LinearLayout qRatingLayout = (LinearLayout) findViewById(R.id.q_rating_layout);
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext())) {
            freedomPassLayout.setVisibility(View.VISIBLE);
            freedomPassLayout.setOnClickListener(itemClickListener);
            TextView freedomPassText = (TextView) findViewById(R.id.freedom_pass_balance);
            freedomPassText.setText("\u20B9" + FreedomPassGamePlayHandler.getFreedomPassBalance(getApplicationContext()));
            TextView freedomPassDays = (TextView) findViewById(R.id.freedom_pass_days);
            if (!FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(getApplicationContext())) {
                freedomPassDays.setText(FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(getApplicationContext()) + " days Left");
            } else {
                freedomPassDays.setText("expired");
            }
            qRatingLayout.setVisibility(View.GONE);
        } else {
            freedomPassLayout.setVisibility(View.GONE);
            qRatingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between the two fragments with direction-matched slide animations and hides the
     * background line on the match screen. isHomeFragment changes right away, while the
     * transaction commits asynchronously.
     */
    public void changeFragment(boolean isHome) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ImageView bgLine = (ImageView) findViewById(R.id.bg_line);
        if (isHome) {
            isHomeFragment = true;
            transaction.setCustomAnimations(R.anim.frag_in_left, R.anim.frag_out_right);
            transaction.hide(singleMatchFragment);
            transaction.show(homeFragment);
            bgLine.setVisibility(View.VISIBLE);
        } else {
            isHomeFragment = false;
            transaction.setCustomAnimations(R.anim.frag_in_right, R.anim.frag_out_left);
            transaction.hide(homeFragment);
            transaction.show(singleMatchFragment);
            bgLine.setVisibility(View.GONE);
        }
        transaction.commit();

        // Every switch, in either direction, clears stake_selection_from_nudge.
        TinyDB.getInstance(getApplicationContext()).putBoolean("stake_selection_from_nudge", false);
    }

    /**
     * Drawer badges come from stored flags. The request count shows only when
     * lives_notification_delay is set and the count is positive. The drawer dot shows for that
     * flag or for an available update, and the update indicator resets only when neither applies.
     */
    private void updateNotificationHighlight() {

        int requestCount = 0;
        boolean requestRefferalFlag = TinyDB.getInstance(getApplicationContext()).getBoolean("lives_notification_delay", false);
        if (requestRefferalFlag) {
            requestCount = TinyDB.getInstance(getApplicationContext()).getInt("lives_notification_count", 0);
        }
        if (requestCount > 0) {
            drawerMenuHelper.setPendingRequestCount(requestCount);
        } else {
            drawerMenuHelper.hideRequestCountFrame();
        }
        if (TinyDB.getInstance(getApplicationContext()).getBoolean("lives_notification_delay", false)) {
            drawerMenuHelper.toggleDrawerNotification(View.VISIBLE);
        } else {
            drawerMenuHelper.toggleDrawerNotification(View.INVISIBLE);
        }
        if (TinyDB.getInstance(getApplicationContext()).getBoolean("update_available_tag", false)) {
            drawerMenuHelper.toggleDrawerNotification(View.VISIBLE);
            drawerMenuHelper.updateAppUpdateIndicator();
        } else {
            if (!TinyDB.getInstance(getApplicationContext()).getBoolean("lives_notification_delay", false)) {
                drawerMenuHelper.resetAppUpdateIndicator();
            }
        }

        // The refund indicator tracks whether any multiplayer refund entries exist in the local
        // game database.
        int refundCount = GameDBHelper.getInstance(getApplicationContext()).getMultiPlayerRefundEntriesCount();
        if (refundCount > 0) {
            drawerMenuHelper.updateRefundIndecator(true);
        } else {
            drawerMenuHelper.updateRefundIndecator(false);
        }
    }

    /**
     * Fetches tournament metadata behind a non-cancelable spinner. The TOURNAMENT_METADATA reply
     * stores the data and rebuilds the match cards.
     */
    private void requestTournamentMetadata() {
        if (metadataProgressDialog != null) {
            metadataProgressDialog.dismiss();
        }
        metadataProgressDialog = new ProgressDialog(this);
        metadataProgressDialog.setMessage("Updating metadata...");
        metadataProgressDialog.setCancelable(false);
        metadataProgressDialog.show();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        paramsMap.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        paramsMap.put("apk_version", CommonUtil.getBuildConfig());
        paramsMap.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        ScoresContentHandler.getInstance().requestCall("TOURNAMENT_METADATA", paramsMap, HOME_ACTIVITY_LISTENER_KEY, TOURNAMENT_METADATA_REQUEST_TAG);
    }

    /**
     * Loads the result sounds, then sends the conversion request after a 3000 ms delay, so the
     * spinner is visible for at least that long. The Handler is created on the UI thread, so the
     * delayed request is sent from it.
     */
    private void requestCashConversion(){
        if (metadataProgressDialog != null) {
            metadataProgressDialog.dismiss();
        }
        metadataProgressDialog = new ProgressDialog(this);
        metadataProgressDialog.setMessage("Checking data...");
        metadataProgressDialog.setCancelable(false);
        metadataProgressDialog.show();

        GameSound.getInstance().loadSoundForGameResult(getApplicationContext());

        //call conversion API
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> defaultParameters = CommonUtil.getDefaultParameters(getApplicationContext());
                ScoresContentHandler.getInstance().requestCall( "call_name_cash_conversion", defaultParameters, HOME_ACTIVITY_LISTENER_KEY, CASH_CONVERSION_TAG);
            }
        },3000);
    }

    /**
     * Unlike the other two requests, an existing spinner is not dismissed first; its reference is
     * simply replaced.
     */
    private void requestTopThreeEarners(){
        metadataProgressDialog = new ProgressDialog(this);
        metadataProgressDialog.setMessage("Please wait...");
        metadataProgressDialog.setCancelable(false);
        metadataProgressDialog.show();
        HashMap<String, String> defaultParameters = CommonUtil.getDefaultParameters(getApplicationContext());
        ScoresContentHandler.getInstance().requestCall( "call_name_top_three_earners", defaultParameters, HOME_ACTIVITY_LISTENER_KEY, TOP_THREE_EARNERS_TAG);
    }

    /**
     * Reloads the drawer profile and avatar only when the profile version has grown since the last
     * onPause snapshot.
     */
    public void setNavigationProfile() {
        int currentProfileVersionAtCloud = DataVersionHandler.getInstance().getProfileVersion();
        if (currentProfileVersion < currentProfileVersionAtCloud) {
            drawerMenuHelper.setUserProfile();
            CircleImageView imageView = (CircleImageView) findViewById(R.id.own_image);
            String avatarUrl = TinyDB.getInstance(getApplicationContext()).getString("image_url");
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide
                        .with(getApplicationContext())
                        .load(avatarUrl)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_user)
                        .into(imageView);
            }
        }
    }

    /**
     * The TickerView is bound to this activity's lifecycle, and the local reference is not kept.
     */
    private void initDrawer() {
        parent = (FrameLayout) findViewById(R.id.root);
        drawerMenuHelper = new DrawerMenuHelper(HomeActivity.this, this.parent, getSupportFragmentManager(), TinyDB.getInstance(getApplicationContext()).contains("ticker_data"));
        FrameLayout tickerLayout = (FrameLayout) findViewById(R.id.ticker_layout);
        TickerView tickerView = new TickerView(HomeActivity.this, tickerLayout, getLifecycle());
    }

    /**
     * Started for a result so onActivityResult can switch to the match fragment after a successful
     * refund.
     */
    public void startRefundActivity() {
        Intent intent = new Intent(HomeActivity.this, RefundActivity.class);
        startActivityForResult(intent, REFUND_RESULT_CODE);
    }

    /**
     * The dialog is not cancelable. Its only button clears the OTP and registration flags, opens
     * social login and finishes this activity.
     */
    public void showConnectionReplacedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.connection_replaced_msg);
        alertDialogBuilder.setPositiveButton(R.string.verify,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        UserUtil.setOtpSent(HomeActivity.this, false);
                        UserUtil.setUserRegistered(HomeActivity.this, false);
                        Intent intent = new Intent(HomeActivity.this, SocialLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Reads the stored update JSON. If 41 ≤ "dv" the update is forced. Otherwise, if "cv" > 41, an
     * optional update is offered unless one was already flagged. Otherwise the flag, stored JSON
     * and indicator are cleared. For example, dv 40 and cv 43 give an optional prompt, and dv 41
     * forces one.
     */
    private void checkForUpdate() {
        String updateJson = UserUtil.getUpdateJson(this);
        if (!TextUtils.isEmpty(updateJson)) {
            try {
                JSONObject jsonObject = new JSONObject(updateJson);
                int sv = jsonObject.getInt("dv");
                int newVersion = jsonObject.getInt("cv");
                if (41 <= sv) {
                    showUpdateDialog(true, jsonObject);
                } else if (41 < newVersion) {
                    if (!TinyDB.getInstance(getApplicationContext()).getBoolean("update_available_tag", false)) {
                        showUpdateDialog(false, jsonObject);
                    }
                } else {
                    TinyDB.getInstance(getApplicationContext()).putBoolean("update_available_tag", false);
                    UserUtil.setAppUpdate(this,"");
                    drawerMenuHelper.resetAppUpdateIndicator();
                    updateNotificationHighlight();
                }
            } catch (Exception e) {
                // Any failure, including missing keys, is printed and leaves the stored state
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets update_available_tag before showing, so later checkForUpdate calls skip the optional
     * prompt. The local dialog hides the shared field, so the shared click handlers never close
     * this one.
     */
    public void showUpdateDialog(final boolean isForceUpdate,JSONObject jsonObject) {
        Log.d("max", "showing update");
        TinyDB.getInstance(getApplicationContext()).putBoolean("update_available_tag", true);
        updateNotificationHighlight();
        isUpdateDisplayed = true;
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_semi_transparent)));
        dialog.setContentView(R.layout.app_update_new_dialog);
        dialog.setCancelable(false);
        dialog.show();

        dialog.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Passes the opposite of isForceUpdate to the drawer helper's update check.
                drawerMenuHelper.checkForUpdates(!isForceUpdate);
            }
        });

        try {
            // Release notes go into a scroll view capped at one eighth of the screen, for example
            // 240 px on a 1920 px screen, with one inflated row per note.
            if(!jsonObject.isNull("release_notes")){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = scrollViewHeight();
                int verticalPadding = getResources().getDimensionPixelSize(R.dimen.vertical_padding_very_small);
                params.setMargins(0,verticalPadding,0,verticalPadding);
                ScrollView scrollView = (ScrollView)dialog.findViewById(R.id.scroll_view);
                scrollView.setVisibility(View.VISIBLE);
                scrollView.setLayoutParams(params);
                LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.instruction_view);
                TextView subTitle = (TextView) dialog.findViewById(R.id.description);
                JSONArray instructions = jsonObject.getJSONArray("release_notes");
                for (int i = 0; i < instructions.length(); i++) {
                    String instruction = instructions.getString(i);
                    Log.d("TAG", ""+instruction);
                    LinearLayout instructionView = (LinearLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.instruction_text_view, null, false);
                    ((TextView) instructionView.findViewById(R.id.text)).setText(instruction);
                    layout.addView(instructionView);
                }
                subTitle.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A forced update hides remind later and gives update now weight 2 so it fills the row.
        if (isForceUpdate) {
            dialog.findViewById(R.id.remind_later).setVisibility(View.GONE);
            TextView updateNow = (TextView) dialog.findViewById(R.id.update_now);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) updateNow.getLayoutParams();
            params.weight = 2;
            updateNow.setLayoutParams(params);
        } else {
            dialog.findViewById(R.id.remind_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Shows the survey-completed dialog when the launching intent has check set. A type of
     * "energy_drinks" reports drinks, and any other type reports energy bars.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("check", false)) {
            int earned = intent.getIntExtra("earned", 0);
            String type = intent.getStringExtra("type");
            if (type.equals("energy_drinks")) {
                PollFishViewHelper.showDialog_SurveyCompleted(this, earned, "energy_drinks");
            } else {
                PollFishViewHelper.showDialog_SurveyCompleted(this, earned, "energy_bars");
            }
        }
    }

    /**
     * Shows the dialog for a game challenge from another player.
     */
    private void showGameChallengeDialog(final String opponentID,final String roomKey,final String playerName) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.game_dialog);
        dialog.setCancelable(false);
        dialog.show();
        TextView title = (TextView) dialog.findViewById(R.id.game_dialog_title);
        title.setText(playerName);
        title = (TextView) dialog.findViewById(R.id.game_dialog_subtitle);
        title.setText("HAS CHALLENGED YOU TO PLAY");
        ((ImageView) dialog.findViewById(R.id.game_dialog_image)).setImageResource(R.drawable.img_error_bg);

        // The opponent's avatar is decoded from the stored contact bytes only when the contact and
        // its image both exist. Otherwise the image view stays in its layout default state.
        Contacts contacts = SportsUnityDBHelper.getInstance(getBaseContext()).getContactByUserID(opponentID);
        if (contacts != null && contacts.getImage() != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(contacts.getImage(), 0, contacts.getImage().length);
            ImageView image = (ImageView) dialog.findViewById(R.id.user_image);
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(bmp);
        }

        title = (TextView) dialog.findViewById(R.id.game_dialog_negative);
        title.setText("IGNORE");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Ignoring deletes the stored invite and tells the server "IGNORE" through a
                // listener that discards the reply.
                GameDBHelper.getInstance(getBaseContext()).deleteGameInvite(roomKey);
                GamePlayHandler.getInstance().inviteForGame(opponentID, roomKey, "IGNORE", new GamePlayHandler.GameContentListener() {
                    @Override
                    public void handleContent(String forWhat, Object json, int responseCode) {
                    }
                }, getBaseContext());
            }
        });
        title = (TextView) dialog.findViewById(R.id.game_dialog_positive);
        title.setText("PLAY");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Playing opens the gear-up screen with the same room, name and opponent, then
                // deletes the stored invite.
                Intent intent = GearUpActivity.getIntentFor_GameInvite(getBaseContext(),roomKey,playerName,opponentID);
                startActivity(intent);
                GameDBHelper.getInstance(getBaseContext()).deleteGameInvite(roomKey);
            }
        });
    }

    /**
     * Fills the earnings nudge with the message, the rupee amount and the top earners from
     * dataArray, which the TOP_THREE_EARNERS reply sets just before calling this. The dialog goes
     * into the shared field so nudgeDialogClickListener can close it.
     */
    private void showNudgeUser_DialyWon_Dialog(String msg , int winAmount) {
        dialog = FriendsTournamentDialogs.showAlertDialog(HomeActivity.this, R.layout.nudge_user_could_dialy_won_dialog);
        View layout = dialog.findViewById(android.R.id.content);
        // An empty listener on the content view takes the clicks that land on the dialog body.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView imageView = (ImageView) dialog.findViewById(R.id.close_image);
        imageView.setOnClickListener(nudgeDialogClickListener);
        TextView msgText = dialog.findViewById(R.id.desc_msg);
        TextView winAmountText = dialog.findViewById(R.id.win_value);
        msgText.setText(msg);
        winAmountText.setText("\u20B9" + winAmount);

        RecentTopEarnersAdapter adapter = new RecentTopEarnersAdapter(this,dataArray);
        RecyclerView recyclerView = (RecyclerView)dialog.findViewById(R.id.recycler_view);
        // The horizontal list is laid out in reverse, so the adapter's first item appears at the
        // right-hand end.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true));
        recyclerView.setAdapter(adapter);



        TextView addMoneyToPlayText = dialog.findViewById(R.id.add_money_to_play);
        addMoneyToPlayText.setOnClickListener(nudgeDialogClickListener);
    }

    /**
     * Adds the referred user as a contact before showing the dialog, so the tell_friend button can
     * find that contact by the jid it carries as its tag.
     */
    private void showRefferrerJoinedDialog(JSONObject dataObject) throws JSONException {
        String referredId = dataObject.getString("jid");
        String referredName = dataObject.getString("name").toUpperCase();
        int passCount = dataObject.getInt("potion");
        int matchMinCount = dataObject.getInt("match_count");
        int matchLeft = dataObject.getInt("count");
        SportsUnityDBHelper.getInstance(getApplicationContext()).addToContacts(referredName, referredId, null, 2, true);
        FriendsTournamentDialogs.showReferrerJoinedDialog(HomeActivity.this, referredId, referredName, matchMinCount, passCount, matchLeft, onClickListener);
    }

    /**
     * Shows the completion dialog with the referred name in upper case, the required match count
     * and the passes earned.
     */
    private void showReferrerCompleteDialog(JSONObject dataObject) throws JSONException {
        String referredName = dataObject.getString("name").toUpperCase();
        int passCount = dataObject.getInt("passes");
        int matchCount = dataObject.getInt("match_count");
        FriendsTournamentDialogs.showReferrerCompleteDialog(HomeActivity.this, referredName, matchCount, passCount);
    }

    /**
     * Shared by the toolbar life layout and the referral dialogs. tell_friend opens a chat with
     * the contact whose jid is stored in the clicked view's tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tell_friend:
                    GameSound.getInstance().play("universal_button",false);
                    String friendJid = (String)v.getTag();
                    Contacts contacts = SportsUnityDBHelper.getInstance(getApplicationContext()).getContactByUserID(friendJid);
                    Intent intent = ChatScreenActivity.createChatScreenIntent(getApplicationContext(), false, contacts.getUserID(), contacts.getName(), contacts.getId(), null, true, 2);
                    startActivity(intent);
                    break;
                case R.id.tournament_life_layout:
                    GameLifeUtil.showAboutLifeDialog(HomeActivity.this);
                    break;
                case R.id.what_fastpass:
                    FriendsTournamentDialogs.showReferrerInfoDialog(HomeActivity.this);
                    break;
            }
        }
    };

    /**
     * One eighth of screen height, used as the fixed release-notes height in the update dialog.
     */
    private int scrollViewHeight(){
        int screenHeight = CommonUtil.getScreenHeight(this);
        int scrollViewHeight = screenHeight/8 ;
        return scrollViewHeight;
    }

    /**
     * Shows the rating explanation, whether the rating is locked or unlocked.
     */
    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameLifeUtil.showQRatingDialog(HomeActivity.this);
        }
    };

    /**
     * Opens the user's own profile with the stored jid, and only when that value is not null.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GameSound.getInstance().setShouldPause(false);
            String userId = TinyDB.getInstance(getApplicationContext()).getString("userjid");
            if (userId != null) {
                UserProfileActivity.startActivity(getApplicationContext(), userId);
            }
        }
    };
}
