package co.garrivio.game.controller;

import static co.garrivio.game.controller.MatchRun.ME;
import static co.garrivio.game.controller.MatchRun.obj;
import static co.garrivio.game.controller.MatchRun.send;
import static co.garrivio.game.controller.MatchRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.requests.LogoutRequest;

// The app's classes read the simulated clock too, so an answer's time counts as the run lets it pass.
@Config(instrumentedPackages = "co.garrivio")
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameServerStandIn server;
    private JSONArray questions;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        // animation frames come only as time passes, so a question's 15 s timer takes 15 s
        ShadowChoreographer.setPaused(true);
        TestHost.saveLogin();
        questions = MatchRun.questionsReply().getJSONArray("questions");
    }

    @Test
    public void liveMatchIsPlayedAgainstTheServerAndEndsWithTheComputedResult() throws Exception {
        int results = server.calls("SUBMIT_MATCH_RESULT").size();
        int buckets = server.calls("SUBMIT_MATCH_BUCKET").size();
        // the stake of 10: its entry dialog, then gear-up and the search
        Activity search = MatchRun.searchFromHome(1);
        JSONObject initiate = new JSONObject(last("INITIATE_MATCH_REQUEST").body);
        assertEquals("cash", initiate.getString("match_type"));
        ISFSObject g = sent("g").get(0);
        assertEquals("cash_1", g.getUtfString("rg"));
        assertEquals(5, (int) g.getInt("mx"));
        assertEquals(15, (int) g.getInt("lt"));

        start(search, "mk_live_1");
        Activity game = TestHost.follow(search);
        assertEquals(GameActivity.class, game.getClass());

        // question 1: I answer right after a second (6), Ravi right after four (4)
        play(game, 1);
        MatchRun.pass(1000);
        MatchRun.tap(game, correct(game));
        ISFSObject myAnswer = sent("q").get(0);
        assertEquals(1, (int) myAnswer.getInt("qn"));
        assertEquals(correct(game), myAnswer.getUtfString("ao"));
        assertTrue("d=" + myAnswer.getInt("d"), myAnswer.getInt("d") >= 1000 && myAnswer.getInt("d") < 1100);
        opponent(1, correct(game), 4000);
        assertEquals("+4", scoreOf(game, "u2002"));
        board(game, 1);
        assertTrue(sent("uid").get(sent("uid").size() - 1).getBool("lr"));
        assertEquals("6", pointsOf(game, ME));

        // question 2: Ravi plays a power on me, I let the time run out (no answer), Ravi is right after five (4)
        play(game, 2);
        send("qa", obj("a", obj("qn", 500, "u", "u2002", "ao", "blink_all")));
        MatchRun.pass(10);
        LinearLayout power = (LinearLayout) game.findViewById(R.id.power2_t);
        assertEquals(View.VISIBLE, power.getVisibility());
        assertEquals("BLINK ALL", ((TextView) ((LinearLayout) power.getChildAt(1)).getChildAt(0)).getText().toString());
        MatchRun.pass(15100);
        ISFSObject timedOut = sent("q").get(sent("q").size() - 1);
        assertEquals("no_answer", timedOut.getUtfString("ao"));
        assertEquals(2, (int) timedOut.getInt("qn"));
        opponent(2, correct(game), 5000);
        // with no answer of mine, the server's "co" reveals the correct option
        String right = correct(game);
        send("co", obj("qn", 2));
        MatchRun.pass(300);
        View rightButton = game.findViewById(R.id.option_layout_t).findViewWithTag(right);
        assertEquals(R.drawable.ic_correct_option_t, Shadows.shadowOf(rightButton.getBackground()).getCreatedFromResId());
        leaderboard();

        // question 3: I answer right after four seconds (4), Ravi wrong (0)
        play(game, 3);
        MatchRun.pass(4000);
        MatchRun.tap(game, correct(game));
        opponent(3, wrong(correct(game)), 3000);
        board(game, 3);

        send("sp", obj());
        Activity result = MatchRun.result(game);
        assertEquals(GameResultActivity.class, result.getClass());
        List<String> texts = TestHost.texts(result);
        assertTrue(texts.toString(), texts.contains("YOU WIN"));
        assertTrue(texts.toString(), texts.contains("RANK 1st"));
        assertTrue(texts.toString(), texts.indexOf("10 PTS") < texts.indexOf("8 PTS"));
        assertEquals(results + 1, server.calls("SUBMIT_MATCH_RESULT").size());
        JSONObject submitted = new JSONObject(last("SUBMIT_MATCH_RESULT").body);
        assertEquals("mk_live_1", submitted.getString("unique_key"));
        assertEquals(1, submitted.getInt("rank"));
        assertEquals(10, submitted.getJSONObject("match_details").getInt("match_points"));
        assertEquals(10, submitted.getJSONObject("players_result").getJSONObject(ME).getInt("score"));
        assertEquals(8, submitted.getJSONObject("players_result").getJSONObject("u2002").getInt("score"));
        assertEquals(buckets + 1, server.calls("SUBMIT_MATCH_BUCKET").size());
    }

    @Test
    public void leavingTheMatchOrLosingTheServerAbandonsIt() throws Exception {
        // Back and "yes" in the leave dialog: the paid match is marked left and the connection closed
        Activity search = MatchRun.searchFromHome(1);
        start(search, "mk_left_1");
        Activity game = TestHost.follow(search);
        assertEquals(1, status("mk_left_1"));
        play(game, 1);
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.game_dialog_positive).performClick();
        assertTrue(game.isFinishing());
        assertEquals(2, status("mk_left_1"));
        assertTrue(MatchRun.client().getSentRequests().stream().anyMatch(r -> r instanceof LogoutRequest));

        // the server stops after a question: 30 s later the match is given up as abandoned
        int results = server.calls("SUBMIT_MATCH_RESULT").size();
        search = MatchRun.searchFromHome(1);
        start(search, "mk_lost_1");
        game = TestHost.follow(search);
        play(game, 1);
        MatchRun.pass(30000);
        Activity result = MatchRun.result(game);
        assertEquals(GameResultActivity.class, result.getClass());
        assertTrue(TestHost.texts(result).contains("MATCH ABANDONED"));
        assertEquals(results, server.calls("SUBMIT_MATCH_RESULT").size());
    }

    /** The match's status in the local table of paid matches. */
    private int status(String matchKey) {
        Cursor cursor = GameDBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select status from gameStatusEntryTable where match_id = ?", new String[]{matchKey});
        cursor.moveToFirst();
        int status = cursor.getInt(0);
        cursor.close();
        return status;
    }

    /** The server's part from the room join to the start: questions, lock, consumption, start. */
    private void start(Activity search, String matchKey) throws Exception {
        SFSRoom room = MatchRun.joinRoom(matchKey, MatchRun.player(2, "u2002", "Ravi", 1180));
        // the join finds no questions in the room and fetches them; so does the server's "cq"
        send("cq", obj("u", ME));
        MatchRun.waitFor(() -> sent("uid").size() == 2);
        assertEquals(matchKey, new JSONObject(last("GAME_QUESTIONS").body).getString("unique_key"));
        assertEquals(3, (int) sent("uid").get(0).getInt("c"));
        MatchRun.keepSharedQuestions(room);
        MatchRun.lockLobby(room);
        send("cc", obj("u", ME));
        MatchRun.waitFor(() -> sent("uid").get(sent("uid").size() - 1).getBool("pc") != null);
        assertEquals("[\"u1001\",\"u2002\"]", last("CALL_CONSUMPTION").params().get("usernames"));
        assertEquals("false", last("CALL_CONSUMPTION").params().get("multi_bot_match"));
        assertEquals(2, (int) sent("uid").get(sent("uid").size() - 1).getInt("c"));
        send("st", obj("bt", false));
    }

    /** The server's next question, asked while the board is up; returns once its options take taps. */
    private void play(Activity game, int question) throws Exception {
        send("nq", obj("qn", question));
        MatchRun.idleUntil(() -> MatchRun.optionsOpen(game));
    }

    private void opponent(int question, String option, int delta) {
        send("qa", obj("a", obj("qn", question, "u", "u2002", "ao", option, "d", delta)));
        MatchRun.pass(10);
    }

    /** The server's "co" for the question, then its leaderboard. */
    private void board(Activity game, int question) {
        send("co", obj("qn", question));
        MatchRun.pass(300);
        leaderboard();
    }

    private void leaderboard() {
        send("lb", obj());
        // the points count up, the countdown of 3 s ends with "ready"
        MatchRun.pass(4100);
    }

    private String correct(Activity game) throws Exception {
        return MatchRun.correctOption(questions, MatchRun.question(game));
    }

    private static String wrong(String option) {
        return option.equals("option_a") ? "option_b" : "option_a";
    }

    private static String pointsOf(Activity game, String jid) {
        View row = game.findViewById(R.id.recycle_view).findViewWithTag(jid);
        return ((TextView) row.findViewById(R.id.player_points)).getText().toString();
    }

    private static String scoreOf(Activity game, String jid) {
        View row = game.findViewById(R.id.recycle_view).findViewWithTag(jid);
        return ((TextView) row.findViewById(R.id.score)).getText().toString();
    }

    private GameServerStandIn.Call last(String callName) {
        List<GameServerStandIn.Call> calls = server.calls(callName);
        return calls.get(calls.size() - 1);
    }
}
