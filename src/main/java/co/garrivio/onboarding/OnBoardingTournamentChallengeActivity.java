/*
 * Plays a scripted matchmaking screen during onboarding, then moves on to
 * OnBoardingTournamentActivity. It shows the stored user's name and picture, runs looping
 * animations and a one-second countdown, and reveals two more players partway through. All timing
 * runs through a main-looper Handler that reposts its own messages. onDestroy clears that queue,
 * and the back button is disabled, so the sequence ends only through the handler's transition or
 * the activity being destroyed.
 */
package co.garrivio.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

public class OnBoardingTournamentChallengeActivity extends CustomAppCompatActivity {

    private static final int DISPLAY_PROGRESS = 101;
    private static final int DISPLAY_NEXT_ACTIVITY = 102;

    /**
     * Decremented before display, so the first tick, one second after onCreate, shows 9.
     */
    private int countDown = 10;

    private LinearLayout secondPlayerLayout,thirdPlayerLayout;
    private ImageView firstPlayerImage,secondPlayerImage,thirdPlayerImage;
    private TextView timer,firstPlayerName,secondPlayerName,thirdPlayerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_tournament_challenge);

        LottieAnimationView lottieAnimationView1 = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        LottieAnimationView lottieAnimationView2 = (LottieAnimationView) findViewById(R.id.lottieAnimationView2);

        lottieAnimationView1.setAnimation("stars_moon_bg.json");
        lottieAnimationView1.loop(true);
        lottieAnimationView1.playAnimation();

        lottieAnimationView2.setAnimation("shootstar_planet_rocket.json");
        lottieAnimationView2.loop(true);
        lottieAnimationView2.playAnimation();

        LottieAnimationView animationView = (LottieAnimationView) this.findViewById(R.id.progress_lottie);
        animationView.setAnimation("spinner.json");
        animationView.loop(true);
        animationView.playAnimation();

        timer = (TextView) findViewById(R.id.timer);

        secondPlayerLayout = (LinearLayout) findViewById(R.id.second_player_layout);
        thirdPlayerLayout = (LinearLayout) findViewById(R.id.third_player_layout);

        firstPlayerImage = (ImageView) findViewById(R.id.first_player_image);
        secondPlayerImage = (ImageView) findViewById(R.id.second_player_image);
        thirdPlayerImage = (ImageView) findViewById(R.id.third_player_image);

        firstPlayerName = (TextView) findViewById(R.id.first_player_name);
        secondPlayerName = (TextView) findViewById(R.id.second_player_name);
        thirdPlayerName = (TextView) findViewById(R.id.third_player_name);

        firstPlayerName.setText(TinyDB.getInstance(getApplicationContext()).getString("name"));
        String imageUrl = TinyDB.getInstance(getApplicationContext()).getString("image_url");
        // The picture loads only when a URL is stored; otherwise the image set in the layout
        // stays.
        if(!TextUtils.isEmpty(imageUrl)){
            Glide.with(this).load(imageUrl).dontAnimate().placeholder(R.drawable.ic_user).into(firstPlayerImage);
        }
        handler.sendEmptyMessageDelayed(DISPLAY_PROGRESS, 1000);

        GameSound.getInstance().startMediaSound(getApplicationContext(), true);
    }

    /**
     * Created as a field initializer, so it exists before onCreate posts the first tick;
     * handleMessage relies on the views onCreate assigns.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISPLAY_PROGRESS:
                    countDown--;
                    timer.setText(String.valueOf(countDown));
                    // Ticks repost only while the decremented value is above 1, so the timer runs
                    // from 9 down to 1 and stops after nine ticks, about 9 s in.
                    if(countDown > 1){
                        handler.sendEmptyMessageDelayed(DISPLAY_PROGRESS, 1000);
                    }
                    // Reached on the sixth tick, about 6 s in. The transition is queued 5 s later,
                    // around 11 s, so "1" stays visible about 2 s; reaching 1 does not itself
                    // change screens.
                    if(countDown == 4){
                        GameSound.getInstance().play("player_found", false);
                        secondPlayerLayout.setVisibility(View.VISIBLE);
                        thirdPlayerLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(DISPLAY_NEXT_ACTIVITY, 5000);
                    }
                    break;
                case DISPLAY_NEXT_ACTIVITY:
                    Intent intent = new Intent(OnBoardingTournamentChallengeActivity.this, OnBoardingTournamentActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so returning from the
                    // next screen does not replay the countdown.
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Drops any queued tick and the pending DISPLAY_NEXT_ACTIVITY, so nothing starts the next
        // screen or touches views after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
