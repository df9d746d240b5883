package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.UserIntroActivity;
import co.garrivio.login.controller.LoginDataHandler;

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
    public void newUserSeesTheIntro() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity next = TestHost.follow(splash);
        assertEquals(UserIntroActivity.class, next.getClass());
        System.out.println(TestHost.texts(next));
    }

    @Test
    public void registeredUserSyncsAndReachesHomeWithTheServersBalances() throws Exception {
        LoginDataHandler.handleLoginData(RuntimeEnvironment.getApplication(),
                new JSONObject(GameServerStandIn.readReply("LOGIN")));
        JSONObject currency = new JSONObject(GameServerStandIn.readReply("USER_CURRENCY"));
        // no energy bars, so home converts none into cash over the balances the test reads
        currency.getJSONObject("user").put("winning_balance", 321).put("energy_drinks", 45).put("energy_bars", 0);
        server.reply("USER_CURRENCY", currency.toString());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestHost.waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = TestHost.follow(splash);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(1, server.calls("TOURNAMENT_METADATA").size());
        assertEquals("u1001", server.calls("USER_CURRENCY").get(0).params().get("username"));
        System.out.println(TestHost.texts(home));
        assertTrue(TestHost.texts(home).contains("\u20B9 366"));
    }
}
