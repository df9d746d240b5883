/*
 * Shows a daily-life intro screen and, when the player taps play, fetches that day's question,
 * caches it in the DailyLifeModel singleton and hands off to DailyLifeQuestionActivity. onCreate
 * itself calls startCountDown, which opens the question screen and finishes this activity. The
 * fetch goes out through ScoresContentHandler, and its reply reaches contentListener only while
 * that listener is registered, between onResume and onPause. A reply is stored only when its
 * valid_till is later than the stored life_validity. Image questions are downloaded with Glide
 * before the hand-off, and text questions are handed off at once.
 */
package co.garrivio.game.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.DailyLifeModel;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.QuestionModel;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

import org.json.JSONObject;

public class DailyLifeStartActivity extends CustomAppCompatActivity{

    /**
     * Holds the most recent progress dialog. It stays null until showInDeterminateProgress runs,
     * which is why the dismiss helper checks for null.
     */
    private ProgressDialog dialog = null;
    /**
     * Question id taken from the launch intent in init and sent with the request. It defaults to 0
     * when the extra is absent.
     */
    private int id = 0;
    /**
     * Kept as a field so onBackPressed can cancel the heart-beat reveal it posts. The 500 ms and
     * 1500 ms reveals are posted on their own Handler instances instead.
     */
    private final Handler introHandler = new Handler();

    /**
     * Key under which contentListener is added and removed. requestDailyQuestion passes the same
     * key, so replies are routed to this screen's listener.
     */
    public static final String DAILY_QUESTION_LISTENER_KEY = "daily_question_listener_key";
    public static final String DAILY_QUESTION_REQUEST_TAG = "daily_question_request_tag";
    /**
     * QuestionModel type code that marks a text-only question. Any other code is treated as an
     * image question that must be loaded first.
     */
    private static final String QUIZ_TYPE_TEXT = "t";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches the question screen and finishes straight away. No layout is set before this
        // call.
        startCountDown();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers in onResume and unregisters in onPause, so a request reply is handled only
        // while this screen is in the foreground.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, DAILY_QUESTION_LISTENER_KEY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(DAILY_QUESTION_LISTENER_KEY);
    }

    private void init(){
        // Both sound sets are loaded before the delayed runnables below play "life_harp_text" and
        // "life_heart_beat_play".
        GameSound.getInstance().loadSoundForGameChallenge(this);
        GameSound.getInstance().loadSoundForGamePlay(this);

        id = getIntent().getIntExtra("question_id", 0);

        final ImageView answerQuestionText = findViewById(R.id.answer_question_text);
        final FrameLayout lifeBackground = findViewById(R.id.life_background);
        final ImageView life = findViewById(R.id.life);
        final TextView playNow = findViewById(R.id.play_now);

        // The three reveals are staggered at 500, 1000 and 1500 ms: the prompt text, then the
        // pulsing life icon, then the play button. Each one scales its view up from 0 to full size
        // over 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                answerQuestionText.setVisibility(View.VISIBLE);
                GameSound.getInstance().play("life_harp_text", false);
                GameLifeUtil.scaleAnimation(answerQuestionText, 0f, 0f, 1f, 1f, 300, 0, 0);
            }
        }, 500);

        introHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lifeBackground.setVisibility(View.VISIBLE);
                GameLifeUtil.scaleAnimation(lifeBackground, 0f, 0f, 1f, 1f, 300, 0, 0);
                // The heart-beat sound is started as a loop (true), so it keeps playing until the
                // play click or onBackPressed stops it.
                GameSound.getInstance().play("life_heart_beat_play", true);
                // The icon pulses endlessly between 80% and 100% scale, because INFINITE repeats
                // and REVERSE plays back and forth.
                GameLifeUtil.scaleAnimation(life, 0.8f, 0.8f, 1f, 1f, 300, Animation.INFINITE, Animation.REVERSE);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playNow.setVisibility(View.VISIBLE);
                GameLifeUtil.scaleAnimation(playNow, 0f, 0f, 1f, 1f, 300, 0, 0);
            }
        }, 1500);

        // A tap logs an analytics event, stops the looping heartbeat and starts the question
        // request. Repeated taps each send a new request.
        playNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtil.cleverTapLogEventWithoutProperties(getApplicationContext(), "daily_lives_play_quiz");
                GameSound.getInstance().stop("life_heart_beat_play");
                requestDailyQuestion();
            }
        });

    }

    /**
     * Shows a blocking progress dialog, then sends the request asynchronously. Every branch of
     * contentListener dismisses the dialog.
     */
    private void requestDailyQuestion() {
        showInDeterminateProgress("Preparing...");

        // Starts from the app's shared default parameters and adds the chosen question_id as a
        // string, for example id 7 becomes "7".
        HashMap<String, String> mParams = CommonUtil.getDefaultParameters(getApplicationContext());
        mParams.put("question_id", String.valueOf(id));

        ScoresContentHandler.getInstance().requestCall(
                "call_name_daily_question",
                mParams,
                DAILY_QUESTION_LISTENER_KEY,
                DAILY_QUESTION_REQUEST_TAG);
    }

    /**
     * Handles the question reply. HTTP 200 and a JSON "status" of 200 are both required.
     * valid_till must exceed the stored life_validity (default 0), otherwise the life-consumed
     * error is shown. Any parse error or missing key falls into the catch, which clears
     * DailyLifeModel.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestTag, String contentString, int statusCode) {
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(contentString);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // Example: a stored value of 1,700,000,000 and a reply valid_till of
                        // 1,700,086,400 pass the check. An equal or smaller valid_till is treated
                        // as an already-used life.
                        long prevValidTill = TinyDB.getInstance(getApplicationContext()).getLong("life_validity", 0);
                        long validTill = jsonObject.getLong("valid_till");
                        if (validTill > prevValidTill) {
                            // The whole reply string is stored before the type check, so both
                            // branches read the question from DailyLifeModel.
                            DailyLifeModel.getInstance().setData(contentString);
                            QuestionModel model = DailyLifeModel.getInstance().getQuestionModel();
                            if (model.getQuestionType().equals(QUIZ_TYPE_TEXT)) {
                                dismissInDeterminateProgress();
                                startCountDown();
                            } else {
                                // Image questions are fetched as a Bitmap with disk caching off.
                                // The question screen opens only once the CustomTarget receives
                                // the bitmap.
                                Glide.with(DailyLifeStartActivity.this).asBitmap()
                                        .load(Uri.parse(model.getImageUrl()))
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .addListener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                dismissInDeterminateProgress();
                                                DailyLifeModel.getInstance().destroyDailyLife();
                                                Toast.makeText(getApplicationContext(), "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                                // Returns false so Glide still delivers the bitmap
                                                // to the CustomTarget below, where the real work
                                                // happens.
                                                return false;
                                            }
                                        })
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                // The bitmap is stored in the model before
                                                // startCountDown, so the question screen can read
                                                // it.
                                                DailyLifeModel.getInstance().setQuestionImage(resource);
                                                dismissInDeterminateProgress();
                                                startCountDown();
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }
                                        });
                            }
                        } else {
                            // A reply that does not extend validity is shown as an
                            // already-consumed life rather than a generic error.
                            dismissInDeterminateProgress();
                            GameLifeUtil.showLifeConsumedError(DailyLifeStartActivity.this);
                        }
                    } else {
                        // A non-200 JSON status only closes the dialog, with no message to the
                        // user.
                        dismissInDeterminateProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissInDeterminateProgress();
                    Toast.makeText(getApplicationContext(), "Oops! something went wrong. Try again", Toast.LENGTH_LONG).show();
                    DailyLifeModel.getInstance().destroyDailyLife();
                }
            } else {
                dismissInDeterminateProgress();
                Toast.makeText(getApplicationContext(), "Oops! something went wrong. Try again", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Starts DailyLifeQuestionActivity and finishes this one, so back navigation from the question
     * screen skips this screen.
     */
    private void startCountDown() {
        Intent intent = new Intent(DailyLifeStartActivity.this, DailyLifeQuestionActivity.class);
        startActivity(intent);
        finish();
    }

    private void showInDeterminateProgress(String message) {
        // This ProgressBar is never shown. It is created only to borrow its indeterminate
        // drawable, which is tinted with the theme blue and then put into the dialog.
        ProgressBar progressBar = new ProgressBar(this);

        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);

        // Indeterminate dialog with an empty title. Each call replaces the previous reference held
        // in dialog.
        dialog = ProgressDialog.show(this, "", message, true);
        dialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
    }

    private void dismissInDeterminateProgress() {
        // Guards against a dialog that was never created or is already closed, because several
        // listener paths call this method.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending heart-beat reveal and stops the looping sound, so neither outlives
        // the screen after back is pressed.
        introHandler.removeCallbacksAndMessages(null);
        GameSound.getInstance().stop("life_heart_beat_play");
    }
}
