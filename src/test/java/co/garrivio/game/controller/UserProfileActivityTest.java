/*
 * Runs the friend-request path end to end. The server's USER_GAME_PROFILE reply is edited to
 * describe user u2002, and the player reaches that profile from home through the leaderboard and
 * taps ADD FRIEND. A chat broker peer for u2002 receives the request and publishes an acceptance
 * back. The acceptance makes the app call ADD_FRIEND on the server, mark the contact available and
 * post a notification whose tap leads to the chat screen.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.ChatBroker;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private GameServerStandIn server;
    /**
     * Set only once the test starts the broker; tearDown skips stopping it when the test failed
     * before that point.
     */
    private ChatBroker broker;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        if (broker != null) {
            broker.stop();
        }
    }

    /**
     * A player found on the leaderboard gets a friend request from the profile; the player accepts
     * it and the friendship is added on the server.
     */
    @Test
    public void friendRequestFromAProfileIsAccepted() throws Exception {
        broker = ChatBroker.start();
        ChatBroker.Peer ravi = broker.peer("u2002");
        // readReply gives the default reply text. Only the user_profile fields are replaced, so
        // the rest of the reply keeps its shape.
        JSONObject profile = new JSONObject(GameServerStandIn.readReply("USER_GAME_PROFILE"));
        profile.getJSONObject("user_profile").put("username", "u2002").put("name", "Ravi Kumar").put("user_photo", "");
        server.reply("USER_GAME_PROFILE", profile.toString());
        TestHost.saveLogin();
        Activity home = TestHost.start();
        broker.startChatService();
        // Waits until the app has subscribed to its own topic on the broker, so that the
        // acceptance published later is not lost.
        TestHost.waitFor(() -> broker.subscriptions().contains("u1001:u1001"));

        home.findViewById(R.id.leaderboard).performClick();
        Activity leaderboard = TestHost.follow(home);
        TestHost.waitFor(() -> TestHost.viewWithText(leaderboard, "Ravi Kumar") != null);
        View row = TestHost.viewWithText(leaderboard, "Ravi Kumar");
        // The matched view is the name text. Its ancestors are climbed to the view tagged with
        // R.id.top_earners_profile_image, which is the row the test clicks. If no ancestor carries
        // the tag, the walk reaches a null parent and the test fails.
        while (row.getTag(R.id.top_earners_profile_image) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity profileScreen = TestHost.follow(leaderboard);
        assertEquals(UserProfileActivity.class, profileScreen.getClass());
        TestHost.waitFor(() -> TestHost.viewWithText(profileScreen, "ADD FRIEND") != null);
        TestHost.viewWithText(profileScreen, "ADD FRIEND").performClick();

        // nextMessage returns the next message the broker delivered to this peer. The message_type
        // values are checked as plain numbers.
        JSONObject request = ravi.nextMessage();
        assertEquals("REQUESTED", request.getString("body"));
        assertEquals(102, request.getInt("message_type"));
        assertEquals("u1001", request.getString("from"));
        assertEquals("u2002", request.getString("to"));

        ravi.publish("u1001", new JSONObject().put("chat_type", "SINGLE").put("body", "ACCEPTANCE")
                .put("message_type", 103).put("from", "u2002").put("to", "u1001").put("time", "1700000000"));
        // The acceptance is handled asynchronously, so the test polls until exactly one ADD_FRIEND
        // call has been recorded.
        TestHost.waitFor(() -> server.calls("ADD_FRIEND").size() == 1);
        assertEquals("u2002", server.calls("ADD_FRIEND").get(0).params().get("friend"));
        Contacts friend = SportsUnityDBHelper.getInstance(RuntimeEnvironment.getApplication()).getContactByUserID("u2002");
        assertTrue(friend.isAvailable());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification accepted = shadowOf(notifications).getNotification(1);
        assertEquals("Friend Request Accepted. Tap to chat now", shadowOf(accepted).getContentTitle().toString());
        // The last saved intent of the PendingIntent is taken as the screen the tap ends on.
        Intent[] taps = shadowOf(accepted.contentIntent).getSavedIntents();
        assertEquals(ChatScreenActivity.class.getName(), taps[taps.length - 1].getComponent().getClassName());
    }
}
