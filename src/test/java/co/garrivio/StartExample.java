package co.garrivio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start (README): the host's part only. It starts the game server's stand-in on this machine
 * with the reply files of stubs/server/replies, points the app at it, starts SplashScreenActivity
 * under Robolectric, lets the main looper run and prints the screen the user reaches and its
 * texts. With -Dgarrivio.saved.login=true it first stores a login the way LoginDataHandler does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestHost.fresh();
        if (Boolean.getBoolean("garrivio.saved.login")) {
            TestHost.saveLogin();
        }
        Activity screen = TestHost.start();
        TestHost.idleFor(1000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts:  " + TestHost.texts(screen));
    }
}
