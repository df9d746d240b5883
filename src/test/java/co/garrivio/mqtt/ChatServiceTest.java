/*
 * Tests the chat service's lifecycle. With a saved login, a connectivity broadcast must start
 * ChatService, and the static ChatService.stop() must make it stop itself. When the broker refuses
 * the stored login, home must sign the user out and open the sign-in screen. The broker is stopped
 * after a test only if that test started one.
 */
package co.garrivio.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.garrivio.ChatBroker;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.login.controller.SocialLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    private ChatBroker broker;

    @Before
    public void setUp() throws Exception {
        // No server reply is needed here, so the returned server is not kept.
        TestHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        if (broker != null) {
            broker.stop();
        }
    }

    @Test
    public void goingOnlineStartsChatAndStopEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.saveLogin();
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // started services are read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the app sent, so it is created exactly as that
        // start asked.
        ChatService service = Robolectric.buildService(ChatService.class, started).create().get();

        // stop() is called without any reference to the instance, yet the instance built above
        // must have stopped itself.
        ChatService.stop();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The broker refuses the stored password: the user is signed out and sent to sign in again. */
    @Test
    public void refusedChatLoginSendsTheUserToSignInAgain() throws Exception {
        // The check returns false for every client, so the broker rejects every connect, including
        // one with the stored password.
        broker = ChatBroker.start((clientId, username, password) -> false);
        TestHost.saveLogin();
        Activity home = TestHost.start();
        broker.startChatService();

        // Home starting an activity marks the point where the refusal has been handled.
        TestHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertFalse(UserUtil.isUserRegistered());
        Activity signIn = TestHost.follow(home);
        assertEquals(SocialLoginActivity.class, signIn.getClass());
        assertEquals("Verify Yourself", ShadowToast.getTextOfLatestToast());
        // The stored userjid is expected to be empty after the sign-out.
        assertEquals("", TinyDB.getInstance(RuntimeEnvironment.getApplication()).getString("userjid"));
    }
}
