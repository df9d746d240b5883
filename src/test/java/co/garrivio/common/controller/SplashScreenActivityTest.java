/*
 * Robolectric tests of where the splash screen leads at start. Without a saved login it leads to
 * the intro once and then to login. With a saved login it fetches tournament metadata and the
 * user's currency, then opens home, onboarding or the daily-life screen according to stored TinyDB
 * values. The server replies chosen per test steer each branch: a failing metadata reply ends the
 * start, status 181 on the currency reply brings a second currency request, and status 45 stores
 * an update.
 */
package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.OnboardingActivity;
import co.garrivio.game.controller.UserIntroActivity;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.login.controller.SocialLoginActivity;

import org.json.JSONObject;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
    }

    @Test
    public void newUserSeesTheIntroOnceAndTheLoginAfter() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LottieAnimationView timer = splash.findViewById(R.id.lottieAnimationView1);
        // Waits for the animation's composition to load; the splash then starts the next screen.
        TestHost.waitFor(() -> timer.getComposition() != null);
        Activity next = TestHost.follow(splash);
        assertEquals(UserIntroActivity.class, next.getClass());

        // The intro is shown once: a second start goes straight to the login screen.
        Activity secondStart = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity login = TestHost.follow(secondStart);
        assertEquals(SocialLoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.sign_in_button).isShown());
        assertTrue(login.findViewById(R.id.login_button).isShown());
        // The Facebook SDK holds the app's id by the time login shows.
        assertEquals(login.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
        // No currency request is made for a user who has not logged in.
        assertTrue(server.calls("USER_CURRENCY").isEmpty());
    }

    @Test
    public void registeredUserSyncsAndReachesHomeWithTheServersBalances() throws Exception {
        // Stores the login from the recorded LOGIN reply, as a real login would.
        LoginDataHandler.handleLoginData(RuntimeEnvironment.getApplication(),
                new JSONObject(GameServerStandIn.readReply("LOGIN")));
        JSONObject currency = new JSONObject(GameServerStandIn.readReply("USER_CURRENCY"));
        // no energy bars, so home converts none into cash over the balances the test reads
        currency.getJSONObject("user").put("winning_balance", 321).put("energy_drinks", 45).put("energy_bars", 0);
        server.reply("USER_CURRENCY", currency.toString());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits until the splash has started its next activity.
        TestHost.waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = TestHost.follow(splash);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(1, server.calls("TOURNAMENT_METADATA").size());
        assertEquals("u1001", server.calls("USER_CURRENCY").get(0).params().get("username"));
        // ₹ 366 is the 321 winning balance plus the 45 energy drinks set in the reply.
        assertTrue(TestHost.texts(home).contains("\u20B9 366"));
    }

    @Test
    public void registeredUserIsSentToTheOnboardingOrTheDailyLifeWhenLivesHaveExpired() throws Exception {
        TestHost.saveLogin();
        TinyDB db = TinyDB.getInstance(RuntimeEnvironment.getApplication());
        // With the onboarding flag set, the start leads to onboarding, which greets the saved user
        // by name.
        db.putBoolean("display_onboarding_match", true);
        Activity onboarding = startAndFollow();
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        assertTrue(TestHost.texts(onboarding).contains("Hi Asha Rao"));

        db.putBoolean("display_onboarding_match", false);
        // life_validity is in seconds; sixty seconds in the past makes the lives expired.
        db.putLong("life_validity", System.currentTimeMillis() / 1000 - 60);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // lives are zeroed when the route is taken, the screen opens a second later
        TestHost.waitFor(() -> VirtualCurrencyHandler.getLivesBalance(RuntimeEnvironment.getApplication()) == 0);
        TestHost.idleFor(1000);
        Activity dailyLife = TestHost.follow(splash);
        assertEquals(DailyLifeStartActivity.class, dailyLife.getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failingMetadataReplyShowsTheToastAndFinishes() throws Exception {
        TestHost.saveLogin();
        server.reply("TOURNAMENT_METADATA", 500, "{\"status\":500}");

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A failed metadata reply ends the start: the splash finishes with a toast, opens no
        // screen and never asks for the currency.
        TestHost.waitFor(splash::isFinishing);
        assertEquals("Oops could not update metadata please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(server.calls("USER_CURRENCY").isEmpty());
    }

    @Test
    public void currencyReplyAsksForMetadataWith181AndStoresTheUpdateWith45() throws Exception {
        TestHost.saveLogin();
        TinyDB db = TinyDB.getInstance(RuntimeEnvironment.getApplication());
        db.putInt("build_version", 41);
        // Only the first currency reply is 181; the next currency request gets the default reply,
        // which gives the two currency calls counted below.
        server.replyOnce("USER_CURRENCY", "{\"status\":181}");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(2, server.calls("USER_CURRENCY").size());
        assertEquals(1, server.calls("TOURNAMENT_METADATA").size());
        assertEquals(HomeActivity.class, TestHost.follow(splash).getClass());

        // The update object from a status-45 reply is stored verbatim, and home then shows an
        // update dialog without the remind-later choice.
        JSONObject update = new JSONObject().put("dv", 41).put("cv", 42);
        server.reply("USER_CURRENCY", new JSONObject().put("status", 45).put("update", update).toString());
        Activity secondStart = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestHost.waitFor(() -> shadowOf(secondStart).peekNextStartedActivity() != null);
        assertEquals(update.toString(), UserUtil.getUpdateJson(RuntimeEnvironment.getApplication()));
        assertEquals(HomeActivity.class, TestHost.follow(secondStart).getClass());
        Dialog dialog = TestHost.shownDialog(R.id.update_now, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.remind_later).getVisibility());
    }

    @Test
    public void currencyReplyWithAnotherStatusStillReachesHome() throws Exception {
        TestHost.saveLogin();
        TinyDB.getInstance(RuntimeEnvironment.getApplication()).putInt("build_version", 41);
        // A currency reply with another status code still lets the start go on to home.
        server.reply("USER_CURRENCY", "{\"status\":500}");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class, TestHost.follow(splash).getClass());
    }

    /** A registered user's start, through its server calls, to the screen it opens. */
    private Activity startAndFollow() throws Exception {
        return TestHost.start();
    }
}
