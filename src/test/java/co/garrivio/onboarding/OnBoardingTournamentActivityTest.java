package co.garrivio.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.DemoQuestionsData;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.GearUpActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.model.TournamentHandler;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTournamentActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        // animation frames come only as time passes, so the scripted steps keep their times
        ShadowChoreographer.setPaused(true);
        TestHost.saveLogin();
        // what LoginDataHandler stores for a new user: the tutorial is pending
        TinyDB.getInstance(RuntimeEnvironment.getApplication()).putBoolean("display_onboarding_match", true);
    }

    @Test
    public void tutorialMatchScoresTheAnswersAndLeadsToARealMatch() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.home_play_now).getVisibility());
        home.findViewById(R.id.home_play_tutorial).performClick();
        Activity challenge = TestHost.follow(home);
        assertEquals(OnBoardingTournamentChallengeActivity.class, challenge.getClass());

        // the next screen opens eleven seconds in; a layout pending at a tick holds that tick to the
        // next frame, so the count may end a few frames later
        pass(11000 + 500);
        Activity match = TestHost.follow(challenge);
        assertEquals(OnBoardingTournamentActivity.class, match.getClass());

        // question 1: a wrong tap changes nothing, the right one starts the scripted answers
        pass(1600);
        String right = DemoQuestionsData.getQuestions().get(0).getCorrectOption();
        View wrong = match.findViewById(R.id.option_layout_t).findViewWithTag(right.equals("option_a") ? "option_b" : "option_a");
        wrong.performClick();
        assertTrue(TestHost.texts(match).contains(DemoQuestionsData.getQuestions().get(0).getQuestion()));
        answer(match, 0);
        pass(2000 + 100);
        proceed(match);
        pass(1000 + 500 + 2000 + 500 + 500 + 100);
        proceed(match);
        pass(1000 + 1500 + 1000);
        assertEquals("06", text(match, R.id.first_points));

        // question 2
        match.findViewById(R.id.next_question).performClick();
        answer(match, 1);
        pass(1000 + 100);
        proceed(match);
        pass(1000 + 1000 + 300 + 1500 + 1000);
        assertEquals("10", text(match, R.id.first_points));
        assertEquals("06", text(match, R.id.second_points));

        // question 3, the final board and the result
        match.findViewById(R.id.next_question).performClick();
        answer(match, 2);
        pass(1000 + 1000 + 1000 + 1500 + 1500);
        assertEquals("16", text(match, R.id.first_points));
        assertEquals("10", text(match, R.id.second_points));
        assertEquals("04", text(match, R.id.third_points));
        pass(1000);
        View playNow = match.findViewById(R.id.play_now);
        assertEquals(View.VISIBLE, playNow.getVisibility());
        assertFalse(TinyDB.getInstance(match).getBoolean("display_onboarding_match", true));

        // play now: the entry dialog of the first match, then home with the gear-up screen on top
        playNow.performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        entry.findViewById(R.id.play).performClick();
        assertEquals("random", TournamentHandler.getSelectedCategory(match));
        assertEquals(TournamentHandler.getMultiPlayerMatches(match).get(0), TournamentHandler.getSelectedType(match));
        assertEquals(GearUpActivity.class.getName(), Shadows.shadowOf(match).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(match).getNextStartedActivity().getComponent().getClassName());
        assertTrue(match.isFinishing());
    }

    /** Turning the device during the countdown still opens the tutorial match once. */
    @Test
    public void aCountdownRecreatedOnRotationOpensTheMatchOnce() throws Exception {
        ActivityController<OnBoardingTournamentChallengeActivity> challenge =
                Robolectric.buildActivity(OnBoardingTournamentChallengeActivity.class).setup();
        pass(3000);
        // a rotation destroys the screen and creates it anew
        challenge.pause().stop().destroy();
        Robolectric.buildActivity(OnBoardingTournamentChallengeActivity.class).setup();
        pass(11000 + 500);
        int opened = 0;
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened += started.getComponent().getClassName().equals(OnBoardingTournamentActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, opened);
    }

    /** Lets the time pass as on a screen, a frame every 16 ms. */
    private static void pass(long millis) {
        for (long left = millis; left > 0; left -= 16) {
            TestHost.idleFor(Math.min(16, left));
        }
    }

    private static void answer(Activity match, int question) throws Exception {
        String right = DemoQuestionsData.getQuestions().get(question).getCorrectOption();
        match.findViewById(R.id.option_layout_t).findViewWithTag(right).performClick();
    }

    private static void proceed(Activity match) {
        match.findViewById(R.id.showcase_click_proceed).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
