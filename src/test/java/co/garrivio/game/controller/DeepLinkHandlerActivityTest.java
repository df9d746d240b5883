/*
 * Builds the shared lobby link as an ACTION_VIEW intent whose query is the URL-encoded invite
 * JSON, and opens DeepLinkHandlerActivity on it. The room name ends with an epoch-seconds stamp;
 * the tests vary that stamp, or set the Freedom Pass, to choose between entering the lobby and
 * showing the dialog. The success test then checks that home's friend groups tab lists the saved
 * lobby and reopens it. assertDialogLeadsHome shares the dialog checks: the message, that the
 * handler stays open until the spectate button is pressed, and that home is then started and the
 * handler finishes.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameClient;

/**
 * Joining a friend's lobby by its link: within 24 hours the link leads into the lobby and the
 * lobby is kept in the friend groups tab; an older link, or a Freedom Pass, gets the code's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        TestHost.saveLogin();
        // Tears down the shared GameClient instance, so a connection left by an earlier test does
        // not carry into this one.
        GameClient.getInstance().onDestroy();
    }

    @Test
    public void aFriendsLinkLeadsIntoTheLobbyAndTheLobbyIsKeptInFriendGroups() throws Exception {
        // Stamped with the current epoch seconds, so the link is well within the 24-hour limit.
        String roomName = "u2002_" + System.currentTimeMillis() / 1000;
        Activity linkHandler = open(roomName);
        Intent lobby = shadowOf(linkHandler).getNextStartedActivity();
        assertEquals(FriendLobbyActivity.class.getName(), lobby.getComponent().getClassName());
        assertEquals(roomName, lobby.getStringExtra("g_room_name"));
        assertTrue(lobby.getBooleanExtra("back_to_home", false));
        assertTrue(linkHandler.isFinishing());

        Activity home = TestHost.start();
        home.findViewById(R.id.home_friends_group).performClick();
        Activity groups = TestHost.follow(home);
        TestHost.idleFor(100);
        List<String> texts = TestHost.texts(groups);
        // The lobby opened by the link is listed as the only friend group, named from the invite's
        // owner.
        assertTrue(texts.toString(), texts.contains("YOU HAVE 1 FRIEND GROUP") && texts.contains("Ravi Kumar's arena"));

        TestHost.clickText(groups, "Ravi Kumar's arena");
        Intent again = shadowOf(groups).getNextStartedActivity();
        assertEquals(FriendLobbyActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(roomName, again.getStringExtra("g_room_name"));
    }

    @Test
    public void anOldLinkOrAFreedomPassGetsTheCodesDialogAndGoesHome() throws Exception {
        // 25 × 60 × 60 = 90000 seconds ago, one hour past the 24-hour limit.
        Activity linkHandler = open("u2002_" + (System.currentTimeMillis() / 1000 - 25 * 60 * 60));
        assertDialogLeadsHome(linkHandler, "This lobby has expired.");

        // The pass is set and the next link is fresh, so only the pass can cause this second
        // dialog.
        FreedomPassGamePlayHandler.setUnlimitedCardStatus(linkHandler, true);
        linkHandler = open("u2002_" + System.currentTimeMillis() / 1000);
        assertDialogLeadsHome(linkHandler, "Friend matches are not available with a Freedom Pass.");
    }

    /** The link the lobby shares, for Ravi's lobby of the given room name. */
    private static Activity open(String roomName) throws Exception {
        JSONObject invite = new JSONObject().put("g_metadata", "free_trivia").put("g_quiz_type", "quiz_type_gk")
                .put("g_room_name", roomName).put("g_owner", "Ravi Kumar");
        // The whole invite JSON is URL-encoded as the link's query.
        Uri link = Uri.parse("https://quizhub.example/games/?" + URLEncoder.encode(invite.toString(), "UTF-8"));
        return Robolectric.buildActivity(DeepLinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    private static void assertDialogLeadsHome(Activity linkHandler, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // The handler stays open while its dialog shows; only the button press below moves on.
        assertFalse(linkHandler.isFinishing());
        dialog.findViewById(R.id.spectate).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(linkHandler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(linkHandler.isFinishing());
    }
}
