package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Checkable;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.GameSound;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    /** The program's start with a saved login: the home screen. */
    private Activity home() throws Exception {
        return TestHost.start();
    }

    private Activity settings(Activity home) throws Exception {
        home.findViewById(R.id.settings).performClick();
        return TestHost.follow(home);
    }

    private boolean checked(Activity settings, int id) {
        return ((Checkable) settings.findViewById(id)).isChecked();
    }

    /** The volume of the background music GameSound plays. */
    private float musicVolume() throws Exception {
        Field field = GameSound.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(GameSound.getInstance())).getLeftVolume();
    }

    @Test
    public void settingsAreStoredAndTheGameSoundIsHonoured() throws Exception {
        TestHost.saveLogin();
        Activity home = home();
        assertEquals(1.0f, musicVolume(), 0f);
        Activity settings = settings(home);
        assertTrue(checked(settings, R.id.game_sound_switch));
        assertTrue(checked(settings, R.id.notification_preview_switch));
        assertTrue(checked(settings, R.id.notification_sound_switch));

        settings.findViewById(R.id.game_sound_switch).performClick();
        settings.findViewById(R.id.notification_preview_switch).performClick();
        settings.findViewById(R.id.notification_sound_switch).performClick();
        assertEquals(0.0f, musicVolume(), 0f);
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());

        // The program's next start reads the stored settings.
        home = home();
        assertEquals(0.0f, musicVolume(), 0f);
        settings = settings(home);
        assertFalse(checked(settings, R.id.game_sound_switch));
        assertFalse(checked(settings, R.id.notification_preview_switch));
        assertFalse(checked(settings, R.id.notification_sound_switch));

        settings.findViewById(R.id.game_sound_switch).performClick();
        assertEquals(1.0f, musicVolume(), 0f);
    }
}
