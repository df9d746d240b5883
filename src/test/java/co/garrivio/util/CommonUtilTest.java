/*
 * Robolectric tests of CommonUtil's effects as seen through other classes. The first test fills
 * TinyDB, the contacts database, the tournament table and the freedom pass ids under an earlier
 * app mode, and checks each is filled. It then launches SplashScreenActivity and checks that each
 * is empty, while the first-run flag written after the wipe survives. The second test checks that
 * getDefaultParameters returns a separate map on each call, built from the latest stored login.
 */
package co.garrivio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.TestHost;
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aStartFromAnotherAppModeWipesEverythingAndStillStoresWhatFollows() throws Exception {
        TestHost.saveLogin();
        TinyDB tinyDB = TinyDB.getInstance(app);
        // a user who signed in with Google in an earlier app mode
        tinyDB.putString("app_mode", "garrivio");
        tinyDB.putString("KEY_AUTH_SELECTION", "google");
        SportsUnityDBHelper.getInstance(app).addToContacts("Ravi", "u2002", null, 2);
        TournamentHandler.updateTournamentLeaderboard(app, new JSONArray().put(new JSONObject()
                .put("username", "u2002").put("name", "Ravi").put("photo", "").put("rank", 1)
                .put("points", 40).put("group_id", "77")));
        // These checks run before the launch, so the empty results afterwards prove the wipe and
        // not a store that was never filled.
        assertNotNull(SportsUnityDBHelper.getInstance(app).getContactByUserID("u2002"));
        assertEquals(1, GameDBHelper.getInstance(app).getTournamentUserEntries("77").size());
        assertFalse(FreedomPassMetadataHandler.getFreedomPassIds(app).isEmpty());

        // setup() drives the activity through create, start and resume. The asserts follow with no
        // waiting, so the wipe has to finish within it.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals("", tinyDB.getString("userjid"));
        assertTrue(FreedomPassMetadataHandler.getFreedomPassIds(app).isEmpty());
        assertFalse(UserUtil.isUserRegistered());
        assertNull(SportsUnityDBHelper.getInstance(app).getContactByUserID("u2002"));
        assertTrue(GameDBHelper.getInstance(app).getTournamentUserEntries("77").isEmpty());
        // the flag written after the wipe is kept: no intro again, the login screen instead
        assertFalse(tinyDB.getBoolean("is_first_run", true));
        // With the login wiped and is_first_run false, the splash screen goes on to the social
        // login screen.
        assertEquals(SocialLoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void defaultParametersAreANewMapOfTheStoredLogin() throws Exception {
        // Fixing ANDROID_ID gives the udid entry a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        TestHost.saveLogin();
        HashMap<String, String> logged = CommonUtil.getDefaultParameters(app);
        // The returned map is altered on purpose, so the later checks show that edits to one
        // result don't leak into the next call.
        logged.remove("password");
        logged.put("txn_id", "t1");

        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // A copy of the canned LOGIN reply gets a new username and password, so the second map can
        // only match if it is read from this new login.
        login.getJSONObject("user").put("username", "u3003").put("password", "p3003");
        LoginDataHandler.handleLoginData(app, login);
        HashMap<String, String> expected = new HashMap<>();
        expected.put("username", "u3003");
        expected.put("password", "p3003");
        // The expected map has exactly four entries, so any extra key such as txn_id, or a
        // leftover from the first login, fails the test.
        expected.put("apk_version", "41");
        expected.put("udid", "device-7");
        HashMap<String, String> next = CommonUtil.getDefaultParameters(app);
        assertNotSame(logged, next);
        assertEquals(expected, next);
    }
}
