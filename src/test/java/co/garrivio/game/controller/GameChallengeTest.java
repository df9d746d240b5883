/*
 * Tests game invites in both directions, with the test playing both the game server and the push
 * service. invite and push build a game-invite push and hand it to SUPushServiceListener; invite
 * returns the intent that the resulting notification opens. HomeActivity turns that intent into a
 * challenge dialog, where IGNORE reports to the server and clears the stored invite, and PLAY
 * joins a room already registered with SmartFox. challengeRavi goes the other way, from a friend's
 * profile through gear-up to a search waiting in its own room. matchStarts finishes either path by
 * sending the questions, lock, "cc" and "st" steps in order until GameActivity opens.
 */
package co.garrivio.game.controller;

import static co.garrivio.game.controller.MatchRun.ME;
import static co.garrivio.game.controller.MatchRun.obj;
import static co.garrivio.game.controller.MatchRun.send;
import static co.garrivio.game.controller.MatchRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.gcm.SUPushServiceListener;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.JoinRoomRequest;

/**
 * Game invites: an invite push becomes HomeActivity's challenge dialog, where IGNORE tells the
 * server and PLAY joins the inviter's room; PLAY MATCH on a friend's profile invites that friend
 * into a room of its own and waits there until the friend joins or declines.
 */
@RunWith(RobolectricTestRunner.class)
public class GameChallengeTest {

    /**
     * Replaced in every setUp. GAME_INVITE counts are read before a tap and compared after, and
     * challengeRavi overrides its USER_GAME_PROFILE reply.
     */
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    /**
     * The first invite is ignored and must leave no stored invite. The second is played, leading
     * through gear-up and search into the inviter's prepared room.
     */
    @Test
    public void anInviteIsIgnoredOrPlayedInTheInvitersRoom() throws Exception {
        Activity home = TestHost.start();

        // The push is stored as an invite row. Index 0 holds the inviter, and index 2 holds the
        // room name, the part of the message before ':'.
        Intent tap = invite("u2002_1797000001");
        List<Object[]> invites = GameDBHelper.getInstance(home).listOfGameInvites();
        assertEquals(1, invites.size());
        assertEquals("u2002", invites.get(0)[0]);
        assertEquals("u2002_1797000001", invites.get(0)[2]);

        // Launching HomeActivity with the notification's intent shows the dialog, titled with the
        // name that follows ':' in the message.
        ActivityController<HomeActivity> challenged = Robolectric.buildActivity(HomeActivity.class, tap).setup();
        Dialog dialog = TestHost.shownDialog(R.id.game_dialog_title, null);
        assertEquals("Ravi Kumar", ((TextView) dialog.findViewById(R.id.game_dialog_title)).getText().toString());
        assertEquals("HAS CHALLENGED YOU TO PLAY", ((TextView) dialog.findViewById(R.id.game_dialog_subtitle)).getText().toString());
        // Baseline, so that the ignore is the GAME_INVITE call at index inviteCalls.
        int inviteCalls = server.calls("GAME_INVITE").size();
        dialog.findViewById(R.id.game_dialog_negative).performClick();
        TestHost.waitFor(() -> server.calls("GAME_INVITE").size() > inviteCalls);
        // The ignore reports the inviter as opponent_jid and only the room name as msg, without
        // the ':' name part.
        Map<String, String> ignored = server.calls("GAME_INVITE").get(inviteCalls).params();
        assertEquals("u2002", ignored.get("opponent_jid"));
        assertEquals("u2002_1797000001", ignored.get("msg"));
        assertTrue(GameDBHelper.getInstance(home).listOfGameInvites().isEmpty());

        // Ravi waits in the room he made for the invite; no card has been chosen here yet
        SFSRoom room = new SFSRoom(9, "u2002_1797000002");
        // The room is registered with addServerRoom before the second invite arrives, so the PLAY
        // tap can join it by name.
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("mk", "u2002_1797000002_mk"), new SFSRoomVariable("lt", 120)));
        room.addPlayer(MatchRun.player(2, "u2002", "Ravi", 1180));
        SmartFox.addServerRoom(room);
        // newIntent reuses the running HomeActivity, so the second dialog appears on that same
        // activity.
        challenged.newIntent(invite("u2002_1797000002"));
        TestHost.shownDialog(R.id.game_dialog_title, null).findViewById(R.id.game_dialog_positive).performClick();
        assertTrue(GameDBHelper.getInstance(home).listOfGameInvites().isEmpty());
        // From here on, animation frames advance only with MatchRun.pass, so the 1000 ms gear-up
        // hand-off is driven explicitly.
        ShadowChoreographer.setPaused(true);
        Activity gearUp = TestHost.follow(challenged.get());
        assertEquals(GearUpActivity.class, gearUp.getClass());
        MatchRun.pass(1000);
        Activity search = TestHost.follow(gearUp);
        assertEquals(GameSearchActivity.class, search.getClass());
        // The join is asynchronous, so the test polls until the client's last joined room is this
        // very object.
        MatchRun.waitFor(() -> MatchRun.client().getLastJoinedRoom() == room);
        List<IRequest> requests = MatchRun.client().getSentRequests();
        assertTrue(requests.stream().anyMatch(r -> r instanceof JoinRoomRequest
                && ((JoinRoomRequest) r).getRoomName().equals("u2002_1797000002")));
        // Joining an existing room means the client sends no "g" request at all.
        assertTrue(sent("g").isEmpty());
        assertTrue(TestHost.texts(search).contains("Ravi"));
        matchStarts(search, room);
    }

    /**
     * After the invite, Ravi's userEnterRoom event alone must put him on the search screen and let
     * the match start.
     */
    @Test
    public void playMatchOnAFriendsProfileInvitesThemAndTheMatchStartsWhenTheyJoin() throws Exception {
        Activity search = challengeRavi();
        SFSRoom room = (SFSRoom) MatchRun.client().getLastJoinedRoom();
        SFSUser ravi = MatchRun.player(2, "u2002", "Ravi", 1180);
        // Ravi is added to the room before the event so its player list already holds him when the
        // search handles it.
        room.addPlayer(ravi);
        Map<String, Object> args = new HashMap<>();
        args.put("user", ravi);
        args.put("room", room);
        MatchRun.client().dispatchEvent(new BaseEvent("userEnterRoom", args));
        MatchRun.pass(100);
        assertTrue(TestHost.texts(search).contains("Ravi"));
        matchStarts(search, room);
    }

    /**
     * A push whose message is only the waiting room's name, without the ':' and inviter name an
     * invite carries, must finish the search.
     */
    @Test
    public void aDeclinedChallengeEndsTheWait() throws Exception {
        Activity search = challengeRavi();
        String roomName = MatchRun.client().getLastJoinedRoom().getName();
        push(roomName);
        assertTrue(search.isFinishing());
    }

    /**
     * PLAY MATCH on Ravi's profile: gear-up invites him into a room made for it, and the search
     * waits there.
     */
    private Activity challengeRavi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stored profile reply is copied and only its user fields are rewritten, so the rest
        // of the profile matches the usual reply.
        SportsUnityDBHelper.getInstance(app).addToContacts("Ravi Kumar", "u2002", null, 1);
        JSONObject other = new JSONObject(GameServerStandIn.readReply("USER_GAME_PROFILE"));
        other.getJSONObject("user_profile").put("username", "u2002").put("name", "Ravi Kumar").put("user_photo", "");
        server.reply("USER_GAME_PROFILE", other.toString());
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class).putExtra("ID", "u2002")).setup().get();
        // The profile loads asynchronously, so PLAY MATCH is tapped only once its text is on
        // screen.
        TestHost.waitFor(() -> TestHost.texts(profile).contains("PLAY MATCH"));
        profile.findViewById(R.id.play_match).performClick();
        ShadowChoreographer.setPaused(true);
        Activity gearUp = TestHost.follow(profile);
        assertEquals(GearUpActivity.class, gearUp.getClass());
        MatchRun.pass(1000);

        // This invite must be the first and only GAME_INVITE call in the test.
        MatchRun.waitFor(() -> server.calls("GAME_INVITE").size() == 1);
        Map<String, String> invite = server.calls("GAME_INVITE").get(0).params();
        assertEquals("u2002", invite.get("opponent_jid"));
        SFSRoom room = (SFSRoom) MatchRun.client().getLastJoinedRoom();
        assertTrue(room.getName().startsWith(ME));
        // The msg is the room name, then ':', then the sender's name, the same shape the pushes
        // above carry. The room is named after ME and holds only this user so far.
        assertEquals(room.getName() + ":Asha Rao", invite.get("msg"));
        assertEquals(1, room.getUserCount());
        // the server's extension gives the room its search time
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("lt", 120)));
        MatchRun.waitFor(() -> shadowOf(gearUp).peekNextStartedActivity() != null);
        Activity search = TestHost.follow(gearUp);
        assertEquals(GameSearchActivity.class, search.getClass());
        // As with a played invite, the search sends no "g" request.
        assertTrue(sent("g").isEmpty());
        return search;
    }

    /** The server's part once both are in the room: the shared questions, the lock, the consumption and the start. */
    private static void matchStarts(Activity search, SFSRoom room) throws Exception {
        // The first "uid" request shows the client is in the room. Only then are the questions,
        // the lock and "cc" sent, in that order.
        MatchRun.waitFor(() -> !sent("uid").isEmpty());
        MatchRun.keepSharedQuestions(room);
        MatchRun.lockLobby(room);
        send("cc", obj("u", ME));
        // The start event is sent only once the newest "uid" request carries a "pc" value.
        MatchRun.waitFor(() -> sent("uid").get(sent("uid").size() - 1).getBool("pc") != null);
        send("st", obj("bt", false));
        Activity game = TestHost.follow(search);
        assertEquals(GameActivity.class, game.getClass());
    }

    /**
     * Delivers Ravi's invite to the room as the push service would, and gives the intent a tap on
     * its notification opens.
     */
    private static Intent invite(String room) throws Exception {
        // The listener posts the invite as notification 1. The last of the pending intent's saved
        // intents is the one a tap delivers.
        NotificationManager manager = push(room + ":Ravi Kumar");
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Ravi Kumar has challenged you", shadowOf(notification).getContentText().toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** Ravi's game-invite push with the given message. */
    private static NotificationManager push(String msg) throws Exception {
        // The payload sits under "data" as a JSON string whose "message" holds "e" 15, the sender
        // "m" and the "msg" text. A fresh listener service is set up for each push.
        Map<String, String> data = new HashMap<>();
        data.put("data", new JSONObject().put("message", new JSONObject().put("e", 15).put("m", "u2002")
                .put("msg", msg)).toString());
        SUPushServiceListener listener = Robolectric.setupService(SUPushServiceListener.class);
        listener.onMessageReceived(new RemoteMessage("push-service", data));
        return (NotificationManager) listener.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
