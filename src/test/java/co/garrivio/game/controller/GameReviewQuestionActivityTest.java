/*
 * Tests the review after a match and the error report sent from it. The first test plays a bot
 * match through MatchRun without answering, opens the review from GameResultActivity, reports an
 * error on the first question and goes home. The other two tests load the questions straight into
 * GamePlayHandler's game logic and open the review on its own. With the choreographer paused and
 * the app's classes instrumented, timers and animations advance as MatchRun lets simulated time
 * pass. Submitting uses touch so that a disabled submit button refuses the tap as it would for a
 * user.
 */
package co.garrivio.game.controller;

import static co.garrivio.game.controller.MatchRun.ME;
import static co.garrivio.game.controller.MatchRun.obj;
import static co.garrivio.game.controller.MatchRun.send;
import static co.garrivio.game.controller.MatchRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.entities.SFSRoom;

// The app's classes read the simulated clock too, so an answer's time counts as the run lets it pass.
@Config(instrumentedPackages = "co.garrivio")
@RunWith(RobolectricTestRunner.class)
public class GameReviewQuestionActivityTest {

    private GameServerStandIn server;
    /**
     * The questions array of MatchRun.questionsReply(), used to look up the correct option of the
     * reported question.
     */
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
    public void afterAMatchItsQuestionsAreReviewedAndAnErrorIsReported() throws Exception {
        Activity result = botMatchWithoutAnswers();
        result.findViewById(R.id.review_quiz).performClick();
        Activity review = TestHost.follow(result);
        assertEquals(GameReviewQuestionActivity.class, review.getClass());
        MatchRun.waitFor(() -> "REVIEW QUIZ".equals(text(review, R.id.title_text)));
        // the match's questions, in the order played, on the pages
        String first = GamePlayHandler.getInstance().getGamePlayLogic().getQuestions().get(0).getQuestion();
        assertTrue(TestHost.texts(review).contains(first));
        assertEquals(3, ((android.support.v4.view.ViewPager) review.findViewById(R.id.view_pager)).getAdapter().getCount());

        review.findViewById(R.id.report_error).performClick();
        MatchRun.pass(100);
        assertEquals("REPORT ERROR", text(review, R.id.title_text));
        List<String> texts = TestHost.texts(review);
        assertTrue(texts.toString(), texts.contains("Wrong answer") && texts.contains("Spelling mistake"));
        // Row 1 is "Spelling mistake", sent as ["spelling_mistake"]. Row 0, "Wrong answer", is
        // sent as ["wrong_answer"] in the next test.
        row(review, 1).performClick();
        review.findViewById(R.id.submit_layout).performClick();
        // Waiting for the SUCCESS toast makes sure the report call has been recorded before last()
        // reads it.
        MatchRun.waitFor(() -> "SUCCESS".equals(ShadowToast.getTextOfLatestToast()));
        GameServerStandIn.Call report = last("CALL_NAME_QUESTION_ERROR_REPORT");
        assertEquals(first, report.params().get("question_text"));
        assertEquals("[\"spelling_mistake\"]", report.params().get("possible_errors"));
        assertEquals(MatchRun.correctOption(questions, first), report.params().get("correct_answer"));
        assertEquals("1275", report.params().get("q_rating"));
        // a second later the review is back
        MatchRun.pass(1000);
        assertEquals("REVIEW QUIZ", text(review, R.id.title_text));

        // home, over the screens below it
        review.findViewById(R.id.finish).performClick();
        assertTrue(review.isFinishing());
        // The result screen is still under the finished review, so its home button can be clicked
        // here.
        result.findViewById(R.id.go_home).performClick();
        Intent home = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(result.isFinishing());
    }

    @Test
    public void aReportNeedsAChosenErrorAndAFailedOneCanBeSentAgain() throws Exception {
        // Loading the questions reply into the game logic gives the review its questions without
        // playing a match.
        GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(MatchRun.questionsReply());
        Activity review = Robolectric.buildActivity(GameReviewQuestionActivity.class).setup().get();
        MatchRun.waitFor(() -> "REVIEW QUIZ".equals(text(review, R.id.title_text)));
        review.findViewById(R.id.report_error).performClick();
        MatchRun.pass(100);
        // Reports already recorded are counted so the later checks compare against this number
        // rather than zero.
        int reports = server.calls("CALL_NAME_QUESTION_ERROR_REPORT").size();

        // nothing chosen: a tap on submit is refused
        View submit = review.findViewById(R.id.submit_layout);
        // performClick would call the listener even on a disabled view, so a down and up event are
        // sent instead.
        touch(submit);
        MatchRun.pass(500);
        assertEquals(reports, server.calls("CALL_NAME_QUESTION_ERROR_REPORT").size());

        // a choice made and taken back again refuses it too
        row(review, 0).performClick();
        // A second click on the same row takes the choice back, leaving nothing chosen.
        row(review, 0).performClick();
        touch(submit);
        MatchRun.pass(500);
        assertEquals(reports, server.calls("CALL_NAME_QUESTION_ERROR_REPORT").size());

        // the server fails: the choice stays and can be sent again
        row(review, 0).performClick();
        server.reply("CALL_NAME_QUESTION_ERROR_REPORT", 500, "{}");
        touch(submit);
        MatchRun.waitFor(() -> "Something went wrong! Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("REPORT ERROR", text(review, R.id.title_text));
        server.replyFromFile("CALL_NAME_QUESTION_ERROR_REPORT");
        touch(submit);
        MatchRun.waitFor(() -> "SUCCESS".equals(ShadowToast.getTextOfLatestToast()));
        // The row 0 choice made before the failure is still selected, and it is what the resend
        // carries.
        assertEquals("[\"wrong_answer\"]", last("CALL_NAME_QUESTION_ERROR_REPORT").params().get("possible_errors"));
    }

    @Test
    public void aFailedLoadIsRetriedAndTheReportGoesBackToTheReview() throws Exception {
        GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(MatchRun.questionsReply());
        // The list of error types fails first, so the review shows error_layout instead of the
        // questions.
        server.reply("CALL_NAME_LIST_ERROR_TYPES", 500, "{}");
        Activity review = Robolectric.buildActivity(GameReviewQuestionActivity.class).setup().get();
        MatchRun.waitFor(() -> review.findViewById(R.id.error_layout).isShown());
        server.replyFromFile("CALL_NAME_LIST_ERROR_TYPES");
        review.findViewById(R.id.retry).performClick();
        MatchRun.waitFor(() -> "REVIEW QUIZ".equals(text(review, R.id.title_text)));
        assertEquals(View.GONE, review.findViewById(R.id.error_layout).getVisibility());
        review.findViewById(R.id.report_error).performClick();
        // With the report open, back returns to the review rather than closing the activity.
        review.onBackPressed();
        assertEquals("REVIEW QUIZ", text(review, R.id.title_text));
        assertFalse(review.isFinishing());
    }

    /** A free match the server starts with a bot, in which the player lets the time run out. */
    private Activity botMatchWithoutAnswers() throws Exception {
        Activity search = MatchRun.searchFromHome(0);
        SFSRoom room = MatchRun.joinRoom("mk_review_1");
        // The app's first "uid" message is awaited before the room's shared questions and the
        // lobby are set.
        MatchRun.waitFor(() -> !sent("uid").isEmpty());
        MatchRun.keepSharedQuestions(room);
        MatchRun.lockLobby(room);
        send("cc", obj("u", ME));
        // Waits until the latest "uid" message carries a "pc" value before sending "st", after
        // which the search screen leads to the game.
        MatchRun.waitFor(() -> sent("uid").get(sent("uid").size() - 1).getBool("pc") != null);
        send("st", obj("bt", true));
        Activity game = TestHost.follow(search);
        // No answers are given, so the game ends when its timers run out and starts the result
        // screen.
        MatchRun.idleUntil(() -> Shadows.shadowOf(game).peekNextStartedActivity() != null);
        Activity result = MatchRun.result(game);
        assertEquals(GameResultActivity.class, result.getClass());
        assertTrue(TestHost.texts(result).contains("YOU LOSE"));
        return result;
    }

    private static View row(Activity review, int position) {
        RecyclerView list = (RecyclerView) review.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which makes
        // this throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap, which a disabled view does not take as a click. */
    private static void touch(View view) {
        // A down at time 0 and an up at time 10, both at point (1, 1) with no meta state, make one
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GameServerStandIn.Call last(String callName) {
        List<GameServerStandIn.Call> calls = server.calls(callName);
        // Needs at least one call of that name; with none, get(-1) throws.
        return calls.get(calls.size() - 1);
    }
}
