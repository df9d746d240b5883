/*
 * Robolectric tests that take a match from the home screen through gear-up and the search to the
 * game and result screens. MatchRun plays the SmartFox game server by dispatching room and
 * extension events to the client the search created, and GameServerStandIn answers and records the
 * HTTP calls. setUp must run before each test: it pauses the choreographer, stores the login and
 * reads the questions the client will be given. The start helper plays the server's part up to the
 * consumption call, and last() reads what the client posted. The tests then compare the result
 * screen's texts with the submitted body.
 */
package co.garrivio.game.controller;

import static co.garrivio.game.controller.MatchRun.ME;
import static co.garrivio.game.controller.MatchRun.obj;
import static co.garrivio.game.controller.MatchRun.send;
import static co.garrivio.game.controller.MatchRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LogoutRequest;

// The app's classes read the simulated clock too, so an answer's time counts as the run lets it pass.
@Config(instrumentedPackages = "co.garrivio")
@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {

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
    public void serversBotStartIsPlayedAgainstTheBotsAnswers() throws Exception {
        // Card 0 is the free stake, so searchFromHome taps play with no entry dialog, because card
        // > 0 is false.
        Activity search = MatchRun.searchFromHome(0);
        // Kept before the game opens, so the logout check reads this search's client even if
        // SmartFox.getLastCreated() later returns another one.
        SmartFox client = MatchRun.client();
        start(search, "mk_bot_1");
        // A bot match key gives a consumption call with multi_bot_match "false".
        assertEquals("false", last("CALL_CONSUMPTION").params().get("multi_bot_match"));
        send("st", obj("bt", true));
        Activity game = TestHost.follow(search);
        assertEquals(GameActivity.class, game.getClass());
        // The bot match runs in the client, which has sent a LogoutRequest on this SmartFox client
        // by the time the game screen is shown.
        assertTrue(loggedOut(client));

        // the bot answers 2 of 3 right (6 and 4 points); the player all three within a second (6 each)
        Activity result = MatchRun.playLocally(game, 1000, q -> correct(q));
        assertEquals(GameResultActivity.class, result.getClass());
        List<String> texts = TestHost.texts(result);
        assertTrue(texts.toString(), texts.contains("YOU WIN"));
        assertTrue(texts.toString(), texts.contains("RANK 1st"));
        // The higher score is listed first: the player's 18 (3 × 6) comes before the bot's 10 (6 +
        // 4).
        assertTrue(texts.toString(), texts.indexOf("18 PTS") < texts.indexOf("10 PTS"));
        // The body of the latest SUBMIT_MATCH_RESULT call, parsed as JSON.
        JSONObject submitted = new JSONObject(last("SUBMIT_MATCH_RESULT").body);
        assertTrue(submitted.getBoolean("bot_play"));
        assertEquals("u3003", submitted.getString("bot_user"));
        assertEquals(18, submitted.getJSONObject("match_details").getInt("match_points"));
        assertEquals("w", submitted.getJSONObject("match_details").getString("match_result"));

        // play again: gear-up once more, as a rematch
        result.findViewById(R.id.play_again).performClick();
        Intent again = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(GearUpActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("re", false));
        assertTrue(result.isFinishing());
    }

    @Test
    public void ghostMatchIsPlayedOfflineAgainstTheRecordedAnswers() throws Exception {
        // A fresh copy of the stock reply with a ghost_match added, which holds two recorded
        // players who answered the same three questions.
        JSONObject reply = MatchRun.questionsReply();
        reply.put("ghost_match", new JSONObject()
                .put("game_rules", reply.getJSONArray("game_rules"))
                .put("questions", questions)
                .put("quiz_count", 3)
                .put("match_id", "ghost_77")
                .put("user_response", new JSONArray()
                        .put(ghost("u4001", "Asha", q(0, true, 2000), q(1, true, 5000), q(2, false, 3000)))
                        .put(ghost("u4002", "Dev", q(0, false, 1500), q(1, false, 4000), q(2, true, 8000)))));
        // Replaces the GAME_QUESTIONS reply for this test only.
        server.reply("GAME_QUESTIONS", reply.toString());

        Activity search = MatchRun.searchFromHome(0);
        start(search, "mk_ghost_1");
        // A ghost match key gives multi_bot_match "true", with the ghost match's id as its key.
        assertEquals("true", last("CALL_CONSUMPTION").params().get("multi_bot_match"));
        assertEquals("ghost_77", last("CALL_CONSUMPTION").params().get("multi_bot_match_key"));
        send("st", obj("bt", true));
        // the recorded players are revealed one by one before the game opens
        MatchRun.idleUntil(() -> Shadows.shadowOf(search).peekNextStartedActivity() != null);
        Activity game = TestHost.follow(search);
        assertEquals(OfflineGameActivity.class, game.getClass());

        // only the first answer is right: 6 points, behind Asha's 10 and ahead of Dev's 2
        int[] n = {0};
        // The counter is held in an array because the lambda can only capture an effectively final
        // variable. The first call picks the right option and every later one picks a wrong one.
        Activity result = MatchRun.playLocally(game, 1000, q -> n[0]++ == 0 ? correct(q) : wrong(correct(q)));
        assertEquals(GameResultActivity.class, result.getClass());
        List<String> texts = TestHost.texts(result);
        assertTrue(texts.toString(), texts.contains("YOU LOSE"));
        assertTrue(texts.toString(), texts.contains("RANK 2nd"));
        // The three totals must appear in falling order: 10, then 6, then 2.
        assertTrue(texts.toString(), texts.indexOf("10 PTS") < texts.indexOf("6 PTS"));
        assertTrue(texts.toString(), texts.indexOf("6 PTS") < texts.indexOf("2 PTS"));
        JSONObject submitted = new JSONObject(last("SUBMIT_MATCH_RESULT").body);
        assertTrue(submitted.getBoolean("multi_bot_match"));
        assertEquals(2, submitted.getInt("rank"));
        assertEquals("ghost_77", submitted.getJSONObject("match_details").getString("multi_bot_match_key"));
        // players_result is keyed by each recorded player's username.
        assertEquals(10, submitted.getJSONObject("players_result").getJSONObject("u4001").getInt("score"));
    }

    @Test
    public void gearUpOnASlowDeviceStillStartsTheSearch() throws Exception {
        // The first multiplayer match is entered as a random play before gear-up is built
        // directly, in place of the taps searchFromHome makes.
        Context app = RuntimeEnvironment.getApplication();
        TournamentMetadata free = TournamentHandler.getTournamentDetail(app, TournamentHandler.getMultiPlayerMatches(app).get(0));
        TournamentHandler.eventEnterTournament(app, "random", free.getType(), free.getGameType(), null);
        Activity gearUp = Robolectric.buildActivity(GearUpActivity.class).setup().get();
        // a frame every 200 ms: the device-animation check sees 0, 1, 3, 4, 5 and never 2
        for (int i = 0; i < 6; i++) {
            TestHost.idleFor(200);
        }
        // If gear-up never started the search, next is null and the assertion reports null as the
        // class name rather than throwing a NullPointerException.
        Intent next = Shadows.shadowOf(gearUp).getNextStartedActivity();
        assertEquals(GameSearchActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** The server's part, alone in a room: questions, lock, consumption. */
    private void start(Activity search, String matchKey) throws Exception {
        // The room holds only the client, so the consumption call lists one username.
        SFSRoom room = MatchRun.joinRoom(matchKey);
        // Waits until the client has sent at least one "uid" request. keepSharedQuestions reads
        // the last one that carries "a", and it fails if there is none.
        MatchRun.waitFor(() -> !sent("uid").isEmpty());
        MatchRun.keepSharedQuestions(room);
        MatchRun.lockLobby(room);
        send("cc", obj("u", ME));
        // Waits until the client's newest "uid" request carries "pc".
        MatchRun.waitFor(() -> sent("uid").get(sent("uid").size() - 1).getBool("pc") != null);
        assertEquals("[\"" + ME + "\"]", last("CALL_CONSUMPTION").params().get("usernames"));
    }

    private static boolean loggedOut(SmartFox client) {
        // Any LogoutRequest among all the requests sent counts, wherever it falls in the order.
        for (IRequest request : client.getSentRequests()) {
            if (request instanceof LogoutRequest) {
                return true;
            }
        }
        return false;
    }

    /**
     * One recorded player: the username and name are given, the photo is empty, the elo is fixed
     * at 1210, and the answers are kept in the order given.
     */
    private JSONObject ghost(String jid, String name, JSONObject... answers) throws Exception {
        JSONArray response = new JSONArray();
        for (JSONObject answer : answers) {
            response.put(answer);
        }
        return new JSONObject()
                .put("info", new JSONObject().put("username", jid).put("name", name).put("photo", "").put("elo", 1210))
                .put("response", response);
    }

    /**
     * The answer to the question at this index in questions: its correct option, or a different
     * option when right is false, taken after time milliseconds.
     */
    private JSONObject q(int index, boolean right, int time) throws Exception {
        String option = questions.getJSONObject(index).getString("correct_answer");
        return new JSONObject().put("option", right ? option : wrong(option)).put("time", time);
    }

    /**
     * JSON errors are wrapped so that the method fits a Function lambda. An AssertionError for an
     * unknown question is an Error, not an Exception, so it passes through unwrapped.
     */
    private String correct(String question) {
        try {
            return MatchRun.correctOption(questions, question);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String wrong(String option) {
        // The result always differs from the input: option_a gives option_b, and any other key
        // gives option_a.
        return option.equals("option_a") ? "option_b" : "option_a";
    }

    private GameServerStandIn.Call last(String callName) {
        // Throws IndexOutOfBoundsException if no call of that name was recorded.
        List<GameServerStandIn.Call> calls = server.calls(callName);
        return calls.get(calls.size() - 1);
    }
}
