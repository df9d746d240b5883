/*
 * Checks the match cards reached from the home screen's play button, using a login built in setup.
 * That login locks the 25 stake until 500 points and adds a copied third stake. The card test
 * reads the lock panel against the user's 320 points. The play test sets INITIATE_MATCH_REQUEST
 * replies with chosen lives, coins and winnings, and checks the dialog, toast or started activity
 * for each, using the 10 card throughout.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SingleMatchFragmentTest {

    private GameServerStandIn server;
    private Activity home;

    /** A login whose metadata has a third stake, locked until 500 match points (the user has 320). */
    @Before
    public void setUp() throws Exception {
        // Starts a fresh server without saveLogin; the login comes from the altered LOGIN reply
        // handled below.
        server = TestHost.fresh();
        // on a device the Facebook SDK's own init provider does this at start; the low-coin dialog needs it
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        JSONObject cards = login.getJSONObject("multi_player_cards");
        // Sets the lock and the 500-point level on the file's stake_25 card.
        cards.getJSONObject("stake_25").put("locked", true).put("level", 500);
        // Copies stake_25 through its JSON text, so the new card_id lands only on the copy and
        // stake_50 becomes a second locked card.
        cards.put("stake_50", new JSONObject(cards.getJSONObject("stake_25").toString()).put("card_id", "cash_3"));
        // Lists four matches in this order, and the card indexes in the tests follow it.
        login.put("new_multi_player_matches", new JSONArray("[\"free_trivia\",\"stake_10\",\"stake_25\",\"stake_50\"]"));
        LoginDataHandler.handleLoginData(RuntimeEnvironment.getApplication(), login);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each test starts after the play-now tap and 100 ms of idling.
        home.findViewById(R.id.home_play_now).performClick();
        TestHost.idleFor(100);
    }

    @Test
    public void cardsComeFromTheMetadataWithTheirLocks() {
        View menu = home.findViewById(R.id.radial_menu);
        // a non-paying user's list leaves out the last card: free, 10 and the locked 25 remain
        MatchRun.tapCard(menu, 2, 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lock_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.play_buttons_layout).getVisibility());
        // The user has 320 of the 500 points needed, and 500 − 320 = 180 gives the lock message.
        assertEquals("320/500", text(home, R.id.progress_msg));
        assertEquals("180 MORE POINTS TO\nUNLOCK THIS MATCH", text(home, R.id.lock_msg));

        MatchRun.tapCard(menu, 0, 3);
        assertEquals(View.GONE, home.findViewById(R.id.lock_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.play_buttons_layout).getVisibility());
    }

    @Test
    public void livesAndFeeAreCheckedOnTheServersReply() throws Exception {
        // Index 1 of 3 is the 10 card, whose fee of 10 every play below pays.
        MatchRun.tapCard(home.findViewById(R.id.radial_menu), 1, 3);
        // no lives left
        reply(0, 50, 150);
        play();
        assertEquals("Uh Oh!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.oops_text)).getText().toString());

        // 5 coins and 2 of winnings do not cover the fee of 10
        reply(5, 5, 2);
        play();
        // A balance of 5 coins plus 2 winnings is 07, and 10 − 7 = 3 more are needed; both figures
        // are padded to two digits.
        assertEquals("Acc. balance \u20B907, Need \u20B903 more to play!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.balance_text)).getText().toString());

        // a failed request
        server.reply("INITIATE_MATCH_REQUEST", 500, "{}");
        play();
        assertEquals("OOPS! something went wrong", ShadowToast.getTextOfLatestToast());
        // Nothing is started after a failed request.
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());

        // winnings cover the missing 5 coins: the entry is bought with them, then gear-up
        reply(5, 5, 100);
        play();
        Dialog entry = ShadowDialog.getLatestDialog();
        assertEquals("\u20B910", ((TextView) entry.findViewById(R.id.entry_fee)).getText().toString());
        entry.findViewById(R.id.play).performClick();
        TestHost.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        // Reads the newest purchase call, where 10 − 5 coins = 5 units are bought from winnings.
        GameServerStandIn.Call buy = server.calls("BUY_CURRENCY_USING_SU_WINNINGS").get(server.calls("BUY_CURRENCY_USING_SU_WINNINGS").size() - 1);
        assertEquals("5", buy.params().get("units"));
        assertEquals(GearUpActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the next match reply from the file, changing only lives, energy_drinks (the coins) and
     * winning_balance.
     */
    private void reply(int lives, int coins, int winnings) throws Exception {
        JSONObject reply = new JSONObject(GameServerStandIn.readReply("INITIATE_MATCH_REQUEST"));
        reply.getJSONObject("user").put("lives", lives).put("energy_drinks", coins).put("winning_balance", winnings);
        server.reply("INITIATE_MATCH_REQUEST", reply.toString());
    }

    /** Taps the random play button and waits for the reply, which closes the progress dialog. */
    private void play() throws Exception {
        home.findViewById(R.id.play_random).performClick();
        // Captured right after the tap and before the reply, so the wait watches this progress
        // dialog and not a later one.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestHost.waitFor(() -> !progress.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
