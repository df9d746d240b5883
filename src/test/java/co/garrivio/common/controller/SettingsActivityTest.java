/*
 * Robolectric tests that the settings switches are stored across starts and that the game-sound
 * switch controls GameSound's playback volume. GameSound is reached as a singleton. Its private
 * mediaPlayer and soundPool fields are read by reflection so the Robolectric shadows can report
 * the volumes actually used.
 */
package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.Checkable;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.UserUtil;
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
        // Reflection reaches the private player so its shadow's left volume can be read: 1.0 with
        // the sound on, 0.0 with it off.
        Field field = GameSound.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(GameSound.getInstance())).getLeftVolume();
    }

    @Test
    public void settingsAreStoredAndTheGameSoundIsHonoured() throws Exception {
        TestHost.saveLogin();
        Activity home = home();
        // Music plays at full volume on the first start, when all three switches come up on.
        assertEquals(1.0f, musicVolume(), 0f);
        Activity settings = settings(home);
        assertTrue(checked(settings, R.id.game_sound_switch));
        assertTrue(checked(settings, R.id.notification_preview_switch));
        assertTrue(checked(settings, R.id.notification_sound_switch));

        settings.findViewById(R.id.game_sound_switch).performClick();
        settings.findViewById(R.id.notification_preview_switch).performClick();
        settings.findViewById(R.id.notification_sound_switch).performClick();
        // Turning the game sound off mutes the music already playing at once, before settings is
        // left.
        assertEquals(0.0f, musicVolume(), 0f);
        settings.findViewById(R.id.back_button).performClick();
        // Back finishes settings.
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

    @Test
    public void withTheGameSoundOffAButtonPlaysSilently() throws Exception {
        TestHost.saveLogin();
        UserUtil.setNotificationGameSoundEnabled(RuntimeEnvironment.getApplication(), false);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Activity home = home();
        home.findViewById(R.id.home_play_now).performClick();
        TestHost.idleFor(1000);
        home.findViewById(R.id.play_random).performClick();
        Field field = GameSound.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        List<ShadowSoundPool.Playback> plays = shadowOf((SoundPool) field.get(GameSound.getInstance()))
                .getResourcePlaybacks(R.raw.button_press_sound);
        // The last recorded playback of the button sound belongs to the play_random click.
        assertEquals(0.0f, plays.get(plays.size() - 1).leftVolume, 0f);
    }
}
