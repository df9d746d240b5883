package co.garrivio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    private GameServerStandIn server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        app = RuntimeEnvironment.getApplication();
        TestHost.saveLogin();
    }

    /** Home registers the device's push token with the server and subscribes to the push topics. */
    @Test
    public void homeRegistersThePushTokenAndSubscribesToTopics() throws Exception {
        TestHost.start();
        // the user has played and has balance for the stake: the free topic is left for that one
        String topic = app.getString(R.string.cash_playing_with_balance);
        assertEquals(Collections.singleton(topic), FirebaseMessaging.getInstance().getSubscribedTopics());
        assertEquals(topic, TinyDB.getInstance(app).getString("current_subscription"));
        assertFalse(TinyDB.getInstance(app).getBoolean("subscribe_to_free", true));

        runRegistrationService();
        TestHost.waitFor(() -> TinyDB.getInstance(app).getBoolean("token_sent_to_server", false));
        String token = TinyDB.getInstance(app).getString("token");
        assertFalse(token.isEmpty());
        assertEquals(token, server.calls("REGISTER_TOKEN").get(0).params().get("token"));
        assertEquals("u1001", server.calls("REGISTER_TOKEN").get(0).params().get("username"));
    }

    /** Signing in again drops every topic; the next start of Home subscribes to the user's topic again. */
    @Test
    public void topicsDroppedAtSignInAreSubscribedAgain() throws Exception {
        TestHost.start();
        // what sign-in does before it stores the login
        FcmSubscriptionHandler.unsubscribeAll(app);
        TestHost.start();
        assertEquals(Collections.singleton(app.getString(R.string.cash_playing_with_balance)),
                FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    /** A new token that the server refuses is not marked as sent, so Home registers it again. */
    @Test
    public void refusedNewTokenIsNotMarkedSent() throws Exception {
        TinyDB.getInstance(app).putBoolean("token_sent_to_server", true);
        server.reply("REGISTER_TOKEN", "{\"status\":500,\"info\":\"failed\"}");
        Robolectric.buildService(SUPushServiceListener.class).create().get().onNewToken("renewed");

        runRegistrationService();
        TestHost.waitFor(() -> !TinyDB.getInstance(app).getBoolean("token_sent_to_server", true));
        assertEquals(1, server.calls("REGISTER_TOKEN").size());
    }

    /** Creates and starts RegistrationIntentService as the system does once the app asked for it. */
    private void runRegistrationService() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the app did not start RegistrationIntentService");
    }
}
