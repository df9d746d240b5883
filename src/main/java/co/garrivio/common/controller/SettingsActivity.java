/*
 * Shows three switches tied to the user's settings and writes each change through UserUtil, which
 * updates its in-memory copy and TinyDB together. onCreate sets up the toolbar, fills each switch
 * from the getters that take no Context, and only then attaches one shared listener that
 * dispatches by view id. The toolbar's back button goes through onBackPressed, which also resets
 * the game sound's pause flag before leaving.
 */
package co.garrivio.common.controller;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import co.garrivio.R;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.GameSound;
import co.garrivio.util.CommonUtil;

/**
 * Settings screen: switches for the game sound, the message text in notifications and the
 * notification sound, all kept by UserUtil.
 */
public class SettingsActivity extends CustomAppCompatActivity {

    /**
     * Only the back button id is handled; routing it through onBackPressed makes the pause-flag
     * reset there run for this button too.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                onBackPressed();
            }
        }
    };

    /**
     * All three switches share this listener, which tells them apart by view id; any other id is
     * ignored. Each branch writes with the application context, so the stored value does not
     * depend on this activity.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.game_sound_switch) {
                UserUtil.setNotificationGameSoundEnabled(getApplicationContext(), isChecked);
                // Applied now, as every screen does on resume.
                GameSound.getInstance().setMute(isChecked, SettingsActivity.this);
            } else if (buttonView.getId() == R.id.notification_preview_switch) {
                UserUtil.setNotificationPreviews(getApplicationContext(), isChecked);
            } else if (buttonView.getId() == R.id.notification_sound_switch) {
                UserUtil.setNotificationAndSound(getApplicationContext(), isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();
        // Each switch shows the stored value before its listener is set, so showing it stores
        // nothing.
        initSwitch(R.id.game_sound_switch, UserUtil.isNotificationGameSoundEnabled());
        initSwitch(R.id.notification_preview_switch, UserUtil.isNotificationPreviews());
        initSwitch(R.id.notification_sound_switch, UserUtil.isNotificationAndSound());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This sets the flag to true and onBackPressed sets it back to false, so the two calls
        // pair up around this screen.
        GameSound.getInstance().setShouldPause(true);
    }

    /**
     * The checked value comes from UserUtil's in-memory copy, so it matches the stored setting
     * only once UserUtil.init has run; before that, every switch shows its default of on.
     */
    private void initSwitch(int id, boolean checked) {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(id);
        switchCompat.setChecked(checked);
        switchCompat.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar is not null here; the title is
        // hidden and the toolbar layout supplies the back button.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView buttonBack = (ImageView) toolbar.findViewById(R.id.back_button);
        buttonBack.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        buttonBack.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }
}
