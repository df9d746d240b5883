/*
 * Runs social sign-in and the server login that follows it. onCreate registers this activity with
 * the shared social-auth handler and with ScoresContentHandler, and onActivityResult passes
 * provider results to the active provider implementation. A provider success reaches loginSuccess,
 * which stores the profile in TinyDB and calls requestToLogin to post a LOGIN request. The reply
 * comes back in contentListener; on status 200 it stores the login data and opens onboarding, a
 * pending game invite from the clipboard, the daily-life start screen or home. onDestroy removes
 * both listeners that onCreate registered.
 */
package co.garrivio.login.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.GameInviteActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.OnboardingActivity;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.login.model.SocialAuthListener;
import co.garrivio.login.model.SocialAuthenticationHandler;
import co.garrivio.login.model.SocialAuthenticationInterface;
import co.garrivio.mqtt.ChatHelper;
import co.garrivio.mqtt.ChatService;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.scottyab.rootbeer.RootBeer;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class SocialLoginActivity extends AppCompatActivity {

    /**
     * Used as the log tag in loginSuccess and loginFailure.
     */
    public static final String TAG = "SocialLogin";
    /**
     * Key that registers contentListener with ScoresContentHandler and goes with the LOGIN
     * request; onDestroy removes the listener by the same key.
     */
    private static final String REQUEST_LISTENER_KEY = "REQUEST_KEY_SOCIAL_LOGIN";
    /**
     * handleContent acts only on replies carrying this tag, so other replies delivered under the
     * same key are ignored.
     */
    private static final String REQUEST_TAG_LOGIN = "REQUEST_TAG_LOGIN";
    /**
     * Compared twice: once with the transport code handed to handleContent, and once with the
     * "status" field inside the JSON body.
     */
    public static final int STATUS_CODE_SUCCESS = 200;
    public static final int STATUS_CODE_NO_RESULT_FOUND = 432;

    private ProgressDialog progressDialog;
    /**
     * Attribution values sent with each LOGIN request. Because they are static, a value set by one
     * requestToLogin call stays for later calls and later instances of this activity until a new
     * value replaces it.
     */
    public static String SOURCE = "organic";
    public static String MEDIUM = "website";
    public static String CAMPAIGN = "";
    public  static String TERM = "";
    public static String UTM_CONTENT = "";
    public static String SRC_BROWSER = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_fb_sigin);

        // Not cancelable, so the user cannot dismiss it while LOGIN is pending; requestToLogin
        // shows it and each handleContent call dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Logging in...");
        progressDialog.setCancelable(false);

        // Both handlers are reached through getInstance, and the listeners added here are removed
        // in onDestroy.
        SocialAuthenticationHandler authenticationHandler = SocialAuthenticationHandler.getInstance(getApplicationContext());
        authenticationHandler.addAuthListener(socialAuthListener);
        authenticationHandler.prepareAuthsBeforeLogin(this);

        ScoresContentHandler contentHandler = ScoresContentHandler.getInstance();
        contentHandler.addResponseListener(contentListener, REQUEST_LISTENER_KEY);

        // Runs after both listeners are registered and can clear stored app data before any
        // sign-in starts.
        validateYourSelf();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Provider sign-in screens return their results to this activity, which hands them to the
        // provider implementation currently selected, if there is one.
        SocialAuthenticationInterface authenticationInterface = SocialAuthenticationHandler.
                getInstance(getApplicationContext()).getSocialImplementation();
        if (authenticationInterface != null)
            authenticationInterface.delegateActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners that onCreate added, using the same key.
        ScoresContentHandler contentHandler = ScoresContentHandler.getInstance();
        contentHandler.removeResponseListener(REQUEST_LISTENER_KEY);
        SocialAuthenticationHandler.getInstance(getApplicationContext()).removeAuthListener();
    }

    /**
     * Forwards provider callbacks to this activity's private loginSuccess and loginFailure.
     */
    private SocialAuthListener socialAuthListener = new SocialAuthListener() {
        @Override
        public void loginSuccess(String mode_id, String mode, String name, String email, String imageUrl, String gender) {
            SocialLoginActivity.this.loginSuccess(mode_id, mode, name, email, imageUrl, gender);
        }

        @Override
        public void loginFailure(int code) {
            SocialLoginActivity.this.loginFailure(code);
        }
    };

    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestTag, String result, int requestCode) {

            // Dismissed before any check, so the dialog closes whatever the outcome, including a
            // JSON parse failure.
            progressDialog.dismiss();
            if (requestCode == STATUS_CODE_SUCCESS) {
                if (requestTag.equals(REQUEST_TAG_LOGIN)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws if "status" is missing; the catch below only prints the
                        // trace, so the user stays on this screen with no message.
                        int status = jsonObject.getInt("status");
                        if (status == STATUS_CODE_SUCCESS) {

                            //unsubscribe from all topics if exist any
                            FcmSubscriptionHandler.unsubscribeAll(getApplicationContext());

                            // The name, email, userjid and gender read below come from TinyDB
                            // after this call.
                            LoginDataHandler.handleLoginData(SocialLoginActivity.this, jsonObject);

                            //store the app mode
                            TinyDB.getInstance(getApplicationContext()).putString("app_mode", "garrivio_pro");

                            //cleverTap events
                            String name = TinyDB.getInstance(getApplicationContext()).getString("name");
                            String email = TinyDB.getInstance(getApplicationContext()).getString("email");
                            String jid = TinyDB.getInstance(getApplicationContext()).getString("userjid");
                            String gender = TinyDB.getInstance(getApplicationContext()).getString("gender");
                            FirebaseUtil.cleverTapPushProfile(getApplicationContext(), name, email, jid, gender);

                            // Second social_login event; this one, with status "completed",
                            // follows the server login, while loginSuccess sends
                            // "social_completed" after the provider step.
                            HashMap<String, Object> eventProps = new HashMap<>();
                            eventProps.put("status", "completed");
                            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "social_login", eventProps);

                            //check for pending invitation link in the clipboard
                            final String dataPendingInvite = CommonUtil.getPendingGameInviteFromClipboard(getApplicationContext());

                            //redirect to home activity or onboarding activity based on TinyDB flag
                            if (TinyDB.getInstance(getApplicationContext()).getBoolean("display_onboarding_match", false)) {
                                // When onboarding is flagged, clipboard text that contains either
                                // game-invite link pattern opens GameInviteActivity with that text
                                // as its URI. Any other text, or none, opens onboarding. The two
                                // conditions are exact complements, so one branch always runs.
                                if (dataPendingInvite == null || !(dataPendingInvite.contains("quizhub.example/games") || dataPendingInvite.contains("quizhub.example/ghost_match"))) {
                                    //onboarding activity
                                    Intent intent = new Intent(SocialLoginActivity.this, OnboardingActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (dataPendingInvite != null && (dataPendingInvite.contains("quizhub.example/games") || dataPendingInvite.contains("quizhub.example/ghost_match"))) {
                                    Intent intent = new Intent(SocialLoginActivity.this, GameInviteActivity.class);
                                    intent.setData(Uri.parse(dataPendingInvite));
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // Without onboarding, navigation waits 1000 ms. life_validity is
                                // stored in seconds and scaled to milliseconds, so a stored
                                // 1700000000 becomes 1700000000000. If the current time is at or
                                // past that value, the lives balance is set to 0 and
                                // DailyLifeStartActivity opens. A missing value reads as 0, so it
                                // always takes this path.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameSound.getInstance().loadSoundForDailyLife(SocialLoginActivity.this);

                                        long lifeValidityTimeInMilis = TinyDB.getInstance(SocialLoginActivity.this).getLong("life_validity", 0) * 1000L;
                                        long currentTimeInMilis = System.currentTimeMillis();
                                        Intent intent;
                                        if (currentTimeInMilis >= lifeValidityTimeInMilis) { // Validity check fail
                                            VirtualCurrencyHandler.setLivesBalance(getApplicationContext(), 0);
                                            intent = new Intent(SocialLoginActivity.this, DailyLifeStartActivity.class);
                                        } else {
                                            // With lives still valid, an invite link on the
                                            // clipboard opens GameInviteActivity, other clipboard
                                            // text leaves intent null, and no text opens
                                            // HomeActivity.
                                            if (dataPendingInvite != null) {
                                                if(dataPendingInvite.contains("quizhub.example/games") || dataPendingInvite.contains("quizhub.example/ghost_match")){
                                                    intent = new Intent(SocialLoginActivity.this, GameInviteActivity.class);
                                                    intent.setData(Uri.parse(dataPendingInvite));
                                                }
                                                else{
                                                    intent = null;
                                                }

                                            } else {
                                                intent = new Intent(SocialLoginActivity.this, HomeActivity.class);
                                            }
                                        }
                                        // A null intent falls back to HomeActivity, so clipboard
                                        // text that is not an invite link is ignored.
                                        if (intent == null) {
                                            intent = new Intent(SocialLoginActivity.this, HomeActivity.class);
                                        }
                                        // The start goes through the application context, which is
                                        // why FLAG_ACTIVITY_NEW_TASK is set.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                        finish();
                                    }
                                }, 1000);
                            }

                        } else {
                            // The transport succeeded but the body status was not 200; only a
                            // toast is shown and the stored data is left as it is.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.somthing_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A transport code other than 200 means the LOGIN call failed: all app data is
                // cleared, the provider is signed out and the user is asked to try again.
                CommonUtil.clearAllAppData(getApplicationContext());
                SocialAuthenticationInterface authenticationInterface = SocialAuthenticationHandler.getInstance(getApplicationContext()).getSocialImplementation();
                authenticationInterface.signOut(SocialLoginActivity.this);
                Toast.makeText(getApplicationContext(), getString(R.string.oops_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The failure code is only logged; which toast appears depends only on whether a connection is
     * available.
     */
    private void loginFailure(int code) {
        CommonUtil.log(TAG, "login failure code " + code);
        if (CommonUtil.isInternetConnectionAvailable(this))
            Toast.makeText(getApplicationContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), R.string.common_message_internet_not_available, Toast.LENGTH_SHORT).show();
    }

    private void loginSuccess(String mode_id, String mode, String name, String email, String imageUrl, String gender) {
        CommonUtil.log(TAG, "login success with name " + name);
        CommonUtil.log(TAG, "login success with image " + imageUrl);

        // Any gender other than "male" (case-insensitive) becomes "F", and a null gender stays
        // null.
        if (gender != null) {
            gender = gender.equalsIgnoreCase("male") ? "M" : "F";
        }
        // userjid is read before any write. An empty value makes requestToLogin send type=new and
        // a null username.
        String jid = TinyDB.getInstance(this).getString("userjid");
        TinyDB.getInstance(this).putString("name", name);
        TinyDB.getInstance(this).putString("mode", mode);
        TinyDB.getInstance(this).putString("mode_id", mode_id);
        TinyDB.getInstance(this).putString("image_url", imageUrl);
        // A null email keeps any email stored earlier.
        if (email != null)
            TinyDB.getInstance(this).putString("email", email);

        HashMap<String, Object> eventProps = new HashMap<>();
        eventProps.put("status", "social_completed");
        eventProps.put("platform", mode);
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "social_login", eventProps);

        requestToLogin(jid, mode_id, mode, name, email, gender);
    }

    private void requestToLogin(String jid, String mode_id, String mode, String name, String email, String gender) {
        // Shown before the parameters are built; the dialog closes only when handleContent runs.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        String utmData = "";
        String userjid = jid;
        if (jid.equals("")) {
            userjid = null;
            params.put("type", "new");
        }
        // The install referrer's values, kept by ReferrerReceiver; campaign data on the clipboard,
        // read next, overrides them.
        TinyDB tinyDB = TinyDB.getInstance(this);
        // Each stored key replaces the static value only when it is present; an absent key keeps
        // the value already held, which may come from an earlier call.
        if (tinyDB.contains("utm_source")) SOURCE = tinyDB.getString("utm_source");
        if (tinyDB.contains("utm_term")) TERM = tinyDB.getString("utm_term");
        if (tinyDB.contains("utm_medium")) MEDIUM = tinyDB.getString("utm_medium");
        if (tinyDB.contains("utm_campaign")) CAMPAIGN = tinyDB.getString("utm_campaign");
        if (tinyDB.contains("src_browser")) SRC_BROWSER = tinyDB.getString("src_browser");
        if (tinyDB.contains("utm_content")) UTM_CONTENT = tinyDB.getString("utm_content");
        try {
            String urlData = CommonUtil.getCampaignDataFromClipboard(getApplicationContext());
            if (urlData != null) {
                // Everything after the last '?' (or the whole text if there is none) is
                // URL-decoded and parsed as a JSON object. For example,
                // ?%7B%22utm_source%22%3A%22x%22%7D decodes to {"utm_source":"x"}. If parsing
                // fails, the exception is caught and the stored values are kept.
                String queryData = urlData.substring(urlData.lastIndexOf("?") + 1);
                queryData = URLDecoder.decode(queryData, "UTF-8");
                JSONObject jsonObject = new JSONObject(queryData);
                // utm_data carries the whole decoded object only when it has utm_source; otherwise
                // it stays empty.
                if (jsonObject.has("utm_source")) {
                    SOURCE = jsonObject.getString("utm_source");
                    utmData = jsonObject.toString();
                }
                if (jsonObject.has("utm_term")) TERM = jsonObject.getString("utm_term");
                if (jsonObject.has("utm_medium")) MEDIUM = jsonObject.getString("utm_medium");
                if (jsonObject.has("utm_campaign")) CAMPAIGN = jsonObject.getString("utm_campaign");
                if (jsonObject.has("src_browser")) SRC_BROWSER = jsonObject.getString("src_browser");
                if (jsonObject.has("utm_content")) UTM_CONTENT = jsonObject.getString("utm_content");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // HashMap accepts null values, so username, email and gender can go into the request as
        // null.
        params.put("username", userjid);
        params.put("mode", mode);
        params.put("mode_id", mode_id);
        params.put("name", name);
        params.put("email", email);
        params.put("gender", gender);
        params.put("platform", "android");
        params.put("utm_source", SOURCE);
        params.put("utm_medium", MEDIUM);
        params.put("utm_campaign", CAMPAIGN);
        params.put("utm_term", TERM);
        params.put("src_browser",SRC_BROWSER);
        params.put("utm_content",UTM_CONTENT);
        params.put("utm_data",utmData);
        params.put("apk_version",CommonUtil.getBuildConfig());
        params.put("udid",CommonUtil.getDeviceId(this));
        params.put("app", "garrivio");

        // Add isRooted property to login request
        try {
            // Both root checks are logged, but only the one without the BusyBox test is sent. If
            // it throws, is_rooted_device is left out of the request.
            RootBeer rootBeer = new RootBeer(getApplicationContext());
            CommonUtil.log("subtag", rootBeer.isRootedWithoutBusyBoxCheck() + " without busy box");
            CommonUtil.log("subtag", rootBeer.isRooted() + " with busy box");
            params.put("is_rooted_device", String.valueOf(rootBeer.isRootedWithoutBusyBoxCheck()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // login request
        ScoresContentHandler.getInstance().requestCall("LOGIN", params, REQUEST_LISTENER_KEY, REQUEST_TAG_LOGIN);
    }

    /**
     * When re_verify is set, stored data is cleared, the chat connection and service are stopped,
     * and the user is asked to verify. Otherwise, a stored non-empty mode_id shows an earlier
     * social login, so app data is cleared before the new sign-in.
     */
    private void validateYourSelf() {
        boolean check = TinyDB.getInstance(SocialLoginActivity.this).getBoolean("re_verify", false);
        if (check) {
            CommonUtil.clearAllAppData(getBaseContext());
            ChatHelper.disconnect();
            ChatService.stop();
            Toast.makeText(SocialLoginActivity.this, "Verify Yourself", Toast.LENGTH_LONG).show();

        } else {
            String jidStor = TinyDB.getInstance(SocialLoginActivity.this).getString("mode_id");
            if (jidStor != null && jidStor.length() > 0) {
                CommonUtil.clearAllAppData(getBaseContext());
            }
        }
    }
}
