package co.garrivio.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    @Test
    public void goingOnlineStartsChatAndStopEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.saveLogin();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
        ChatService service = Robolectric.buildService(ChatService.class, started).create().get();

        ChatService.stop();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
