/*
 * Counts a time down by one second per tick and writes hours, minutes and, when given, seconds and
 * a time-left label into text views. A Timer fires every 1000 ms from construction and posts to a
 * Handler, so update runs on the thread that built the clock. At zero the timer stops. Depending
 * on the constructor, either a button is greyed out, or the life balance is zeroed and
 * HomeActivity gets a lifeUpError call whose click opens DailyLifeStartActivity.
 */
package co.garrivio.game.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.view.GameLifeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DigitalClock {

    private Timer clockTimer;
    private int hours, minutes, seconds;
    private TextView mintText, hourText, sectText, timeText, lifeCount;
    private View randomButton;
    private Activity activity = null;

    /**
     * Runs on the Timer's background thread, so it only posts; views are touched in update on the
     * handler's thread.
     */
    private final TimerTask clockTask = new TimerTask() {
        public void run() {
            mHandler.post(mUpdateResults);
        }
    };

    /**
     * Created with the constructing thread's looper, so the clock must be built on a thread that
     * has one, normally the main thread.
     */
    final Handler mHandler = new Handler();

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            update();
        }
    };

    /**
     * hText and mText are required, because update writes to them on every tick without a null
     * check.
     */
    public DigitalClock(TextView hText, TextView mText, int hours, int minutes, int seconds) {

        init(hText, mText, null, hours, minutes, seconds, null);
    }

    public DigitalClock(TextView hText, TextView mText, TextView sText, int hours, int minutes, int seconds) {

        init(hText, mText, sText, hours, minutes, seconds, null);
    }

    public DigitalClock(TextView hText, TextView mText, TextView sText, int hours, int minutes, int seconds, View randomButton) {

        init(hText, mText, sText, hours, minutes, seconds, randomButton);
    }

    public DigitalClock(TextView hText, TextView mText, TextView sText, TextView timeText, int hours, int minutes, int seconds, TextView lifeCount, Activity activity) {

        init(hText, mText, sText, timeText, hours, minutes, seconds, lifeCount, activity);
    }

    private void update() {

        // The clock ends with the screen that shows it: once that activity is destroyed, the
        // timer is cancelled instead of ticking on.
        if (hourText.getContext() instanceof Activity && ((Activity) hourText.getContext()).isDestroyed()) {
            clockTimer.cancel();
            return;
        }

        // The first tick runs at once, so a clock started at 0:00:05 shows 04 right away.
        seconds--;

        // Borrows from the larger units. For 1:00:00, seconds become -1 and then 59, minutes go to
        // -1 and then 59, and hours drop to 0, giving 0:59:59.
        if (seconds < 0 && (hours > 0 || minutes > 0)) {

            seconds = 59;

            if (minutes >= 0) {

                minutes--;
                if (minutes < 0) {

                    minutes = 59;

                    if (hours > 0) {

                        hours--;
                    }
                }
            }
        } else if (hours == 0 && minutes == 0 && seconds <= 0) {

            seconds = 0;
            clockTimer.cancel();
            if (randomButton != null) {

                disableRandomButton();
            }

            if (this.lifeCount != null) {

                // Only clocks made with a lifeCount view reach this; it stores a zero life balance
                // through VirtualCurrencyHandler and shows 00.
                VirtualCurrencyHandler.setLivesBalance(this.lifeCount.getContext(), 0);
                this.lifeCount.setText("00");

                if (this.activity instanceof HomeActivity) {
                    GameLifeUtil.lifeUpError(this.activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, DailyLifeStartActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                }
            }
        }

        hourText.setText(String.format("%02d", hours));
        mintText.setText(String.format("%02d", minutes));

        if (sectText != null) {

            sectText.setText(String.format("%02d", seconds));
        }

        if (timeText != null) {

            // Shows only the largest non-zero unit; for example, 0:05:30 gives "05 min left".
            if (hours == 0 && minutes == 0) {

                timeText.setText(String.format("%02d", seconds) + " sec left");
            } else if (hours == 0) {

                timeText.setText(String.format("%02d", minutes) + " min left");
            } else {

                timeText.setText(String.format("%02d", hours) + " hrs left");
            }
        }
    }

    /**
     * The grey-out styling depends on the view id; the casts take the random-opponent view as a
     * TextView and the others as Buttons.
     */
    private void disableRandomButton() {

        randomButton.setEnabled(false);
        randomButton.setClickable(false);
        randomButton.setAlpha(0.8f);

        if (randomButton.getId() == R.id.random_opponent) {

            randomButton.setBackgroundResource(R.drawable.disabled_background);
            ((TextView) randomButton).setTextColor(randomButton.getContext().getResources().getColor(R.color.normal_option_stroke));
        } else if(randomButton.getId() == R.id.gear_up_play_match) {

            randomButton.setBackgroundResource(R.drawable.disabled_background);
            ((Button) randomButton).setTextColor(randomButton.getContext().getResources().getColor(R.color.normal_option_stroke));
        } else {

            ((Button) randomButton).setTextColor(randomButton.getContext().getResources().getColor(R.color.play_disable));
            // Overrides the 0.8 alpha set above, so this kind of button keeps full opacity and
            // shows the disabled state only through its text colour.
            randomButton.setAlpha(1.0f);
        }
    }

    /**
     * Variant for the time-left label and life counter; it leaves randomButton null, so no button
     * is disabled at zero.
     */
    private void init(TextView h, TextView m, TextView s, TextView t, int hours, int minutes, int seconds, TextView lifeCount, Activity activity) {

        clockTimer = new Timer();
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.hourText = h;
        this.mintText = m;
        this.sectText = s;
        this.timeText = t;
        this.lifeCount = lifeCount;
        clockTimer.scheduleAtFixedRate(clockTask, 0, 1000);
        this.activity = activity;
    }

    /**
     * Variant for the button case; timeText, lifeCount and activity stay null, so at zero the
     * clock only disables the button, and only when one is given.
     */
    private void init(TextView h, TextView m, TextView s, int hours, int minutes, int seconds, View p) {

        clockTimer = new Timer();
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.hourText = h;
        this.mintText = m;
        this.sectText = s;
        this.randomButton = p;
        clockTimer.scheduleAtFixedRate(clockTask, 0, 1000);
    }
}
