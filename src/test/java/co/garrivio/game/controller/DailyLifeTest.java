package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DailyLifeTest {

    private GameServerStandIn server;
    private TinyDB db;
    private int earlierClaims;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        // Hour-long sounds: the shadow restarts a looping player twice over each time it
        // completes, so a run that lets seconds pass would never end.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
        TestHost.saveLogin();
        db = TinyDB.getInstance(RuntimeEnvironment.getApplication());
        db.putLong("life_validity", 1000L);
        earlierClaims = server.calls("call_name_daily_life").size();
    }

    /** The claims sent in this test, oldest first. */
    private java.util.List<GameServerStandIn.Call> claims() {
        java.util.List<GameServerStandIn.Call> all = server.calls("call_name_daily_life");
        return all.subList(earlierClaims, all.size());
    }

    @Test
    public void expiredLivesAtTheStartAreClaimedAndTheUserGoesHome() throws Exception {
        JSONObject claim = new JSONObject(GameServerStandIn.readReply("call_name_daily_life"));
        JSONObject ticker = new JSONObject().put("text", "Ravi won").put("winnings", 50).put("photo", "https://images.example/u2002.png");
        server.reply("call_name_daily_life", claim.put("ticker_data", new org.json.JSONArray().put(ticker)).toString());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash syncs with the server, then opens the daily life a second later.
        TestHost.waitFor(() -> {
            TestHost.idleFor(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity start = TestHost.follow(splash);
        assertEquals(DailyLifeStartActivity.class, start.getClass());
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(start));

        Activity question = TestHost.follow(start);
        assertTrue(start.isFinishing());
        assertEquals(DailyLifeQuestionActivity.class, question.getClass());
        TestHost.waitFor(() -> shadowOf(question).peekNextStartedActivity() != null);
        assertEquals("1", claims().get(0).params().get("attempts"));
        assertEquals("u1001", claims().get(0).params().get("username"));

        assertEquals(4102444800L, db.getLong("life_validity", 0));
        assertEquals(3, VirtualCurrencyHandler.getLivesBalance(question));
        assertEquals(150, VirtualCurrencyHandler.getRespectiveCurrency(question, VirtualCurrencyHandler.CURRENCY_TYPE_CASH));
        assertEquals(50, VirtualCurrencyHandler.getRespectiveCurrency(question, VirtualCurrencyHandler.CURRENCY_TYPE_ENERGY_DRINKS));
        assertEquals(20, VirtualCurrencyHandler.getRespectiveCurrency(question, VirtualCurrencyHandler.CURRENCY_TYPE_ENERGY_BARS));
        assertEquals(new org.json.JSONArray().put(ticker).toString(), db.getString("ticker_data"));
        Activity home = TestHost.follow(question);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(TestHost.texts(home).contains("Ravi won"));
        assertTrue(question.isFinishing());
    }

    @Test
    public void anUnrewardedClaimShowsComeBackTomorrowAndAFailedOneOffersTheRetry() throws Exception {
        JSONObject unrewarded = new JSONObject(GameServerStandIn.readReply("call_name_daily_life"));
        unrewarded.getJSONObject("updated_data").put("rewarded", 0).put("lives", 0);
        server.reply("call_name_daily_life", unrewarded.toString());
        Activity question = Robolectric.buildActivity(DailyLifeQuestionActivity.class).setup().get();
        Dialog consumed = waitForDialog("OKAY");
        assertEquals("UH OH!", ((TextView) consumed.findViewById(R.id.oops_text)).getText().toString());
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(question));
        consumed.findViewById(R.id.sign_out).performClick();
        assertEquals(HomeActivity.class, TestHost.follow(question).getClass());

        db.putLong("life_validity", 1000L);
        server.reply("call_name_daily_life", 500, "{}");
        Activity failing = Robolectric.buildActivity(DailyLifeQuestionActivity.class).setup().get();
        Dialog retry = waitForDialog("RETRY");
        assertEquals(1000L, db.getLong("life_validity", 0));
        server.replyFromFile("call_name_daily_life");
        retry.findViewById(R.id.sign_out).performClick();
        TestHost.waitFor(() -> shadowOf(failing).peekNextStartedActivity() != null);
        assertEquals(3, claims().size());
        assertEquals(HomeActivity.class, TestHost.follow(failing).getClass());
    }

    @Test
    public void theHomeCountdownAndATypeTwentyEightPushLeadToTheDailyLife() throws Exception {
        // A first home (lives valid) loads the classes, so the second, quick to build, runs out of
        // lives a few seconds after it opens.
        db.putLong("life_validity", 4102444800L);
        Robolectric.buildActivity(HomeActivity.class).setup().get().finish();
        db.putLong("life_validity", System.currentTimeMillis() / 1000 + 5);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog lifeUp = waitForDialog("GET LIVES");
        lifeUp.findViewById(R.id.sign_out).performClick();
        assertEquals(DailyLifeStartActivity.class, TestHost.follow(home).getClass());
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(home));

        db.putLong("life_validity", 1000L);
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("data", "{\"message\":{\"e\":28,\"tt\":\"Free lives\",\"bt\":\"Answer one question\",\"id\":7}}");
        Robolectric.setupService(co.garrivio.gcm.SUPushServiceListener.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("server", data));
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getNotification(1);
        android.content.Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DailyLifeStartActivity.class.getName(), tap.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(DailyLifeStartActivity.class, tap).setup().get();
        assertEquals(DailyLifeQuestionActivity.class, TestHost.follow(start).getClass());
    }

    @Test
    public void theCountdownOpensTheQuestionAndTheWonScreenLeadsHomeUntilHomeSaysFinish() throws Exception {
        Activity countdown = Robolectric.buildActivity(DailyLifeCountdownActivity.class).setup().get();
        java.util.List<String> shown = new java.util.ArrayList<>();
        ((TextView) countdown.findViewById(R.id.countdown_text)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
            public void onTextChanged(CharSequence t, int a, int b, int c) { }
            public void afterTextChanged(android.text.Editable t) {
                shown.add(t.toString());
            }
        });
        countdown.onBackPressed();
        assertTrue(!countdown.isFinishing());
        TestHost.idleFor(4000);
        assertEquals(java.util.Arrays.asList("3", "2", "1"), shown.subList(0, 3));
        assertEquals("GO", shown.get(shown.size() - 1));
        assertEquals(DailyLifeQuestionActivity.class, TestHost.follow(countdown).getClass());
        assertTrue(countdown.isFinishing());

        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), NotificationGameWonActivity.class)
                .putExtra("daily_life_data", "3").putExtra("ID", false);
        Activity won = Robolectric.buildActivity(NotificationGameWonActivity.class, intent).setup().get();
        TestHost.idleFor(2000);
        assertTrue(TestHost.texts(won).contains("03"));
        won.findViewById(R.id.lets_play).performClick();
        Activity home = TestHost.follow(won);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(!won.isFinishing());
        home.onBackPressed();
        TestHost.idleFor(100);
        assertTrue(won.isFinishing());

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("link", "https://quiz-app.example/games/?x"));
        Activity again = Robolectric.buildActivity(NotificationGameWonActivity.class, intent).setup().get();
        TestHost.idleFor(2000);
        again.findViewById(R.id.lets_play).performClick();
        assertEquals(GameInviteActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Waits for the shown dialog whose button reads the given text. */
    private static Dialog waitForDialog(String button) throws Exception {
        Dialog[] found = new Dialog[1];
        TestHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView b = d.findViewById(R.id.sign_out);
                if (d.isShowing() && b != null && button.equals(b.getText().toString())) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
