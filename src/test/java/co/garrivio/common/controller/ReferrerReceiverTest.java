/*
 * Robolectric test of the install-referrer path, from the store broadcast to a redeemed code. The
 * broadcast's referrer values are stored in TinyDB, and the campaign values then go out with the
 * LOGIN request after a Google sign-in. The home screen then submits the stored utm_term as a
 * referral code. The campaign values also live in SocialLoginActivity statics, which tearDown sets
 * back so later tests in the same process start from the defaults.
 */
package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        // The system creates the providers the manifest declares; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "co.garrivio.FacebookInitProvider");
    }

    @After
    public void tearDown() {
        // SocialLoginActivity keeps the campaign values in statics for the whole process.
        SocialLoginActivity.SOURCE = "organic";
        SocialLoginActivity.MEDIUM = "website";
        SocialLoginActivity.CAMPAIGN = "";
        SocialLoginActivity.TERM = "";
        SocialLoginActivity.UTM_CONTENT = "";
        SocialLoginActivity.SRC_BROWSER = "";
    }

    @Test
    public void installReferrerIsSentWithLoginAndItsTermRedeemedAtHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extra holds percent-encoded query pairs; the checks below expect the utm values
        // decoded and the gclid pair not stored.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
                "utm_source%3Dfriend%26utm_medium%3Dreferral%26utm_term%3DBOB2002%26utm_campaign%3Dinvite%26gclid%3Dx1");
        app.sendBroadcast(referrer);
        // A short idle lets the broadcast reach its receiver before TinyDB is read.
        TestHost.idleFor(10);
        assertEquals("BOB2002", TinyDB.getInstance(app).getString("utm_term"));
        assertTrue(!TinyDB.getInstance(app).contains("gclid"));

        // With no login saved, the splash leads to the intro screen; the radio button and
        // lets_begin clicks take it on to the login screen.
        Activity intro = TestHost.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        intro.findViewById(R.id.radio_button2).performClick();
        TestHost.idleFor(1000);
        intro.findViewById(R.id.lets_begin).performClick();
        Activity login = TestHost.follow(intro);
        // The Google button is a frame around the button that takes the click.
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The sign-in click starts an activity for result; feeding back RESULT_OK with a default
        // account completes the Google sign-in inside the test.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        TestHost.waitFor(() -> server.calls("LOGIN").size() == 1);
        Map<String, String> params = server.calls("LOGIN").get(0).params();
        assertEquals("friend", params.get("utm_source"));
        assertEquals("referral", params.get("utm_medium"));
        assertEquals("BOB2002", params.get("utm_term"));
        assertEquals("invite", params.get("utm_campaign"));

        // The stored app_mode value marks the login reply as handled; the idle that follows lets
        // the next screens be started.
        TestHost.waitFor(() -> "garrivio_pro".equals(TinyDB.getInstance(app).getString("app_mode")));
        TestHost.idleFor(1000);
        Intent next;
        // Started activities are drained until the HomeActivity intent, skipping any screens
        // started before it; that intent is then used to build home.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(HomeActivity.class.getName()));
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Home sets the redeemed flag once the code is submitted and stores the referrer id the
        // test expects as u2002.
        TestHost.waitFor(() -> TinyDB.getInstance(app).getBoolean("refferal_code_redeemed_key", false));
        assertEquals("BOB2002", server.calls("SUBMIT_REDEEM_CODE").get(0).params().get("referral_code"));
        assertEquals("u2002", TinyDB.getInstance(app).getString("referred_by"));
    }
}
