/*
 * Launch screen that decides where the app opens. On create it sets up crash reporting, sound and
 * user state, and may wipe data after a mode change. For a registered user it then fetches
 * tournament metadata and the user's currency through the shared content handler, and
 * contentListener handles both replies by tag. Metadata can come before or after currency, and
 * every path ends in moveToNextActivity except a failed metadata reply, which shows a toast and
 * finishes. An unregistered user skips the network and is routed at once.
 */
package co.garrivio.common.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.OnboardingActivity;
import co.garrivio.game.controller.UserIntroActivity;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.MetaDataUpdaterBroadcast;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.login.model.SocialAuthenticationHandler;
import co.garrivio.mqtt.ChatHelper;
import co.garrivio.mqtt.ChatService;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Key under which contentListener is registered and every request is sent; the request tags
     * that follow tell the listener which call answered.
     */
    public static final String SPLASH_ACTIVITY_REQUEST_LISTENER_KEY = "splash_activity_listener_key";
    public static final String SPLASH_CURRENCY_REQUEST_TAG = "splash_currency_request_tag";
    public static final String SPLASH_METADATA_REQUEST_TAG = "splash_metadata_request_tag";
    public static final String SPLASH_OPEN_REFERRAL_TAG = "splash_open_referral_tag";
    /**
     * True only between a currency reply whose metadata version differs and the metadata reply
     * that follows it; it stops that metadata reply from asking for currency a second time.
     */
    private boolean hasCurrencyUpdated = false;

    ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String content, int response) {
            // Any non-200 HTTP reply goes to the else branch: a currency failure still moves on,
            // while a metadata failure ends the splash.
            if (response == 200) {
                try {
                    if (tag.equals(SPLASH_METADATA_REQUEST_TAG)) {
                        JSONObject msgObj = new JSONObject(content);
                        LoginDataHandler.updateMetadata(getApplicationContext(), msgObj);
                        // Resets the counter kept by MetaDataUpdaterBroadcast once the new
                        // metadata has been stored.
                        MetaDataUpdaterBroadcast.updateCounter(getApplicationContext(), 0);
                        // Two orders reach here. If metadata came first, the flag is false and
                        // currency is requested next. If currency came first with a stale version,
                        // the flag is true, so it is cleared and the user moves on.
                        if(hasCurrencyUpdated){
                            hasCurrencyUpdated = false;
                            moveToNextActivity();
                        }else{
                            UpdateCurrencyCall();
                        }
                    } else if (tag.equals(SPLASH_CURRENCY_REQUEST_TAG)) {
                        JSONObject msgObj = new JSONObject(content);
                        int resStatus = msgObj.getInt("status");
                        if (resStatus == 200) {
                            handleCurrencyData(msgObj);
                        } else if (resStatus == 45) {
                            JSONObject updateObje = msgObj.getJSONObject("update");
                            UserUtil.setAppUpdate(getApplicationContext(), updateObje.toString());
                            moveToNextActivity();
                        }else if (resStatus == 181) {
                            requestMetadata();
                        } else {
                            moveToNextActivity();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed currency reply still lets the user through, but a malformed
                    // metadata reply closes the splash with a toast.
                    if(tag.equals(SPLASH_CURRENCY_REQUEST_TAG)){
                        moveToNextActivity();
                    }else{
                        Toast.makeText(getApplicationContext(), "Oops could not update metadata please try again", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }else{
                if(tag.equals(SPLASH_CURRENCY_REQUEST_TAG)){
                    moveToNextActivity();
                }else if(tag.equals(SPLASH_METADATA_REQUEST_TAG)){
                    Toast.makeText(SplashScreenActivity.this, "Oops could not update metadata please try again", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    };

    /**
     * Stores the balances from the reply, then compares metadata versions. Fields read with get*
     * throw JSONException when absent, and contentListener turns that into moveToNextActivity.
     * Example: with stored version 3, a reply version of 3 moves on, while 4 sets
     * hasCurrencyUpdated and fetches metadata, whose reply then moves on.
     */
    private void handleCurrencyData(JSONObject msgObj) throws JSONException {
        JSONObject currencyObj = msgObj.getJSONObject("user");

        // Subscribes to the cash-paying topic only when the server reports true and the locally
        // stored flag is false.
        if (currencyObj.has("cash_paying") && currencyObj.getBoolean("cash_paying")) {
            boolean isCashPaying = TinyDB.getInstance(getApplicationContext()).getBoolean("cash_paying", false);
            if (!isCashPaying) {
                // update cashpaying topic.
                FcmSubscriptionHandler.setCashPayingUser(getApplicationContext());
            }
        }

        TinyDB.getInstance(getApplicationContext()).putBoolean("cash_paying_user", currencyObj.getBoolean("cash_paying"));
        TinyDB.getInstance(getApplicationContext()).putString("base_app", currencyObj.getString("base_app"));
        int energy_drinks = currencyObj.getInt("energy_drinks");
        int cash = currencyObj.getInt("winning_balance");
        int energy_bars = currencyObj.getInt("energy_bars");
        int livesBalance = currencyObj.getInt("lives");
        int piggyBankBalance = currencyObj.getInt("piggybank_balance");

        InAppPurchasesMetadataHandler.putPiggyBankBalance(this, piggyBankBalance);

        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                energy_bars, "energy_bars");
        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                energy_drinks, "energy_drinks");

        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                cash, "cash");

        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                livesBalance, "currnecy_type_lives");

        // Read from the same key whose value UpdateCurrencyCall sent, with 0 when nothing is
        // stored.
        int metadataVersion = TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0);
        if (metadataVersion == msgObj.getInt("version")) {
            moveToNextActivity();
        } else {
            hasCurrencyUpdated = true;
            requestMetadata();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate under the same key, so later replies no
        // longer reach this activity.
        ScoresContentHandler.getInstance().removeResponseListener(SPLASH_ACTIVITY_REQUEST_LISTENER_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Starts crash reporting with its core explicitly enabled, before any other setup.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        GameSound.getInstance().init(this);
        UserUtil.init(this, true);
        // Must be registered before show() sends the first request, because replies are routed by
        // this key.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, SPLASH_ACTIVITY_REQUEST_LISTENER_KEY);
        // Runs before show(), so the is_first_run flag it writes is already in place when
        // moveToNextActivity reads it.
        checkForProUpgrade();

        show();

        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        animationView.setAnimation("timer_loop.json");
        // Repeats five times after the first play; onResume starts playback and onPause pauses it.
        animationView.setRepeatCount(5);
        // Cash match stakes and winnings history are reset on every launch of this screen.
        WinPercentHandler.resetCashMatchStakesAndWinningsHistory(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        if (!animationView.isAnimating())
            animationView.playAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        if (animationView.isAnimating())
            animationView.pauseAnimation();
    }

    /**
     * Acts only when a non-empty "app_mode" other than "garrivio_pro" is stored; an empty value is
     * left alone. It signs out, clears data and stops chat. Setting is_first_run to false means an
     * unregistered user is sent to login rather than the intro.
     */
    private void checkForProUpgrade() {
        if (!TextUtils.isEmpty(TinyDB.getInstance(getApplicationContext()).getString("app_mode")) &&
                !TinyDB.getInstance(getApplicationContext()).getString("app_mode").equals("garrivio_pro")) {

            SocialAuthenticationHandler.getInstance(getBaseContext()).prepareAuthsAfterLogin();
            SocialAuthenticationHandler.getInstance(getBaseContext()).getSocialImplementation().signOut(this);
            FirebaseMessaging.getInstance().unsubscribeFromTopic("play_notification");
            CommonUtil.clearAllAppData(getBaseContext());
            GamePlayHandler.getInstance().cleanUp();
            ChatHelper.disconnect();
            ChatService.stop();
            TinyDB.getInstance(getApplicationContext()).putBoolean("is_first_run", false);
            TinyDB.getInstance(getApplicationContext()).putBoolean("is_converted", true);
        }
    }

    /**
     * Starts the next screen and finishes the splash. A registered user goes to onboarding if
     * display_onboarding_match is set, to the daily life screen when lives have expired, and
     * otherwise home. An unregistered user gets the intro on the first run and login after that.
     */
    private void moveToNextActivity() {
        if (UserUtil.isUserRegistered()) {
            boolean displayOnBoarding = TinyDB.getInstance(getApplicationContext()).getBoolean("display_onboarding_match",false);
            if(displayOnBoarding){
                Intent intent = new Intent(SplashScreenActivity.this, OnboardingActivity.class);
                startActivity(intent);
                finish();
            }else{
                // life_validity is stored in seconds and scaled to milliseconds: 1,500,000,000
                // becomes 1,500,000,000,000 and is compared with the current time. The default of
                // 0 always counts as expired.
                long lifeValidityTime = TinyDB.getInstance(this).getLong("life_validity", 0L);
                lifeValidityTime *= 1000L;
                long currentTime = System.currentTimeMillis();
                // life validity expired: reset lives and show the daily life screen
                if(currentTime >= lifeValidityTime){
                    VirtualCurrencyHandler.setLivesBalance(getApplicationContext(), 0);
                    GameSound.getInstance().loadSoundForGameResult(this);
                    // The screen change waits 1000 ms after the result sound is loaded, and the
                    // splash finishes inside the runnable.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //next screen
                            Intent i = new Intent(SplashScreenActivity.this, DailyLifeStartActivity.class);
                            startActivity(i);
                            SplashScreenActivity.this.finish();
                        }
                    }, 1000);
                }else {
                    Intent mainIntent = new Intent(SplashScreenActivity.this,
                            HomeActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        } else {
            // Defaults to true and is cleared before the intro starts, so later launches go to
            // login; checkForProUpgrade can clear it earlier.
            boolean isFirstRun = TinyDB.getInstance(this).getBoolean("is_first_run", true);
            if (isFirstRun) {
                TinyDB.getInstance(this).putBoolean("is_first_run", false);
                startActivity(new Intent(SplashScreenActivity.this, UserIntroActivity.class));
                finish();
            } else {
                startActivity(new Intent(SplashScreenActivity.this, SocialLoginActivity.class));
                finish();
            }
        }
    }

    /**
     * show() and initViews() only forward to UpdateMetadataIfRequired, which starts the request
     * chain.
     */
    private void show() {
        initViews();
    }

    private void initViews() {
        UpdateMetadataIfRequired();
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Sends the default parameters plus the stored metadata version (0 if none);
     * handleCurrencyData checks the reply's "version" against the same stored key.
     */
    private void UpdateCurrencyCall() {
        HashMap<String, String> param = CommonUtil.getDefaultParameters(this);
        int metadataVersion = TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0);
        param.put("metadata_version", String.valueOf(metadataVersion));
        ScoresContentHandler.getInstance().requestCall("USER_CURRENCY", param, SPLASH_ACTIVITY_REQUEST_LISTENER_KEY, SPLASH_CURRENCY_REQUEST_TAG);
    }

    private void UpdateMetadataIfRequired() {
        if (UserUtil.isUserRegistered()) {
            // Metadata is fetched first when the broadcast helper says it is due or the stored
            // build version differs; otherwise currency comes first.
            if (MetaDataUpdaterBroadcast.shouldUpdateMetadata(getApplicationContext()) || isBuildConfigDifferent())
                requestMetadata();
            else
                UpdateCurrencyCall();
        } else {
            moveToNextActivity();
        }
    }

    /**
     * Compares the stored build_version with the constant 41. A missing value reads as 0 and so
     * counts as different, which forces a metadata fetch.
     */
    private boolean isBuildConfigDifferent() {
        int prevBuildVer = TinyDB.getInstance(getApplicationContext()).getInt("build_version", 0);
        return 41 != prevBuildVer;
    }
    /**
     * Sends the stored jid, password, build string and device id; the reply arrives in
     * contentListener under SPLASH_METADATA_REQUEST_TAG.
     */
    private void requestMetadata() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        hashMap.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        hashMap.put("apk_version", CommonUtil.getBuildConfig());
        hashMap.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        ScoresContentHandler.getInstance().requestCall("TOURNAMENT_METADATA", hashMap, SPLASH_ACTIVITY_REQUEST_LISTENER_KEY, SPLASH_METADATA_REQUEST_TAG);
    }
}
