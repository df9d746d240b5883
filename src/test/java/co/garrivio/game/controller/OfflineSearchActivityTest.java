/*
 * Opens a friend's ghost challenge through DeepLinkHandlerActivity, using a link built the same
 * way the detail screen shares it, then checks where each server reply leads. The main test pauses
 * Robolectric's frame clock, so the countdown before the game and each question's timer move only
 * with idleFor. It then answers every question right and waits in real time for the result upload.
 * The other tests set refusal replies, an aged link and an early back press, and check each one by
 * the next started activity or the latest dialog.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.GameClient;
import co.garrivio.stub.GameServerStandIn;

/**
 * A friend's ghost challenge opened by its link: played against the friend's recorded answers
 * up to the result, and the server's refusals and an old link leading where the code says.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSearchActivityTest {

    /**
     * The friend's challenge key: the fetch sends it as the ID parameter, and a refusal passes it
     * on as match_id.
     */
    private static final String RAVIS_CHALLENGE = "u2002_mk7002_offline";

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        GameClient.getInstance().onDestroy();
    }

    @Test
    public void aFriendsChallengeLinkIsPlayedAgainstTheRecordedAnswers() throws Exception {
        int fetchCalls = server.calls("FETCH_OFFLINE_CHALLENGE").size();
        // The value is in seconds, because open puts it into g_exp_time as the second the link was
        // made.
        Activity search = TestHost.follow(open(System.currentTimeMillis() / 1000));
        assertEquals(OfflineSearchActivity.class, search.getClass());
        TestHost.waitFor(() -> TestHost.texts(search).contains("Ravi Kumar"));
        List<GameServerStandIn.Call> fetches = server.calls("FETCH_OFFLINE_CHALLENGE");
        assertEquals(fetchCalls + 1, fetches.size());
        assertEquals(RAVIS_CHALLENGE, fetches.get(fetchCalls).params().get("ID"));

        // from here animation frames come only as time passes, so a question's 15 s timer takes 15 s
        ShadowChoreographer.setPaused(true);
        // Lets the 6 s before the start pass, after which the search screen starts the game.
        TestHost.idleFor(6000);
        Activity game = TestHost.follow(search);
        assertEquals(OfflineGameActivity.class, game.getClass());
        int resultCalls = server.calls("SUBMIT_OFFLINE_MATCH_RESULT").size();
        answerRightUntilTheEnd(game, Arrays.asList("Mars", "11", "Tokyo"));
        Activity result = TestHost.follow(game);
        assertEquals(GameResultActivity.class, result.getClass());
        TestHost.idleFor(100);
        List<String> texts = TestHost.texts(result);
        assertTrue(texts.toString(), texts.contains("YOU WIN") && texts.contains("Ravi Kumar") && texts.contains("10 PTS"));
        // The upload needs real time, so each round sleeps 50 ms of real time and idles the looper
        // 50 ms. At most 100 rounds (about 5 s) run, stopping as soon as a new upload is counted.
        for (int step = 0; step < 100 && server.calls("SUBMIT_OFFLINE_MATCH_RESULT").size() == resultCalls; step++) {
            Thread.sleep(50);
            TestHost.idleFor(50);
        }
        assertEquals(resultCalls + 1, server.calls("SUBMIT_OFFLINE_MATCH_RESULT").size());
    }

    @Test
    public void refusalsAndAnOldLinkLeadWhereTheCodeSays() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Status 150 with "Already Played" finishes the search screen and opens the detail, with
        // home set in its ID JSON.
        server.reply("FETCH_OFFLINE_CHALLENGE", "{\"status\":150,\"info\":\"Already Played\"}");
        Activity search = TestHost.follow(open(now));
        TestHost.waitFor(() -> search.isFinishing());
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(OfflineDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject id = new JSONObject(detail.getStringExtra("ID"));
        assertEquals(RAVIS_CHALLENGE, id.getString("match_id"));
        assertTrue(id.getBoolean("home"));

        // The same status with this info ends in a dialog instead. Its text has no final full
        // stop, unlike the dialog for the aged link below, and that difference tells the two paths
        // apart.
        server.reply("FETCH_OFFLINE_CHALLENGE", "{\"status\":150,\"info\":\"Challenge Expired Or Not Created\"}");
        Activity refused = TestHost.follow(open(now));
        // Waits until a dialog exists and its description has been filled in, not only until it
        // shows.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().length() > 0);
        assertDialogLeadsHome(refused, "This challenge has expired");

        // The link was made 25 × 60 × 60 = 90000 s, or 25 hours, ago. Its dialog is checked right
        // after setup, with no wait for a reply.
        Activity oldLink = open(now - 25 * 60 * 60);
        assertDialogLeadsHome(oldLink, "This challenge has expired.");
    }

    @Test
    public void backBeforeTheStartLeadsHomeAndTheGameNeverOpens() throws Exception {
        // time passes only when the test lets it, so back comes within the 6 s before the start
        ShadowChoreographer.setPaused(true);
        Activity search = TestHost.follow(open(System.currentTimeMillis() / 1000));
        TestHost.waitFor(() -> {
            TestHost.idleFor(20);
            return TestHost.texts(search).contains("Ravi Kumar");
        });
        // Back, pressed while the countdown is held, starts HomeActivity.
        search.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        TestHost.idleFor(6000);
        // Six more seconds pass and no further activity starts, so the game did not open after
        // back.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** Ravi's challenge link as OfflineDetailActivity shares it, made at the given second. */
    private static Activity open(long madeAt) throws Exception {
        // Carries the fields the detail test decodes from a shared link (g_key and g_jid), here
        // with the friend's values, plus owner, metadata, quiz type and the creation second.
        JSONObject challenge = new JSONObject().put("g_key", RAVIS_CHALLENGE).put("g_owner", "Ravi Kumar")
                .put("g_jid", "u2002").put("g_metadata", "free_trivia").put("g_quiz_type", "quiz_type_gk")
                .put("g_exp_time", madeAt);
        // The whole JSON text is URL-encoded and appended after '?', the same form the detail test
        // decodes.
        Uri link = Uri.parse("https://quizhub.example/ghost_match/?" + URLEncoder.encode(challenge.toString(), "UTF-8"));
        return Robolectric.buildActivity(DeepLinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    /**
     * Checks the latest dialog's text exactly, taps its spectate button, and expects HomeActivity
     * to start and the activity to finish.
     */
    private static void assertDialogLeadsHome(Activity activity, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.spectate).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Taps the right option of each question as soon as it can be answered, until the game ends.
     * The game times a tap by the wall clock, which this test does not simulate, and scores a 0 ms
     * answer as a slow one, so each tap comes a few real milliseconds after the options show.
     */
    private static void answerRightUntilTheEnd(Activity game, List<String> rightAnswers) throws InterruptedException {
        int[] options = {R.id.option_a_t, R.id.option_b_t, R.id.option_c_t, R.id.option_d_t};
        // Runs at most 1200 rounds of 100 ms simulated time, 120 s in all, and ends once the game
        // starts its next activity.
        for (int step = 0; step < 1200 && shadowOf(game).peekNextStartedActivity() == null; step++) {
            TestHost.idleFor(100);
            for (int id : options) {
                Button option = (Button) game.findViewById(id);
                // Taps an option only if it is clickable, has a listener and shows one of the
                // right answers. A missing view is skipped.
                if (option != null && option.isClickable() && option.hasOnClickListeners() && rightAnswers.contains(option.getText().toString())) {
                    Thread.sleep(20);
                    option.performClick();
                }
            }
        }
    }
}
