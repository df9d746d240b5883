/*
 * Base activity that counts started activities to tell whether the app is in the foreground,
 * remembers the most recently started one through a weak reference, and ties game sound to pause
 * and resume. Each start registers it as the global event listener under one fixed tag. Only when
 * the count falls back to zero is that tag removed and the Facebook app events logger deactivated.
 */
package co.garrivio.common.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.GameSound;
import co.garrivio.util.GlobalEventHandler;
import co.garrivio.util.GlobalEventListener;

import com.facebook.appevents.AppEventsLogger;

import java.lang.ref.WeakReference;

public class CustomAppCompatActivity extends AppCompatActivity implements GlobalEventListener {


    /**
     * Replaced on every onStart and not cleared on stop, so it points at the last activity started
     * until that one is collected.
     */
    private static WeakReference<CustomAppCompatActivity> ACTIVE_ACTIVITY_WEAK_REF;
    private String NETWORK_STATE_ACTIVITY_TAG = "network_state_activity_tag";
    /**
     * Incremented in onStart and decremented in onStop. For example, A starts (1), B starts (2), A
     * stops (1), B stops (0), and only at that last step is the listener removed.
     */
    public static int ACTIVITY_COUNTER = 0;

    public static CustomAppCompatActivity getActiveActivity() {
        if (ACTIVE_ACTIVITY_WEAK_REF != null) {
            return ACTIVE_ACTIVITY_WEAK_REF.get();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserUtil.init(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        GlobalEventHandler.getInstance().addGlobalEventListener(NETWORK_STATE_ACTIVITY_TAG, this);
        ACTIVITY_COUNTER++;
        ACTIVE_ACTIVITY_WEAK_REF = new WeakReference<>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sound restarts only when flagged for resume, and pausing is then armed so the matching
        // onPause stops it.
        if (GameSound.getInstance().shouldResume()) {
            GameSound.getInstance().startMediaSound(getApplicationContext(), true);
            GameSound.getInstance().setShouldPause(true);
        }

        // Mute follows the user's sound setting on every resume, whether or not sound was
        // restarted above.
        GameSound.getInstance().setMute(UserUtil.isNotificationGameSoundEnabled(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GameSound.getInstance().shouldPause()) {
            GameSound.getInstance().pauseMediaSound(getApplicationContext());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ACTIVITY_COUNTER--;
        if (ACTIVITY_COUNTER == 0) {
            GlobalEventHandler.getInstance().removeGlobalEventListener(NETWORK_STATE_ACTIVITY_TAG);
            AppEventsLogger.deactivateApp(this);
        }
    }

    public static boolean isApplicationInForeground() {
        return ACTIVITY_COUNTER != 0;
    }

    @Override
    public void onConnectionReplaced(Exception ex) {

    }

    @Override
    public void onInternetStateChanged(boolean isInternetAvailable) {

    }

    @Override
    public void onReconnecting(int connectionAttemptNumber) {

    }

    @Override
    public void onChatConnectionStateChange(boolean isConnecting) {

    }


}
