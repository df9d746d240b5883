/*
 * Exercises the daily life flow with Robolectric: the splash opening the start screen when lives
 * have expired, the question screen claiming lives from the server, the countdown, and the won
 * screen leading home or to the invite screen. setUp stores life_validity as 1000 epoch seconds,
 * long past, so every test begins with expired lives. Tests move from screen to screen with
 * TestHost.follow or inspect the started intent through shadowOf. Server replies are rewritten per
 * call name with server.reply and restored with replyFromFile, and the recorded calls show what
 * each screen sent.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DailyLifeTest {

    private GameServerStandIn server;
    private TinyDB db;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        db = TinyDB.getInstance(RuntimeEnvironment.getApplication());
        // Validity is kept in epoch seconds, as the last test's now-plus-3600 value shows, so 1000
        // is expired for every test.
        db.putLong("life_validity", 1000L);
    }

    /** Opens the won screen of a daily life with three lives. */
    private static Intent wonIntent() {
        // The "3" lives passed here are what the won screen later shows as "03".
        return new Intent(RuntimeEnvironment.getApplication(), NotificationGameWonActivity.class)
                .putExtra("daily_life_data", "3").putExtra("ID", false);
    }

    @Test
    public void expiredLivesAtTheStartAreClaimedAndTheUserGoesHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash syncs with the server, then opens the daily life a second later.
        TestHost.waitFor(() -> {
            // The splash waits a second after its sync, so the clock has to be advanced inside the
            // poll or the started activity would never appear.
            TestHost.idleFor(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity start = TestHost.follow(splash);
        assertEquals(DailyLifeStartActivity.class, start.getClass());
        // No lives are held before the question screen claims them.
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(start));

        Activity question = TestHost.follow(start);
        // Following the start screen shows that it finishes itself when it hands over to the
        // question screen.
        assertTrue(start.isFinishing());
        assertEquals(DailyLifeQuestionActivity.class, question.getClass());
        TestHost.waitFor(() -> shadowOf(question).peekNextStartedActivity() != null);
        assertEquals("1", server.calls("call_name_daily_life").get(0).params().get("attempts"));
        assertEquals("u1001", server.calls("call_name_daily_life").get(0).params().get("username"));

        // After the claim, validity and all four balances hold the values of the stored
        // call_name_daily_life reply.
        assertEquals(4102444800L, db.getLong("life_validity", 0));
        assertEquals(3, VirtualCurrencyHandler.getLivesBalance(question));
        assertEquals(150, VirtualCurrencyHandler.getRespectiveCurrency(question, VirtualCurrencyHandler.CURRENCY_TYPE_CASH));
        assertEquals(50, VirtualCurrencyHandler.getRespectiveCurrency(question, VirtualCurrencyHandler.CURRENCY_TYPE_ENERGY_DRINKS));
        assertEquals(20, VirtualCurrencyHandler.getRespectiveCurrency(question, VirtualCurrencyHandler.CURRENCY_TYPE_ENERGY_BARS));
        Activity home = TestHost.follow(question);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(question.isFinishing());
    }

    @Test
    public void anUnrewardedClaimShowsComeBackTomorrowAndAFailedOneOffersTheRetry() throws Exception {
        JSONObject unrewarded = new JSONObject(GameServerStandIn.readReply("call_name_daily_life"));
        // Starts from the stored reply and changes only rewarded and lives, then adds one ticker
        // entry, so the outcome differs from the success case in those fields alone.
        unrewarded.getJSONObject("updated_data").put("rewarded", 0).put("lives", 0);
        JSONObject ticker = new JSONObject().put("text", "Ravi won").put("winnings", 50).put("photo", "https://images.example/u2002.png");
        server.reply("call_name_daily_life", unrewarded.put("ticker_data", new JSONArray().put(ticker)).toString());
        Activity question = Robolectric.buildActivity(DailyLifeQuestionActivity.class).setup().get();
        // Waits for a shown dialog whose sign_out button reads OKAY.
        Dialog consumed = TestHost.shownDialog(R.id.sign_out, "OKAY");
        assertEquals("UH OH!", ((TextView) consumed.findViewById(R.id.oops_text)).getText().toString());
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(question));
        // The reply's ticker array is stored unchanged under ticker_data.
        assertEquals(new JSONArray().put(ticker).toString(), db.getString("ticker_data"));
        consumed.findViewById(R.id.sign_out).performClick();
        // (Home is not built here: its ticker re-posts itself at once for as long as it shows.)
        assertEquals(HomeActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());
        assertTrue(question.isFinishing());

        // Validity is set back to the expired value so the next check reflects only the failing
        // call.
        db.putLong("life_validity", 1000L);
        // A 500 status makes the claim fail; the assertion below shows validity is then left
        // untouched.
        server.reply("call_name_daily_life", 500, "{}");
        Activity failing = Robolectric.buildActivity(DailyLifeQuestionActivity.class).setup().get();
        Dialog retry = TestHost.shownDialog(R.id.sign_out, "RETRY");
        assertEquals(1000L, db.getLong("life_validity", 0));
        // The normal reply is restored before the retry is pressed, so the retry succeeds.
        server.replyFromFile("call_name_daily_life");
        retry.findViewById(R.id.sign_out).performClick();
        TestHost.waitFor(() -> shadowOf(failing).peekNextStartedActivity() != null);
        // Three calls in all: the unrewarded claim, the failed one and the retry.
        assertEquals(3, server.calls("call_name_daily_life").size());
        // The ticker stored by the unrewarded claim is gone after the successful retry.
        assertFalse(db.contains("ticker_data"));
        assertEquals(HomeActivity.class, TestHost.follow(failing).getClass());
    }

    @Test
    public void theCountdownOpensTheQuestionAndTheWonScreenLeadsHomeUntilHomeSaysFinish() throws Exception {
        Activity countdown = Robolectric.buildActivity(DailyLifeCountdownActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        ((TextView) countdown.findViewById(R.id.countdown_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                shown.add(text.toString());
            }
        });
        // Back is ignored while the countdown runs.
        countdown.onBackPressed();
        assertFalse(countdown.isFinishing());
        // Four seconds covers the ticks for 3, 2 and 1 and then GO.
        TestHost.idleFor(4000);
        // 3, 2, 1 and then GO (SDK 35's timer also ticks the last 100 ms, showing a 0 before GO).
        assertEquals(Arrays.asList("3", "2", "1"), shown.subList(0, 3));
        assertEquals("GO", shown.get(shown.size() - 1));
        assertEquals(DailyLifeQuestionActivity.class, TestHost.follow(countdown).getClass());
        assertTrue(countdown.isFinishing());

        Intent intent = wonIntent();
        Activity won = Robolectric.buildActivity(NotificationGameWonActivity.class, intent).setup().get();
        TestHost.idleFor(2000);
        assertTrue(TestHost.texts(won).contains("03"));
        won.findViewById(R.id.lets_play).performClick();
        Activity home = TestHost.follow(won);
        assertEquals(HomeActivity.class, home.getClass());
        // The won screen stays open under home; the back press on home below is what finishes it.
        assertFalse(won.isFinishing());
        home.onBackPressed();
        TestHost.idleFor(100);
        // A short idle lets the finish posted by home's back press run.
        assertTrue(won.isFinishing());

        ClipboardManager clipboard = (ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // With a game link on the clipboard, the play button opens the invite screen instead of
        // home.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://quizhub.example/games/?x"));
        Activity again = Robolectric.buildActivity(NotificationGameWonActivity.class, intent).setup().get();
        TestHost.idleFor(2000);
        again.findViewById(R.id.lets_play).performClick();
        assertEquals(GameInviteActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCountdownRecreatedOnRotationOpensTheQuestionOnce() throws Exception {
        ActivityController<DailyLifeCountdownActivity> countdown = Robolectric.buildActivity(DailyLifeCountdownActivity.class).setup();
        // recreate stands for a rotation; the timer of the first instance must not open a second
        // question screen.
        countdown.recreate();
        TestHost.idleFor(5000);
        assertEquals(DailyLifeQuestionActivity.class.getName(),
                shadowOf(countdown.get()).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, so exactly one activity was started across both instances.
        assertNull(shadowOf(countdown.get()).getNextStartedActivity());
    }

    @Test
    public void backRightAfterTheWonScreenOpensLeadsHome() throws Exception {
        Intent intent = wonIntent();
        Activity won = Robolectric.buildActivity(NotificationGameWonActivity.class, intent).setup().get();
        // Pressed before any idling, while the won screen's timers have not yet run.
        won.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(won).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedWonScreenStopsItsLivesClock() throws Exception {
        // One hour ahead in epoch seconds, so the lives clock has time to count down.
        db.putLong("life_validity", System.currentTimeMillis() / 1000 + 3600);
        Intent intent = wonIntent();
        ActivityController<NotificationGameWonActivity> won = Robolectric.buildActivity(NotificationGameWonActivity.class, intent).setup();
        TextView seconds = won.get().findViewById(R.id.seconds);
        won.pause().stop().destroy();
        String shown = seconds.getText().toString();
        // Real time passes here, so a clock still running would change the seconds text once the
        // looper idles below.
        Thread.sleep(2500);
        TestHost.idleFor(100);
        assertEquals(shown, seconds.getText().toString());
    }
}
