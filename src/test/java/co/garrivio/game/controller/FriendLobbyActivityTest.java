/*
 * Drives the friends-lobby flow under Robolectric, with the test itself playing the game server.
 * Each test starts activities through TestHost, feeds SmartFox events into the client with
 * dispatch, and inspects the requests the client recorded through getSentRequests. lastExtension
 * finds the newest extension request with a given command. joinRoom, enterRoom and serverCommand
 * build the roomJoin, userEnterRoom and extensionResponse events. setUp must run first so each
 * test begins with a fresh server, a saved login and no leftover session. dispatch idles 100 ms
 * after every event so the UI has reacted before the caller asserts.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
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
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.GameClient;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * Friends lobby: from home to the lobby on zone FM, the friend coming in, ready-up, the
 * invite link, and the game server's "ssc" and "rf" events. The run plays the game server.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendLobbyActivityTest {

    /**
     * Replaced in every setUp. Its call counts grow across taps, so the tests compare before and
     * after counts instead of absolute numbers.
     */
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        // no game-server session left over from an earlier test
        GameClient.getInstance().onDestroy();
    }

    /**
     * Walks from home through gear-up into the lobby. It then checks the room request, a friend
     * entering, ready-up, the share link, the "ssc" event, and that the shared link reopens the
     * same lobby.
     */
    @Test
    public void playWithFriendsFromHomeThroughTheLobbyToTheMatch() throws Exception {
        Activity home = TestHost.start();
        // Baseline taken before any tap. The friends button must add exactly one USER_CURRENCY
        // call and ready-up one more, checked as +1 and then +2.
        int currencyCalls = server.calls("USER_CURRENCY").size();
        home.findViewById(R.id.home_play_now).performClick();
        home.findViewById(R.id.play_friends).performClick();
        // The click starts the next activity asynchronously, so the test polls until Robolectric
        // has a started activity queued before following it.
        TestHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(currencyCalls + 1, server.calls("USER_CURRENCY").size());
        Activity gearUp = TestHost.follow(home);
        // Gear-up only hands over to the lobby after simulated time passes, so 1000 ms is idled
        // before following it.
        TestHost.idleFor(1000);
        Activity lobby = TestHost.follow(gearUp);
        assertEquals(FriendLobbyActivity.class, lobby.getClass());

        // The lobby's client is the most recently created SmartFox. Its first recorded request
        // must be the login, which is why index 0 is cast to LoginRequest.
        SmartFox sfs = SmartFox.getLastCreated();
        assertEquals("FM", ((LoginRequest) sfs.getSentRequests().get(0)).getZoneName());
        // The newest "g" request carries the lobby setup: "fm" is true and "rn" is a room name
        // starting with u1001_. The owner's name is stored locally under that room name.
        ExtensionRequest friendsGame = lastExtension(sfs, "g");
        assertTrue(friendsGame.getParams().getBool("fm"));
        String roomName = friendsGame.getParams().getUtfString("rn");
        assertTrue(roomName.startsWith("u1001_"));
        assertEquals("Asha Rao", GameDBHelper.getInstance(lobby).getLobbyOwnerName(roomName));

        // The join is dispatched before the friend enters because enterRoom reuses the same room
        // object.
        SFSRoom room = joinRoom(sfs, roomName);
        enterRoom(sfs, room, friend());
        List<String> texts = TestHost.texts(lobby);
        // The friend's "un" and "qer" variables must show as the name and as "Q-Rating - 1300".
        // The message prints all texts if this fails.
        assertTrue(texts.toString(), texts.contains("Ravi Kumar") && texts.contains("Q-Rating - 1300"));

        // The ready tap sends a "uid" request with "lr" true, costs one more currency call, and
        // relabels the button I'M READY.
        lobby.findViewById(R.id.play_now).performClick();
        TestHost.waitFor(() -> lastExtension(sfs, "uid") != null);
        assertEquals(currencyCalls + 2, server.calls("USER_CURRENCY").size());
        assertTrue(lastExtension(sfs, "uid").getParams().getBool("lr"));
        assertEquals("I'M READY", ((TextView) lobby.findViewById(R.id.play_now)).getText().toString());

        lobby.findViewById(R.id.invite_frnds).performClick();
        TestHost.idleFor(100);
        Intent share = shadowOf(lobby).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link is everything after "link=" in the shared text; the +5 skips those five
        // characters.
        String link = text.substring(text.indexOf("link=") + 5);
        assertTrue(link, link.startsWith("https://quizhub.example/games/?"));
        // The part after '?' is URL-encoded JSON, decoded here to read the room name and owner
        // back.
        JSONObject invite = new JSONObject(URLDecoder.decode(link.substring(link.indexOf('?') + 1), "UTF-8"));
        assertEquals(roomName, invite.getString("g_room_name"));
        assertEquals("Asha Rao", invite.getString("g_owner"));

        // An "ssc" extension response with empty params must move the lobby on to
        // GameSearchActivity.
        serverCommand(sfs, "ssc");
        assertEquals(GameSearchActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());

        // the shared link leads into this lobby
        Activity linkHandler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The view intent for the shared link must start FriendLobbyActivity with the same room
        // name in its "g_room_name" extra.
        Intent rejoin = shadowOf(linkHandler).getNextStartedActivity();
        assertEquals(FriendLobbyActivity.class.getName(), rejoin.getComponent().getClassName());
        assertEquals(roomName, rejoin.getStringExtra("g_room_name"));
    }

    /**
     * Opens a lobby from a hand-built invite link. The server's "rf" event then shows the
     * full-arena dialog, and its spectate button goes home, finishes the lobby and logs out last.
     */
    @Test
    public void aFullLobbyShowsTheDialogAndGoesHome() throws Exception {
        // The room name is u2002_ followed by the current time in seconds, the same
        // prefix-and-underscore form the lobby produces for its own rooms.
        JSONObject invite = new JSONObject().put("g_metadata", "free_trivia").put("g_quiz_type", "quiz_type_gk")
                .put("g_room_name", "u2002_" + System.currentTimeMillis() / 1000).put("g_owner", "Ravi Kumar");
        // Built the way the first test decodes a shared link: JSON, URL-encoded, placed after '?'.
        Activity linkHandler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://quizhub.example/games/?" + URLEncoder.encode(invite.toString(), "UTF-8")))).setup().get();
        Activity lobby = TestHost.follow(linkHandler);
        TestHost.idleFor(100);
        SmartFox sfs = SmartFox.getLastCreated();
        // The room is joined under whatever name the client put in its own "g" request, not the
        // invite's.
        joinRoom(sfs, lastExtension(sfs, "g").getParams().getUtfString("rn"));

        serverCommand(sfs, "rf");
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertEquals("This arena is full.", ((TextView) full.findViewById(R.id.description)).getText().toString());
        full.findViewById(R.id.spectate).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lobby.isFinishing());
        // The logout must be the very last request the client sent.
        List<IRequest> sent = sfs.getSentRequests();
        assertTrue(sent.get(sent.size() - 1) instanceof LogoutRequest);
    }

    /**
     * Scans the recorded requests from newest to oldest, so the latest request with the command
     * wins. It returns null when none matches, which the waitFor on "uid" uses as its not-yet
     * signal.
     */
    private static ExtensionRequest lastExtension(SmartFox sfs, String command) {
        List<IRequest> sent = sfs.getSentRequests();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i) instanceof ExtensionRequest && ((ExtensionRequest) sent.get(i)).getCommand().equals(command)) {
                return (ExtensionRequest) sent.get(i);
            }
        }
        return null;
    }

    /** The server's room for the friends request: unlocked, with its search time. */
    private static SFSRoom joinRoom(SmartFox sfs, String roomName) {
        // The client's own user is added before the roomJoin event so the room already lists it
        // when the lobby handles the join.
        SFSRoom room = new SFSRoom(7, roomName);
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("ll", false), new SFSRoomVariable("lt", 120)));
        room.addUser(sfs.getMySelf());
        dispatch(sfs, "roomJoin", "room", room);
        return room;
    }

    /**
     * The friend is user 9, named u2002. Its "ubd" JSON describes a band from 1200 to 1400 that
     * contains the 1300 in "qer".
     */
    private static SFSUser friend() {
        SFSUser friend = new SFSUser(9, "u2002");
        friend.setVariables(Arrays.<UserVariable>asList(new SFSUserVariable("un", "Ravi Kumar"),
                new SFSUserVariable("ui", "https://images.example/u2002.png"), new SFSUserVariable("uru", true),
                new SFSUserVariable("qer", 1300),
                new SFSUserVariable("ubd", "{\"upper\":1400,\"lower\":1200,\"name\":\"Silver\",\"id\":2}")));
        return friend;
    }

    private static void enterRoom(SmartFox sfs, SFSRoom room, SFSUser user) {
        dispatch(sfs, "userEnterRoom", "room", room, "user", user);
    }

    /**
     * Every command here carries an empty SFSObject, so the lobby can react only to "cmd".
     */
    private static void serverCommand(SmartFox sfs, String command) {
        dispatch(sfs, "extensionResponse", "cmd", command, "params", new SFSObject());
    }

    /**
     * Pairs the varargs as key, value, key, value into the event arguments, so it expects an even
     * count. It idles 100 ms after dispatching so work posted by the handlers runs before the
     * caller asserts.
     */
    private static void dispatch(SmartFox sfs, String type, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        sfs.dispatchEvent(new BaseEvent(type, args));
        TestHost.idleFor(100);
    }
}
