/*
 * Feeds push messages to SUPushServiceListener the way FCM delivers them. It checks the
 * notification each message posts, the screen its tap opens, and side effects on stored currency
 * and flags. deliver() clears earlier notifications before each message, so notification id 1
 * belongs to the last message delivered. The second test plays a random match through a SmartFox
 * client driven by hand. It checks that a push arriving during the match is kept as pending and
 * shown once home opens again.
 */
package co.garrivio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.messaging.RemoteMessage;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.BuyEarnActivity;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.GameActivity;
import co.garrivio.game.controller.GameRecordActivity;
import co.garrivio.game.controller.GameRequestActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SUPushServiceListenerTest {

    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * With the app not running, each kind of push the code handles shows its notification, and its
     * tap opens the screen the code names.
     */
    @Test
    public void eachPushIsNotifiedAndOpensItsScreen() throws Exception {
        // tournament invites name their card by number
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // Card 501 gets a copy of the first new multi-player match's card, so the event 22 push,
        // which names its card by number, finds a card.
        JSONObject cards = login.getJSONObject("multi_player_cards");
        cards.put("501", cards.getJSONObject(login.getJSONArray("new_multi_player_matches").getString(0)));
        // Stores the edited login as sign-in would; newProcess then makes UserUtil load user state
        // again, as on a cold start.
        LoginDataHandler.handleLoginData(app, login);
        newProcess();
        SUPushServiceListener listener = Robolectric.buildService(SUPushServiceListener.class).create().get();
        int card = 501;

        Intent invite = tap(listener, new JSONObject().put("e", 15).put("m", "u2002").put("msg", "room7:Stake 10"));
        assertEquals(HomeActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("GI", invite.getStringExtra("EVENT"));
        assertEquals("room7", invite.getStringExtra("ROOM_NAME"));
        // Event 16 with ct 2 opens BuyEarnActivity; the second test sees the same event with ct 3
        // open GameRecordActivity.
        assertEquals(BuyEarnActivity.class.getName(), tap(listener, titled(16).put("ct", 2)).getComponent().getClassName());
        Intent record = tap(listener, new JSONObject().put("e", 17).put("n", "Ravi").put("r", "410").put("lid", "1"));
        assertEquals(GameRecordActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("open_record", false));
        // The bonus currency balance is read before the event 19 push, so the test can check that
        // the push adds exactly the configured bonus units.
        String bonus = InviteFriendsMetadataHandler.getType(app);
        int balance = VirtualCurrencyHandler.getRespectiveCurrency(app, bonus);
        assertEquals(GameRequestActivity.class.getName(), tap(listener, titled(19)).getComponent().getClassName());
        assertEquals(balance + InviteFriendsMetadataHandler.getUnits(app), VirtualCurrencyHandler.getRespectiveCurrency(app, bonus));
        assertEquals(GameRequestActivity.class.getName(),
                tap(listener, titled(22).put("g", "g9").put("u", "u2002").put("r", card)).getComponent().getClassName());
        JSONObject reward = new JSONObject().put("energy_bars", 3).put("energy_drinks", 70).put("winning_balance", 5)
                .put("earned", 20).put("type", "energy_drinks");
        // Events 23 and 24 both open home with the earned count as an extra, and the reward's
        // currency values are stored: energy_drinks ends at 70.
        for (int e : new int[]{23, 24}) {
            Intent rewarded = tap(listener, new JSONObject().put("e", e).put("response", reward));
            assertEquals(HomeActivity.class.getName(), rewarded.getComponent().getClassName());
            assertEquals(20, rewarded.getIntExtra("earned", 0));
        }
        assertEquals(70, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_drinks"));
        Intent review = tap(listener, titled(27).put("pn", "9800000000").put("am", "100"));
        assertEquals(HomeActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getBooleanExtra("review", false));
        // titled(0) leaves out the e key. With dv 42 above cv 41, the tap intent carries the app's
        // store page as its data.
        Intent update = tap(listener, titled(0).put("dv", 42).put("cv", 41));
        assertEquals("market://details?id=co.garrivio", update.getDataString());

        // Event 25 posts no notification; it only raises the metadata update counter from 0 to 1.
        deliver(listener, new JSONObject().put("e", 25));
        assertEquals(1, TinyDB.getInstance(app).getInt("metadata_update_flag_counter", 0));
        assertNull(shadowOf(notifications).getNotification(1));
        // the daily quiz for lives is shown only once the lives have run out
        deliver(listener, titled(28).put("id", 3));
        assertNull(shadowOf(notifications).getNotification(1));
        // A life_validity of 0 counts as lives run out, so the same event 28 push now shows its
        // notification.
        TinyDB.getInstance(app).putLong("life_validity", 0);
        Intent dailyLife = tap(listener, titled(28).put("id", 3));
        assertEquals(DailyLifeStartActivity.class.getName(), dailyLife.getComponent().getClassName());
        assertEquals(3, dailyLife.getIntExtra("daily_life_data", 0));
    }

    /**
     * A push that comes while a match is played is kept, not shown; the next time home opens it is
     * shown.
     */
    @Test
    public void pushDuringAMatchIsShownBackHome() throws Exception {
        TestHost.saveLogin();
        Activity home = home();
        home.findViewById(R.id.home_play_now).performClick();
        TestHost.idleFor(500);
        home.findViewById(R.id.play_random).performClick();
        // Each screen of the play flow is reached by waiting for the previous one to start it and
        // then following that intent.
        TestHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity gearUp = TestHost.follow(home);
        TestHost.waitFor(() -> shadowOf(gearUp).peekNextStartedActivity() != null);
        Activity search = TestHost.follow(gearUp);
        SmartFox smartFox = SmartFox.getLastCreated();
        // Waits for the search screen to send its g extension request before the room join is
        // dispatched as if from the server.
        TestHost.waitFor(() -> sent(smartFox, "g"));
        SFSRoom room = new SFSRoom(7, "room7");
        room.addPlayer((SFSUser) smartFox.getMySelf());
        // The joined room holds the user and the mk and lt room variables.
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("mk", "mk7"), new SFSRoomVariable("lt", 10)));
        Map<String, Object> joined = new HashMap<>();
        joined.put("room", room);
        smartFox.dispatchEvent(new BaseEvent("roomJoin", joined));
        TestHost.waitFor(() -> sent(smartFox, "uid"));
        // The rq room variable is set to the a parameter the app sent with its uid request.
        for (IRequest request : smartFox.getSentRequests()) {
            if (request instanceof ExtensionRequest && ((ExtensionRequest) request).getCommand().equals("uid")) {
                room.setVariables(Collections.<RoomVariable>singletonList(
                        new SFSRoomVariable("rq", ((ExtensionRequest) request).getParams().getUtfString("a"))));
            }
        }
        // An st extension response with bt true is what moves the search screen on to GameActivity
        // here.
        SFSObject start = new SFSObject();
        start.putBool("bt", true);
        Map<String, Object> started = new HashMap<>();
        started.put("cmd", "st");
        started.put("params", start);
        smartFox.dispatchEvent(new BaseEvent("extensionResponse", started));
        TestHost.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, play).setup();

        // While GameActivity is live, the push is stored as pending instead of being posted as a
        // notification.
        deliver(Robolectric.buildService(SUPushServiceListener.class).create().get(), titled(16).put("ct", 3));
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, SportsUnityDBHelper.getInstance(app).getAllPendingNotifications().size());

        // the match is left; home opens again
        game.pause().stop().destroy();
        // Opening home again posts the pending notification and empties the pending store.
        home();
        Notification nudge = shadowOf(notifications).getNotification(1);
        assertEquals("Title 16", shadowOf(nudge).getContentTitle().toString());
        Intent[] taps = shadowOf(nudge.contentIntent).getSavedIntents();
        assertEquals(GameRecordActivity.class.getName(), taps[taps.length - 1].getComponent().getClassName());
        assertTrue(SportsUnityDBHelper.getInstance(app).getAllPendingNotifications().isEmpty());
    }

    /**
     * Starts the app and opens the home screen it reaches; a screen the left match still starts
     * (its result) is passed over.
     */
    private Activity home() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A one-element array lets the lambda keep the found intent, because locals captured by a
        // lambda must be effectively final.
        Intent[] home = new Intent[1];
        TestHost.waitFor(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Other started screens, such as the result of the match just left, are consumed and
            // skipped, and polling continues until home is started.
            if (next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                home[0] = next;
            }
            return home[0] != null;
        });
        return Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
    }

    /**
     * Returns true once any sent ExtensionRequest has the given command name.
     */
    private static boolean sent(SmartFox smartFox, String command) {
        for (IRequest request : smartFox.getSentRequests()) {
            if (request instanceof ExtensionRequest && ((ExtensionRequest) request).getCommand().equals(command)) {
                return true;
            }
        }
        return false;
    }

    /** The push service delivers the message as FCM does: the payload under the "data" key. */
    private void deliver(SUPushServiceListener listener, JSONObject message) throws Exception {
        // Clearing first makes notification id 1 belong to this message, or be null if the message
        // posts none.
        notifications.cancelAll();
        // The payload is nested under message inside a JSON string, and that string is the value
        // of the data entry.
        String data = new JSONObject().put("message", message).toString();
        listener.onMessageReceived(new RemoteMessage("/topics/all", Collections.singletonMap("data", data)));
    }

    /** Delivers the message and returns the screen its notification's tap opens. */
    private Intent tap(SUPushServiceListener listener, JSONObject message) throws Exception {
        deliver(listener, message);
        Notification notification = shadowOf(notifications).getNotification(1);
        // The last saved intent of the PendingIntent is taken as the screen the tap opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static JSONObject titled(int event) throws Exception {
        JSONObject message = new JSONObject().put("tt", "Title " + event).put("bt", "Body " + event);
        // Event 0 is sent without an e key; every other number is put under e.
        return event == 0 ? message : message.put("e", event);
    }

    /** A new process: the user state is not loaded yet (UserUtil loads it once per process). */
    private static void newProcess() throws Exception {
        for (String name : new String[]{"loaded", "userRegistered"}) {
            // Both fields are static, so setBoolean with a null target clears them for the whole
            // process.
            Field field = UserUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }
}
