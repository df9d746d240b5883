/*
 * Plays a short 3, 2, 1, GO countdown, then opens DailyLifeQuestionActivity and closes itself.
 * onCreate applies the notification sound setting and waits 500 ms on the handler before starting
 * the timer. Each timer tick updates the number, and onFinish posts the switch to the question
 * screen on the same handler. onDestroy clears that handler and cancels the timer, so neither the
 * delayed start nor the pending switch runs after the screen is gone.
 */
package co.garrivio.game.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.view.GameLifeUtil;

/**
 * Shows a count down animation before start of question.
 */
public class DailyLifeCountdownActivity extends CustomAppCompatActivity {
    TextView countDownText;
    /**
     * Next number to show; onTick displays it and then lowers it by one.
     */
    private int count = 3;
    private final Handler handler = new Handler();
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_question_countdown);
        GameSound.getInstance().setMute(UserUtil.isNotificationGameSoundEnabled(), this);
        countDownText = (TextView) findViewById(R.id.countdown_text);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                test();
            }
        }, 500);
    }

    /**
     * Start count down from 3 to 1
     */
    private void test() {
        GameSound.getInstance().play("life_countdown", false);
        // With 2500 ms in total and an 800 ms interval, ticks fall at about 2500, 1700 and 900 ms
        // remaining, showing 3, 2 and 1. The last 100 ms pass without a tick before onFinish.
        timer = new CountDownTimer(2500, 800) {
            @Override
            public void onTick(long l) {

                countDownText.setText(String.valueOf(count));
                count--;
                GameLifeUtil.scaleAnimation(countDownText, 0, 0, 4.0f, 4.0f, 800, 0, 0);
            }

            @Override
            public void onFinish() {
                countDownText.setText("GO");
                GameLifeUtil.scaleAnimation(countDownText, 0, 0, 4.0f, 4.0f, 500, 0, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DailyLifeCountdownActivity.this, DailyLifeQuestionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 500);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending runnable, including the delayed start and the switch to
        // the question screen.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        GameSound.getInstance().unloadSoundForGameChallenge();
    }

    /**
     * Left empty so the back button cannot cut the countdown short.
     */
    @Override
    public void onBackPressed() {
    }
}
