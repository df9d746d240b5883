/*
 * Follows a lobby link from opening to joining. With nobody signed in, DeepLinkHandlerActivity
 * copies the link to the clipboard and leads to SocialLoginActivity. A login reported through the
 * SocialAuthenticationHandler listener leads to GameInviteActivity, and accepting there clears the
 * clipboard and opens DeepLinkHandlerActivity again with the same link. That second handler starts
 * FriendLobbyActivity for the link's room. The test reaches each next screen with TestHost.follow.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.UserUtil;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.login.model.SocialAuthenticationHandler;

/**
 * A friend's lobby link opened before signing in: DeepLinkHandlerActivity keeps it on the
 * clipboard, and after the login GameInviteActivity asks to join it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameInviteActivityTest {

    @Before
    public void setUp() throws Exception {
        // The GameServerStandIn returned by fresh() is not needed here, since no reply is changed.
        TestHost.fresh();
        // as in a new process: nothing stored, nobody signed in
        UserUtil.init(RuntimeEnvironment.getApplication(), true);
        // LoginButton needs the Facebook SDK, which Android initialises when the app starts
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void aLinkOpenedBeforeSignInIsConfirmedAfterTheLogin() throws Exception {
        // The lobby is a JSON object, URL-encoded as the whole query of the link. g_owner is the
        // name the invite message shows, and g_room_name is what the lobby screen receives.
        JSONObject lobby = new JSONObject().put("g_metadata", "free_trivia").put("g_quiz_type", "quiz_type_gk")
                .put("g_room_name", "u2002_" + System.currentTimeMillis() / 1000).put("g_owner", "Ravi Kumar");
        String link = "https://quizhub.example/games/?" + URLEncoder.encode(lobby.toString(), "UTF-8");
        Activity linkHandler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ClipboardManager clipboard = (ClipboardManager) linkHandler.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Activity login = TestHost.follow(linkHandler);
        assertEquals(SocialLoginActivity.class, login.getClass());
        // The login is completed by calling the listener's loginSuccess directly, without going
        // through the sign-in buttons.
        SocialAuthenticationHandler.getInstance(login).getSocialAuthListener()
                .loginSuccess("g-1001", "google", "Asha Rao", "asha@mail.example", "https://images.example/u1001.png", "female");
        // The next screen is started some time after the login returns. The check idles 100 at a
        // time until the login screen has a started activity queued; peek leaves that intent in
        // place for follow to take.
        TestHost.waitFor(() -> {
            TestHost.idleFor(100);
            return shadowOf(login).peekNextStartedActivity() != null;
        });
        Activity invite = TestHost.follow(login);
        assertEquals(GameInviteActivity.class, invite.getClass());
        assertEquals("Ravi Kumar invited you to a game. Join now?",
                ((TextView) invite.findViewById(R.id.invite_msg)).getText().toString());

        invite.findViewById(R.id.okay).performClick();
        // Accepting overwrites the clipboard with an empty string rather than leaving the link on
        // it.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(invite.isFinishing());
        Activity joining = TestHost.follow(invite);
        assertEquals(DeepLinkHandlerActivity.class, joining.getClass());
        // The new DeepLinkHandlerActivity gets the original link as its data. Now signed in, it
        // starts FriendLobbyActivity with the room name taken from the link.
        assertEquals(link, joining.getIntent().getDataString());
        Intent lobbyScreen = shadowOf(joining).getNextStartedActivity();
        assertEquals(FriendLobbyActivity.class.getName(), lobbyScreen.getComponent().getClassName());
        assertEquals(lobby.getString("g_room_name"), lobbyScreen.getStringExtra("g_room_name"));
    }
}
