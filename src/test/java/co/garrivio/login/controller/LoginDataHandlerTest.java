/*
 * Tests how LoginDataHandler.handleLoginData stores a LOGIN reply, and what later code reads back
 * from it. Each test loads the recorded LOGIN reply, changes one or two fields, and passes it to
 * the handler with the Robolectric application. It then checks the result in one of four places:
 * the stored contact, TinyDB, the saved update JSON, or what HomeActivity shows once it is built
 * on top of that stored state. The server object from TestHost.fresh() is used only to count
 * SET_USER_INFO calls.
 */
package co.garrivio.login.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.UserProfileHandler;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginDataHandlerTest {

    private GameServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is kept so the name test can read the SET_USER_INFO calls it recorded, and
        // app is the context passed to the handler and to every store read back.
        server = TestHost.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aLoginUnderANewNameStoresAndSubmitsTheNewName() throws Exception {
        // A login is saved before the reply is handled, so the new name arrives on top of an
        // existing stored login rather than on an empty one.
        TestHost.saveLogin();
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // Only the user object's name changes; the rest of the recorded reply stays as it is, so
        // the stored name can only come from this edit.
        login.getJSONObject("user").put("name", "Asha Menon");
        LoginDataHandler.handleLoginData(app, login);

        assertEquals("Asha Menon", UserProfileHandler.getLoginUserDetail(app).getName());
        // the profile job sends the stored contact's name
        int before = server.calls("SET_USER_INFO").size();
        assertTrue(UserProfileHandler.getInstance().submitUserCompleteProfile(app));
        assertTrue(server.calls("SET_USER_INFO").stream().skip(before)
                .anyMatch(call -> "Asha Menon".equals(call.params().get("name"))));
    }

    @Test
    public void aLoginWithNoFreedomPassOnOfferIsStored() throws Exception {
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // An empty unlimited_purchase_cards object must leave the stored freedom pass id list
        // empty, while the rest of the reply is still stored.
        login.put("unlimited_purchase_cards", new JSONObject());
        LoginDataHandler.handleLoginData(app, login);

        assertTrue(FreedomPassMetadataHandler.getFreedomPassIds(app).isEmpty());
        // valid_till is expected unchanged under life_validity; the default 0 would come back only
        // if nothing had been stored.
        assertEquals(login.getLong("valid_till"), TinyDB.getInstance(app).getLong("life_validity", 0));
    }

    @Test
    public void anUpdateOfferedAtLoginIsShownOnHome() throws Exception {
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // The update object is compared through its toString() form below, so the handler must
        // store the object as received.
        JSONObject update = new JSONObject().put("dv", 30).put("cv", 42);
        login.put("app_update", update);
        LoginDataHandler.handleLoginData(app, login);

        assertEquals(update.toString(), UserUtil.getUpdateJson(app));
        // setup() takes home through create, start and resume, so any dialog it shows on opening
        // is in ShadowDialog's list.
        Robolectric.buildActivity(HomeActivity.class).setup();
        boolean offered = false;
        // Every shown dialog is checked, not only the latest, so the test holds whatever order
        // home shows its dialogs in; one still showing with an update_now view is enough.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            offered |= dialog.isShowing() && dialog.findViewById(R.id.update_now) != null;
        }
        assertTrue(offered);
    }

    @Test
    public void aFirstLoginWithTheRepliedMatchCountAtItsLimitShowsTheRating() throws Exception {
        // Count 4 against limit 3 passes the unlock check, so the title shows the rating, here
        // Silver.
        assertEquals("Silver", ratingTitleAfterAFirstLogin(4, 3));
    }

    @Test
    public void aFirstLoginWithTheRepliedMatchCountBelowItsLimitShowsTheLock() throws Exception {
        // Count 2 against limit 3 stays below it, so the title shows the lock text instead of a
        // rating.
        assertEquals("RATING IS LOCKED", ratingTitleAfterAFirstLogin(2, 3));
    }

    /** The title over home's rating after a first login whose reply has this count and limit. */
    private String ratingTitleAfterAFirstLogin(int matchCount, int unlockLimit) throws Exception {
        // match_count sits inside the user object, while q_rating_unlock is a top-level field of
        // the reply.
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        login.getJSONObject("user").put("match_count", matchCount);
        login.put("q_rating_unlock", unlockLimit);
        LoginDataHandler.handleLoginData(app, login);
        // setup().get() returns home after resume, so title_text already holds the text set from
        // the stored login.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return ((TextView) home.findViewById(R.id.title_text)).getText().toString();
    }
}
