package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.controller.About;
import co.garrivio.common.controller.ContributeQuestion;
import co.garrivio.common.controller.ReferEarnActivity;
import co.garrivio.common.controller.RefundActivity;
import co.garrivio.common.controller.SettingsActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.MetaDataUpdaterBroadcast;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.gcm.SUPushServiceListener;
import co.garrivio.messages.controller.fragment.MessagesActivity;
import co.garrivio.stub.GameServerStandIn;

import com.google.firebase.messaging.RemoteMessage;

/**
 * The home screen of a registered user (stored as LoginDataHandler stores the stand-in's LOGIN
 * reply: 150 winnings, 50 deposited, 5 lives, Q-rating 1275 in the Silver band 1200-1400).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private GameServerStandIn server;
    private Context app;
    /**
     * The TinyDB instance the app itself reads, so values put here before openHome are what home
     * sees.
     */
    private TinyDB db;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        app = RuntimeEnvironment.getApplication();
        db = TinyDB.getInstance(app);
    }

    @Test
    public void homeShowsBalancesLivesAndRatingAndOpensTheStakes() throws Exception {
        HomeActivity home = openHome().get();
        // 150 winnings plus 50 deposited gives 200.
        assertEquals("\u20B9 200", text(home, R.id.energy_drink_text));
        assertEquals("Silver", text(home, R.id.title_text));
        // The rating is measured from the band's floor: 1275 − 1200 = 75, within a band 1400 −
        // 1200 = 200 wide, which is the progress bar's max.
        assertEquals("75", text(home, R.id.q_rating));
        ProgressBar rating = home.findViewById(R.id.progress_bar);
        assertEquals(200, rating.getMax());
        assertEquals(75, rating.getProgress());
        // The timer text is filled in later, so the test waits for it rather than reading it at
        // once.
        TestHost.waitFor(() -> text(home, R.id.timer).endsWith("hrs left"));

        View playNow = home.findViewById(R.id.home_play_now);
        assertTrue(playNow.isShown());
        assertTrue(home.findViewById(R.id.home_friends_group).isShown());
        assertFalse(home.findViewById(R.id.play_random).isShown());
        // The tap hides play now and shows the random play button only after 500 ms of animation
        // have passed.
        playNow.performClick();
        TestHost.idleFor(500);
        assertTrue(home.findViewById(R.id.play_random).isShown());
        assertFalse(playNow.isShown());

        // The balance area opens YourAccountActivity.
        home.findViewById(R.id.energy_drink_layout).performClick();
        assertEquals(YourAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void livesRunOutWhileHomeIsShown() throws Exception {
        openHome();
        // lives valid for five more seconds when home opens (a second start, which opens quickly)
        db.putLong("life_validity", System.currentTimeMillis() / 1000 + 5);
        HomeActivity home = openHome().get();
        // the countdown ticks on a timer of its own, in real time
        TestHost.waitFor(() -> "00".equals(text(home, R.id.life_count)));
        // Once the lives run out, the stored balance is 0 as well as the text.
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(app));
        Dialog lifeUp = TestHost.shownDialog(R.id.sign_out, null);
        assertEquals("GET LIVES", ((TextView) lifeUp.findViewById(R.id.sign_out)).getText().toString());
        // The dialog's button starts DailyLifeStartActivity and finishes home.
        lifeUp.findViewById(R.id.sign_out).performClick();
        assertEquals(DailyLifeStartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tickerScrollsTheStoredWinners() throws Exception {
        JSONArray ticker = new JSONArray();
        for (String name : new String[]{"Ravi Kumar", "Meera Iyer", "Amit Shah", "Neha Singh"}) {
            // Each entry is stored as a JSON string inside the array, not as a nested object.
            ticker.put(new JSONObject().put("text", name + " won a stake match").put("winnings", "100")
                    .put("photo", "https://images.example/p.png").toString());
        }
        db.putString("ticker_data", ticker.toString());
        // the ticker scrolls one step a frame (its next step waits for the frame the last one
        // asked for), so frames must come only as time passes, as on a device
        ShadowChoreographer.setPaused(true);
        HomeActivity home = openHome().get();
        // Lets the list lay out and bind its first rows.
        TestHost.idleFor(100);
        ViewGroup tickerLayout = home.findViewById(R.id.ticker_layout);
        RecyclerView list = tickerLayout.findViewById(R.id.recycler_view);
        assertTrue(list.isShown());
        assertTrue(TestHost.texts(home).contains("Ravi Kumar won a stake match"));
        // After 500 ms more, the horizontal offset must have grown.
        int offset = list.computeHorizontalScrollOffset();
        TestHost.idleFor(500);
        assertTrue(list.computeHorizontalScrollOffset() > offset);
    }

    @Test
    public void drawerOpensEachOfItsScreens() throws Exception {
        HomeActivity home = openHome().get();
        ViewGroup root = home.findViewById(R.id.root);
        // The drawer is the root's last child.
        View drawer = root.getChildAt(root.getChildCount() - 1);
        drawer.findViewById(R.id.menu_handle).performClick();
        assertTrue(home.drawerMenuHelper.isOpened());
        // The drawer shows the same 200 as the home screen, but with no space after the rupee
        // sign.
        assertEquals("\u20B9200", ((TextView) drawer.findViewById(R.id.account_balance)).getText().toString());

        // The LinkedHashMap keeps the order of the clicks. getNextStartedActivity takes the
        // started intents one at a time, so each click is checked against its own intent.
        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.chats, MessagesActivity.class);
        items.put(R.id.request, GameRequestActivity.class);
        items.put(R.id.leaderboard, GameRecordActivity.class);
        items.put(R.id.winning, YourAccountActivity.class);
        items.put(R.id.refer_earn, ReferEarnActivity.class);
        items.put(R.id.settings, SettingsActivity.class);
        items.put(R.id.about, About.class);
        items.put(R.id.profile_layout, UserProfileActivity.class);
        items.put(R.id.submit_question, ContributeQuestion.class);
        items.put(R.id.refund, RefundActivity.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            drawer.findViewById(item.getKey()).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(item.getValue().getName(), started.getComponent().getClassName());
        }
        // Of those screens, only the refund screen is started for a result, with
        // REFUND_RESULT_CODE as its request code.
        assertEquals(HomeActivity.REFUND_RESULT_CODE, shadowOf(home).getNextStartedActivityForResult().requestCode);

        drawer.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        // Feedback goes out as an ACTION_SEND intent of type message/rfc822.
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("message/rfc822", feedback.getType());

        drawer.findViewById(R.id.rate).performClick();
        // Rating the app makes an app_update call on another thread, so the test waits for it.
        TestHost.waitFor(() -> !server.calls("app_update").isEmpty());
    }

    @Test
    public void cashConversionAndTopEarnersRepliesAreShown() throws Exception {
        // yesterday's winnings were missed: the daily nudge asks for the top earners
        long day = 24 * 60 * 60 * 1000L;
        // First access two days ago and last access one day (86,400,000 ms) ago, with 50 stored as
        // the day's winnings.
        db.putLong("first_access", System.currentTimeMillis() - 2 * day);
        db.putLong("last_access", System.currentTimeMillis() - day);
        db.putInt("one_day_win_amount", 50);
        HomeActivity home = openHome().get();
        TestHost.waitFor(() -> !server.calls("call_name_top_three_earners").isEmpty());
        Dialog nudge = TestHost.shownDialog(R.id.win_value, null);
        assertEquals("Yesterday, you could have won", ((TextView) nudge.findViewById(R.id.desc_msg)).getText().toString());
        // The 50 stored under one_day_win_amount.
        assertEquals("\u20B950", ((TextView) nudge.findViewById(R.id.win_value)).getText().toString());
        assertEquals(2, ((RecyclerView) nudge.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        nudge.findViewById(R.id.close_image).performClick();

        // the stored energy bars are converted: the call goes out three seconds after the start
        TestHost.idleFor(3000);
        // The flag is set once the conversion reply is handled.
        TestHost.waitFor(() -> db.getBoolean("bars_to_cash_converted", false));
        Dialog conversion = TestHost.shownDialog(R.id.desc_text, null);
        assertEquals("Your balance of \u20B92 is transferred to the Garrivio Pro App",
                ((TextView) conversion.findViewById(R.id.desc_text)).getText().toString());
        assertEquals(0, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_bars"));
        // The converted 2 is added to the 200 shown before, giving 202, and the stored energy bars
        // drop to 0.
        assertEquals("\u20B9 202", text(home, R.id.energy_drink_text));
        // both requests are answered: no progress dialog is left over the screen
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void referralCodeFromTheInstallReferrerIsRedeemedOnce() throws Exception {
        // The broadcast is limited to the app's own package. Its utm_term carries the referral
        // code.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friends&utm_medium=referral&utm_term=FRIEND42"));
        // Lets the receiver run and store the code.
        TestHost.idleFor(10);
        assertEquals("FRIEND42", db.getString("utm_term"));

        openHome();
        // The redeem is made on the first start after the code is stored, with the stored login's
        // username and password.
        TestHost.waitFor(() -> db.getBoolean("refferal_code_redeemed_key", false));
        Map<String, String> params = server.calls("SUBMIT_REDEEM_CODE").get(0).params();
        assertEquals("FRIEND42", params.get("referral_code"));
        assertEquals("u1001", params.get("username"));
        assertEquals("p1001x", params.get("password"));
        // referred_by is taken from the redeem reply.
        assertEquals("u2002", db.getString("referred_by"));

        // A later start must not redeem again, because the redeemed flag is now set.
        openHome();
        TestHost.idleFor(100);
        assertEquals(1, server.calls("SUBMIT_REDEEM_CODE").size());
    }

    @Test
    public void metadataIsRefreshedWhenTheAlarmOrThePushFlagsItOrAReplySays181() throws Exception {
        // The controller is kept so that home can be paused and resumed.
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        // the daily alarm while another screen is in front: home refreshes when it comes back
        controller.pause();
        // The alarm only marks the metadata as due while home is paused; no call is made until
        // home resumes.
        app.sendBroadcast(new Intent("android.intent.action.UPDATE_METADATA").setPackage(app.getPackageName()));
        TestHost.idleFor(10);
        assertTrue(MetaDataUpdaterBroadcast.shouldUpdateMetadata(app));
        assertTrue(server.calls("TOURNAMENT_METADATA").isEmpty());
        // Resuming makes one TOURNAMENT_METADATA call and clears the due flag.
        controller.resume();
        TestHost.waitFor(() -> !MetaDataUpdaterBroadcast.shouldUpdateMetadata(app));
        assertEquals(1, server.calls("TOURNAMENT_METADATA").size());
        assertEquals("u1001", server.calls("TOURNAMENT_METADATA").get(0).params().get("username"));

        // a push of type 25 while home is shown
        SUPushServiceListener push = Robolectric.setupService(SUPushServiceListener.class);
        // A push with e 25 makes a second metadata call while home is shown.
        push.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("data", "{\"message\":{\"e\":25}}")));
        TestHost.waitFor(() -> server.calls("TOURNAMENT_METADATA").size() == 2);

        // a currency reply with status 181 on the stakes panel
        home.findViewById(R.id.home_play_now).performClick();
        TestHost.idleFor(500);
        // The next match request gets status 181.
        server.reply("INITIATE_MATCH_REQUEST", "{\"status\":181,\"info\":\"metadata changed\"}");
        home.findViewById(R.id.play_random).performClick();
        TestHost.waitFor(() -> server.calls("TOURNAMENT_METADATA").size() == 3);
        // The 181 reply makes a third metadata call, and the match request itself is sent only
        // once.
        assertEquals(1, server.calls("INITIATE_MATCH_REQUEST").size());
    }

    @Test
    public void updateDialogIsOptionalOrForcedByTheVersions() throws Exception {
        // The third case calls cv 41 current, so the installed build is 41. Here dv 40 gives an
        // update dialog that can be put off.
        UserUtil.setAppUpdate(app, "{\"dv\":40,\"cv\":42}");
        openHome();
        Dialog optional = TestHost.shownDialog(R.id.update_now, null);
        View later = optional.findViewById(R.id.remind_later);
        assertTrue(later.isShown());
        later.performClick();
        // Remind later closes the dialog.
        assertFalse(optional.isShowing());

        // offered once: the next start shows nothing
        openHome();
        // No dialog with an update_now view is showing on the next start.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.update_now) != null));

        // With dv 41, the same build gets a forced dialog: there is no remind later, and it cannot
        // be cancelled.
        UserUtil.setAppUpdate(app, "{\"dv\":41,\"cv\":42}");
        openHome();
        Dialog forced = TestHost.shownDialog(R.id.update_now, null);
        assertEquals(View.GONE, forced.findViewById(R.id.remind_later).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.update_now).performClick();
        // Update now makes an app_update call.
        TestHost.waitFor(() -> !server.calls("app_update").isEmpty());

        // the installed build is current: the stored update is dropped
        UserUtil.setAppUpdate(app, "{\"dv\":40,\"cv\":41}");
        openHome();
        // When cv matches the installed build, the stored update JSON is cleared and
        // update_available_tag is set to false.
        assertEquals("", UserUtil.getUpdateJson(app));
        assertFalse(db.getBoolean("update_available_tag", true));
    }

    /**
     * A daily-reward push: its tap opens home on the dialog with the stored units, and COLLECT
     * takes the day's reward; a second one the same day is refused.
     */
    @Test
    public void dailyRewardPushOpensTheCollectDialogOnHome() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SUPushServiceListener push = Robolectric.setupService(SUPushServiceListener.class);
        // The stored login starts with 20 energy bars.
        assertEquals(20, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_bars"));
        // Two rounds, each with its own reply: rewarded 1 grants the reward, and rewarded 0 stands
        // for a second claim on the same day.
        for (int rewarded : new int[]{1, 0}) {
            // Both replies set energy_bars to 45, so the balance reads 45 after either round.
            server.reply("DAILY_REWARD", "{\"status\":200,\"updated_data\":{\"energy_bars\":45,\"rewarded\":" + rewarded + "}}");
            push.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("data",
                    "{\"message\":{\"e\":26,\"tt\":\"Daily reward\",\"bt\":\"Collect your potions\"}}")));
            // Both rounds post the notification with id 1.
            Notification notification = shadowOf(notifications).getNotification(1);
            assertEquals("Daily reward", shadowOf(notification).getContentTitle().toString());
            Intent[] taps = shadowOf(notification.contentIntent).getSavedIntents();
            // Home is opened with the last intent the notification's tap carries.
            Robolectric.buildActivity(HomeActivity.class, taps[taps.length - 1]).setup();
            // The dialog is found by "25" in its energy_drink_text view, in both rounds.
            Dialog reward = TestHost.shownDialog(R.id.energy_drink_text, "25");
            reward.findViewById(R.id.game_dialog_positive).performClick();
            TestHost.waitFor(() -> !reward.isShowing());
            // Always the first call's parameters, which carry the push's title as the reason.
            Map<String, String> params = server.calls("DAILY_REWARD").get(0).params();
            assertEquals("u1001", params.get("username"));
            assertEquals("p1001x", params.get("password"));
            assertEquals("Daily reward", params.get("reason"));
            assertEquals(45, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_bars"));
        }
        // After the second round, the latest toast refuses the reward.
        assertEquals("You have already consumed today's daily reward", ShadowToast.getTextOfLatestToast());
        // One DAILY_REWARD call for each push.
        assertEquals(2, server.calls("DAILY_REWARD").size());
    }

    /** Home as SplashScreenActivity and SocialLoginActivity open it. */
    private static ActivityController<HomeActivity> openHome() {
        // setup() runs create, start and resume on a new HomeActivity each time it is called.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
