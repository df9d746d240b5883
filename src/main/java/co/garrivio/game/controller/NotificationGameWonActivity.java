/*
 * Shows the daily-lives reward screen. The earned count arrives as a string intent extra, is
 * reported as an analytics event, and drives a staged reveal. initView schedules several Handler
 * posts at 350 ms, 1200 ms and 1800 ms; each delay counts from when it is posted, not from the
 * previous step, while the life validity clock is filled in at once. The lets-play button and the
 * back key are the ways out: unless the clipboard holds a game invite, they go through goTOHome,
 * which registers a local "finish" receiver so this screen can be closed after HomeActivity
 * starts. onDestroy releases that receiver, the game sounds and the daily life model.
 */
package co.garrivio.game.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.DailyLifeModel;
import co.garrivio.game.model.DigitalClock;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.HashMap;

public class NotificationGameWonActivity extends CustomAppCompatActivity {
    /**
     * Assigned only inside the 350 ms post in initView, so it is null before then; goTOHome falls
     * back to findViewById for that reason.
     */
    FrameLayout lifeLayout;
    private TextView letsPlay;
    private Handler handler = new Handler();
    private int lifeCount = 0;
    private boolean timesUp = false;
    private int counter = 0;
    /**
     * At most one receiver is registered at a time: goTOHome unregisters the previous one before
     * replacing it, and onDestroy unregisters the last one.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_game_won);
        GameSound.getInstance().setMute(UserUtil.isNotificationGameSoundEnabled(), this);

        String countValue = getIntent().getStringExtra("daily_life_data");
        // The extra must be a decimal integer string; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and the activity fails in onCreate.
        lifeCount = Integer.parseInt(countValue);
        timesUp = getIntent().getBooleanExtra("ID", false);

        HashMap<String, Object> prop = new HashMap<>();
        // The count is sent with a leading underscore, for example 3 becomes "_3".
        prop.put("value", "_" + lifeCount);
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "daily_lives_earned_from_quiz", prop);
        initView();
    }

    private void initView() {
        // Delays here and in the other helpers are independent, so the timeline is about 350 ms
        // for the reward panel, 550 ms for the second image set, 1200 ms for the clock and 1800 ms
        // for the button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                lifeLayout = (FrameLayout) findViewById(R.id.life_layout);
                final TextView youText = (TextView) findViewById(R.id.you_text);
                final TextView wonText = (TextView) findViewById(R.id.won_text);
                lifeLayout.setVisibility(View.VISIBLE);
                textswitcherAnimaton();
                youText.setVisibility(View.VISIBLE);
                wonText.setVisibility(View.VISIBLE);
                // The panel and both captions get identical animation arguments, so they move as
                // one group.
                GameLifeUtil.translateAnimation(lifeLayout, 1000f, 0f, 0f, 0f, 100);
                GameLifeUtil.translateAnimation(youText, 1000f, 0f, 0f, 0f, 100);
                GameLifeUtil.translateAnimation(wonText, 1000f, 0f, 0f, 0f, 100);
                backgroundAnimation();
            }
        }, 350);
        wathAnimation();
        letsPlayAnimation();
        // Runs immediately rather than delayed, so the clock fields hold values before the watch
        // layout is revealed at 1200 ms.
        startLifeCountDown();
    }

    /**
     * Starts the first four background images scaling with the -1 repeat and REVERSE mode
     * arguments, then starts the other four 200 ms later with the same arguments, so the second
     * set runs 200 ms behind the first.
     */
    private void backgroundAnimation() {
        ImageView firstImage = (ImageView) findViewById(R.id.first_image);
        ImageView secondImage = (ImageView) findViewById(R.id.second_image);
        ImageView thirdImage = (ImageView) findViewById(R.id.third_image);
        ImageView fourthImage = (ImageView) findViewById(R.id.fourth_image);
        firstImage.setVisibility(View.VISIBLE);
        secondImage.setVisibility(View.VISIBLE);
        thirdImage.setVisibility(View.VISIBLE);
        fourthImage.setVisibility(View.VISIBLE);
        GameLifeUtil.scaleAnimation(firstImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
        GameLifeUtil.scaleAnimation(secondImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
        GameLifeUtil.scaleAnimation(thirdImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
        GameLifeUtil.scaleAnimation(fourthImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView firstImage = (ImageView) findViewById(R.id.fifth_image);
                ImageView secondImage = (ImageView) findViewById(R.id.six_image);
                ImageView thirdImage = (ImageView) findViewById(R.id.seven_image);
                ImageView fourthImage = (ImageView) findViewById(R.id.eight_image);
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                thirdImage.setVisibility(View.VISIBLE);
                fourthImage.setVisibility(View.VISIBLE);
                GameLifeUtil.scaleAnimation(firstImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
                GameLifeUtil.scaleAnimation(secondImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
                GameLifeUtil.scaleAnimation(thirdImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
                GameLifeUtil.scaleAnimation(fourthImage, 0, 0, 4, 4, 400, -1, Animation.REVERSE);
            }
        }, 200);
    }

    /**
     * At 1200 ms reveals the label and watch layouts, whose clock fields startLifeCountDown filled
     * at creation.
     */
    private void wathAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout forLayout = (LinearLayout) findViewById(R.id.for_layout);
                LinearLayout watchLayout = (LinearLayout) findViewById(R.id.watch_layout);
                forLayout.setVisibility(View.VISIBLE);
                watchLayout.setVisibility(View.VISIBLE);
                TextView hoursText = (TextView) watchLayout.findViewById(R.id.hours);
                TextView minutesText = (TextView) watchLayout.findViewById(R.id.minutes);
                TextView secondsText = (TextView) watchLayout.findViewById(R.id.seconds);

            }
        }, 1200);

    }

    /**
     * At 1800 ms shows the lets-play button and attaches its click handler only then, so the
     * button cannot be tapped earlier.
     */
    private void letsPlayAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                letsPlay = (TextView) findViewById(R.id.lets_play);
                letsPlay.setVisibility(View.VISIBLE);
                GameLifeUtil.scaleAnimation(letsPlay, 0, 0, 1, 1, 500, 0, Animation.ABSOLUTE);
                letsPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String gameInviteRawData = CommonUtil.getPendingGameInviteFromClipboard(getApplicationContext());
                        // A clipboard invite is followed only when it contains one of the two
                        // invite paths. Its raw text becomes the intent data for
                        // GameInviteActivity, and this screen finishes instead of going home.
                        if (gameInviteRawData != null && (gameInviteRawData.contains("quizhub.example/games") || gameInviteRawData.contains("quizhub.example/ghost_match"))) {
                            //Start GameInviteActivity
                            Intent gameIntent = new Intent(NotificationGameWonActivity.this, GameInviteActivity.class);
                            gameIntent.setData(Uri.parse(gameInviteRawData));
                            startActivity(gameIntent);
                            finish();
                        } else {
                            goTOHome();
                        }
                    }
                });

            }
        }, 1800);


    }

    /**
     * Unlike the invite path, this does not finish the activity; it stays under HomeActivity until
     * a local "finish" broadcast arrives or it is destroyed.
     */
    private void goTOHome() {
        // Unregistering first means repeated calls, such as pressing back twice, leave only the
        // newest receiver registered.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish")) {
                    // The receiver removes itself before finishing so it does not outlive the
                    // activity.
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("finish"));
        GameSound.getInstance().stop("bg_sound");
        Intent intent = new Intent(NotificationGameWonActivity.this, HomeActivity.class);
        // CLEAR_TOP reuses an existing HomeActivity in the task and removes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        View sharedView = lifeLayout != null ? lifeLayout : findViewById(R.id.life_layout);
        // The shared element animates across only if HomeActivity has a view with the same
        // transition name.
        String transitionName = "base";
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(NotificationGameWonActivity.this, sharedView, transitionName);
        ActivityCompat.startActivity(NotificationGameWonActivity.this, intent, options.toBundle());
    }

    private void startLifeCountDown() {
        TextView hourText = (TextView) findViewById(R.id.hours);
        TextView minuteText = (TextView) findViewById(R.id.minutes);
        TextView secondText = (TextView) findViewById(R.id.seconds);
        // life_validity is read as epoch seconds and scaled to milliseconds. For example, a
        // validity 5430 s ahead gives 5430000 ms, which is 1 h, 30 min and 30 s. A past or missing
        // validity gives zero or negative parts, since Java division truncates toward zero.
        long timeLeft = TinyDB.getInstance(this).getLong("life_validity", 0L) * 1000 - System.currentTimeMillis();
        long seconds = (timeLeft / 1000) % 60;
        long minutes = (timeLeft / (1000 * 60)) % 60;
        long hours = timeLeft / (1000 * 60 * 60);
        final Button playButton = (Button) findViewById(R.id.gear_up_play_match);
        // The three parts are narrowed to int and handed, with the play button, to DigitalClock.
        DigitalClock clockTimer = new DigitalClock(hourText, minuteText, secondText, (int) hours, (int) minutes, (int) seconds, playButton);
    }

    private void textswitcherAnimaton() {
        TextView textlifecountSwitcher = (TextView) findViewById(R.id.life_text_switcher);
        // %02d pads to two digits: 3 shows as "03", and 12 stays "12".
        textlifecountSwitcher.setText(String.format("%02d", (lifeCount)));
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen; it takes the same home route as the button,
        // including the shared transition and the finish receiver.
        goTOHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        }
        GameSound.getInstance().unloadSoundForGamePlay();
        GameSound.getInstance().unloadSoundForGameResult();
        DailyLifeModel.getInstance().destroyDailyLife();
    }
}
