/*
 * Runs a chat scenario end to end, against a ChatBroker started by the test and server replies set
 * for USER_GAME_PROFILE. Home is opened for a saved Google login, and the chat service is started
 * on the broker. The test then waits until the user's own topic is subscribed and chat is
 * connected before it touches any chat screen. From there it syncs friends, opens a chat, sends to
 * and receives from peer u2002, and sees a message from u3003 arrive as a notification. The chat
 * list, reached again with back, must show both conversations. The broker is stopped after each
 * test.
 */
package co.garrivio.messages.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.ChatBroker;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.mqtt.ChatHelper;
import co.garrivio.stub.GameServerStandIn;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    private GameServerStandIn server;
    private ChatBroker broker;

    @Before
    public void setUp() throws Exception {
        // The broker is left unset here: the test starts its own, and tearDown stops it only when
        // it was started, so a failure before the start has nothing to stop.
        server = TestHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        if (broker != null) {
            broker.stop();
        }
    }

    /**
     * Home starts the chat; the friend list is synced from the server, a friend's chat opens from
     * it, a message goes to the friend's topic and the reply shows, a third user's message is
     * notified instead, and the chat list shows both chats.
     */
    @Test
    public void friendsAreSyncedAndChattedWith() throws Exception {
        broker = ChatBroker.start();
        // The peer stands for the friend u2002; messages sent to that peer are read back with
        // nextMessage().
        ChatBroker.Peer ravi = broker.peer("u2002");
        // The profile reply is set before the sync, so the friend synced from the server is listed
        // by name.
        server.reply("USER_GAME_PROFILE", profile("u2002", "Ravi Kumar"));
        Activity home = home();
        broker.startChatService();
        // Subscriptions are listed as client:topic, as u1001:t501 in GroupMessagingTest shows, so
        // this waits for u1001 to subscribe to its own topic.
        TestHost.waitFor(() -> broker.subscriptions().contains("u1001:u1001") && ChatHelper.isConnected());

        home.findViewById(R.id.chats).performClick();
        Activity messages = TestHost.follow(home);
        // The frame is switched and then given half a second before refresh is clicked.
        messages.findViewById(R.id.switch_frame).performClick();
        TestHost.idleFor(500);
        messages.findViewById(R.id.refresh_button).performClick();
        TestHost.waitFor(() -> TestHost.texts(messages).contains("Ravi Kumar"));
        // list_friends sends JSON in its body with the user's username, while the profile request
        // passes the friend's id as the ID parameter.
        assertEquals("u1001", new JSONObject(server.calls("list_friends").get(0).body).getString("username"));
        assertEquals("u2002", server.calls("USER_GAME_PROFILE").get(0).params().get("ID"));

        StickyListHeadersListView list = messages.findViewById(R.id.list);
        // The item click goes to the wrapped list at the friend's adapter position; the view
        // argument is null and the id is 0.
        list.getWrappedList().performItemClick(null, positionOf(list, "Ravi Kumar"), 0);
        Activity chat = TestHost.follow(messages);
        assertEquals(ChatScreenActivity.class, chat.getClass());
        ((EditText) chat.findViewById(R.id.message_text)).setText("Ready for a quiz?");
        chat.findViewById(R.id.send_button).performClick();
        JSONObject sent = ravi.nextMessage();
        // The body travels URL-encoded, so it is decoded as UTF-8 before comparing it with the
        // typed text.
        assertEquals("Ready for a quiz?", URLDecoder.decode(sent.getString("body"), "UTF-8"));
        assertEquals("u1001", sent.getString("from"));
        assertEquals(101, sent.getInt("message_type"));
        assertEquals("SINGLE", sent.getString("chat_type"));

        // A reply published on topic u1001 reaches the signed-in user, and must show in the open
        // chat beside the sent text.
        ravi.publish("u1001", message("u2002", "Always!"));
        TestHost.waitFor(() -> TestHost.texts(chat).contains("Always!"));
        assertTrue(TestHost.texts(chat).contains("Ready for a quiz?"));

        // u3003's profile is served before u3003 writes, so the later chat list can name this
        // sender.
        server.reply("USER_GAME_PROFILE", profile("u3003", "Meera Shah"));
        broker.peer("u3003").publish("u1001", message("u3003", "Rematch?"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.waitFor(() -> shadowOf(notifications).getNotification(2) != null);
        // The open chat is with u2002, so u3003's message goes to notification 2 and not into this
        // screen.
        assertFalse(TestHost.texts(chat).contains("Rematch?"));
        Notification notification = shadowOf(notifications).getNotification(2);
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("Rematch?"));
        Intent[] taps = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap would send; it must open ChatScreenActivity for
        // u3003.
        Intent tap = taps[taps.length - 1];
        assertEquals(ChatScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("u3003", tap.getStringExtra("ID"));

        chat.onBackPressed();
        messages.findViewById(R.id.switch_frame).performClick();
        // Back on the list, the frame is switched again and the test waits for u3003's chat to
        // appear.
        TestHost.waitFor(() -> TestHost.texts(messages).contains("Meera Shah"));
        List<String> texts = TestHost.texts(messages);
        assertTrue(texts.toString(), texts.contains("Ravi Kumar") && texts.contains("Always!") && texts.contains("Rematch?"));
    }

    /** A registered user signed in with Google, on the home screen. */
    private Activity home() throws Exception {
        TestHost.saveLogin();
        TinyDB.getInstance(RuntimeEnvironment.getApplication()).putString("KEY_AUTH_SELECTION", "google");
        return TestHost.start();
    }

    /**
     * Items are matched by contact name over the adapter; if the name is missing, the
     * AssertionError names it, instead of the click going to a wrong position.
     */
    private static int positionOf(StickyListHeadersListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contacts) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static String profile(String jid, String name) throws Exception {
        // Each call starts from the recorded reply and only replaces username, name and
        // user_photo, with an empty photo.
        JSONObject reply = new JSONObject(GameServerStandIn.readReply("USER_GAME_PROFILE"));
        reply.getJSONObject("user_profile").put("username", jid).put("name", name).put("user_photo", "");
        return reply.toString();
    }

    /** A chat message as the app sends it. */
    private static JSONObject message(String from, String body) throws Exception {
        // The fields and values match what the app itself sent in the test, with a fixed time
        // string.
        return new JSONObject().put("body", body).put("from", from).put("time", "1700000000")
                .put("mime", "t").put("message_type", 101).put("chat_type", "SINGLE");
    }
}
