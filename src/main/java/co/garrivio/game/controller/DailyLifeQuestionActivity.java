/*
 * Runs the daily-life quiz screen and claims the reward lives from the server. All timed steps go
 * through one main-looper handler. DISPLAY_OPTIONS lays out the shuffled answers and starts a
 * once-per-second DISPLAY_PROGRESS countdown, and option clicks go to handleOptionClick. Both a
 * right answer and the timer reaching zero call stopGameAndClaimLife, which sends
 * REQUEST_LIFE_CLAIM a second later. requestLifeClaim posts attemptCount to the server, and
 * contentListener stores the returned balances and then either returns to HomeActivity or shows an
 * error. onCreate goes straight to requestLifeClaim through initView.
 */
package co.garrivio.game.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.DailyLifeModel;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the daily life questions.
 */

public class DailyLifeQuestionActivity extends CustomAppCompatActivity {
    private static final int DISPLAY_PROGRESS = 103;
    /**
     * A question type equal to this value selects the text option layout; any other type uses the
     * image layout.
     */
    private static final String QUIZ_TYPE_TEXT = "t";
    private static final int TIME_SHORT_DURATION = 500;
    private static final int TIME_OPTION_DISPLAY = 2000;
    /**
     * DISPLAY_OPTIONS, DISPLAY_RESET_STATUS, DISPLAY_PROGRESS and REQUEST_LIFE_CLAIM are the
     * handler's message codes and only need to differ from each other.
     */
    private static final int DISPLAY_OPTIONS = 101;
    private static final int DISPLAY_RESET_STATUS = 102;
    private static final int REQUEST_LIFE_CLAIM = 104;
    /**
     * contentListener is registered under this key, and requestLifeClaim passes it with each call,
     * which ties the server response to this screen.
     */
    public static final String DAILY_LIFE_LISTENER_KEY = "daily_life_listener_key";
    public static final String DAILY_LIFE_REQUEST_TAG = "daily_life_request_tag";
    private ProgressBar progressBar;
    private TextView timerText;
    private Button optionA;
    private Button optionB;
    private Button optionC;
    private Button optionD;
    /**
     * Number of the current try, starting at 1. Each wrong answer raises it, and it is both sent
     * as the attempts parameter and used to look up the reward.
     */
    private int attemptCount = 1;
    /**
     * Seconds left on the question. DISPLAY_PROGRESS lowers it once per second and also uses it as
     * the progress bar value.
     */
    private int countDown = 10;
    private String earnedLife = "0";
    /**
     * Set by setupAndDisplayOptions and cleared by a right answer. While it is false, a pending
     * DISPLAY_PROGRESS message does nothing, which ends the countdown.
     */
    boolean isGameRunning = false;
    boolean timesUp = false;
    private DailyLifeModel dailyLifeModel = null;
    private LinearLayout optionLayout = null;
    private ProgressDialog progressDialog = null;
    private Dialog dialog;
    private boolean hasAnswered = false;

    /**
     * One listener serves all eight option buttons of both layouts and the sign_out id. A sign_out
     * click cancels the error dialog if one is open and sends the claim again.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.option_a_t:
                case R.id.option_b_t:
                case R.id.option_c_t:
                case R.id.option_d_t:
                case R.id.option_a_i:
                case R.id.option_b_i:
                case R.id.option_c_i:
                case R.id.option_d_i:
                    handleOptionClick(v);
                    break;
                case R.id.sign_out:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    requestLifeClaim();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handler Actions for updating UI
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so every branch may touch views; the delayed messages sent here
        // drive the whole timeline of the screen.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISPLAY_OPTIONS:
                    setupAndDisplayOptions();
                    break;
                case DISPLAY_RESET_STATUS:
                    resetStatusBar();
                    break;
                /**
                 * Display progress of the question timer till the end of the countdown.
                 */
                case DISPLAY_PROGRESS:
                    if (isGameRunning) {
                        // Example: the first message, sent one second after the options appear,
                        // turns 10 into 9; the tenth message reaches 0 and ends the round.
                        countDown--;
                        timerText.setText(String.valueOf(countDown));
                        progressBar.setProgress(countDown);
                        // Starts the timer sound with five seconds left; stopGameAndClaimLife
                        // stops it.
                        if (countDown == 5) {
                            GameSound.getInstance().play("timer_sound", true);
                        }
                        // Each message schedules the next one only while time remains, so the
                        // chain ends at zero.
                        if (countDown > 0) {
                            handler.sendEmptyMessageDelayed(DISPLAY_PROGRESS, 1000);
                        } else {
                            if (isGameRunning) {
                                /**
                                 * Time is over: shows the right answer and claims life.
                                 */
                                timesUp = true;
                                // The view is a FrameLayout holding the result texts. These
                                // lookups are repeated on each timeout and are not kept in fields.
                                TextView statusText = (TextView) findViewById(R.id.title_text);
                                TextView lifeText = (TextView) findViewById(R.id.life_msg);
                                TextView lifeCount = (TextView) findViewById(R.id.life_count);
                                statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                        .getDimension(R.dimen.font_size_medium));
                                statusText.setText("TIME OVER, RIGHT ANSWER IS...");
                                // Finds the right button by its tag, which setupAndDisplayOptions
                                // set to the option key, so the match holds whatever order the
                                // shuffle produced.
                                Button correctButton = (Button) optionLayout.findViewWithTag(dailyLifeModel.getQuestionModel().
                                        getCorrectOption());
                                correctButton.setBackgroundResource(R.drawable.correct_option);
                                lifeText.setText("NOW WIN");
                                // Passes a fixed 4 where the answer path passes attemptCount.
                                earnedLife = dailyLifeModel.getRewardedLifeCount(4);
                                lifeCount.setText(earnedLife);
                                // Disables the options and claims after a second, the same as
                                // after a right answer.
                                stopGameAndClaimLife();
                            }
                        }
                    }
                    break;
                case REQUEST_LIFE_CLAIM:
                    requestLifeClaim();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_play_question);
        initView();
    }

    @Override
    protected void onPause() {
        // contentListener is removed while the screen is paused and added back in onResume under
        // the same key, so it is registered only while the screen is in the foreground.
        super.onPause();
        /**
         * Unregister for callback.
         */
        ScoresContentHandler.getInstance().removeResponseListener(DAILY_LIFE_LISTENER_KEY);
        GameSound.getInstance().setMute(false, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Register for callback.
         */
        ScoresContentHandler.getInstance().addResponseListener(contentListener, DAILY_LIFE_LISTENER_KEY);
        // Reapplies the user's notification sound setting each time the screen comes back.
        GameSound.getInstance().setMute(UserUtil.isNotificationGameSoundEnabled(), this);
    }

    private void initView() {
        // Keeps the shared DailyLifeModel instance, which supplies the question and the reward
        // counts for every later step.
        dailyLifeModel = DailyLifeModel.getInstance();
        // Sends the claim at once with attemptCount still 1; the options appear only when a
        // DISPLAY_OPTIONS message arrives.
        requestLifeClaim();
    }

    /**
     * Sets the options of question and starts the countdown.
     */
    private void setupAndDisplayOptions() {
        JSONObject options = dailyLifeModel.getQuestionModel().getOptions();
        String type = dailyLifeModel.getQuestionModel().getQuestionType();
        // Set before the buttons are filled so the first DISPLAY_PROGRESS message, a second later,
        // is not ignored.
        isGameRunning = true;
        if (type.equals(QUIZ_TYPE_TEXT)) {
            optionLayout = (LinearLayout) findViewById(R.id.layout_type_text);
            optionA = (Button) optionLayout.findViewById(R.id.option_a_t);
            optionB = (Button) optionLayout.findViewById(R.id.option_b_t);
            optionC = (Button) optionLayout.findViewById(R.id.option_c_t);
            optionD = (Button) optionLayout.findViewById(R.id.option_d_t);
        } else {
            optionLayout = (LinearLayout) findViewById(R.id.layout_type_image);
            optionA = (Button) optionLayout.findViewById(R.id.option_a_i);
            optionB = (Button) optionLayout.findViewById(R.id.option_b_i);
            optionC = (Button) optionLayout.findViewById(R.id.option_c_i);
            optionD = (Button) optionLayout.findViewById(R.id.option_d_i);
        }

        // The option keys come from the options string array and double as JSON keys into options.
        // Arrays.asList is backed by the array, so the shuffle reorders it in place and changes
        // which key lands on which button. Only the first four keys are used.
        String[] optionTags = getResources().getStringArray(R.array.options);
        List<String> optionTagsList = Arrays.asList(optionTags);
        Collections.shuffle(optionTagsList);

        // If a key is missing from options or there are fewer than four keys, the exception is
        // printed. Any buttons not yet set keep their old text and the layout may stay hidden, but
        // the timer below still starts.
        try {
            optionA.setText(options.getString(optionTagsList.get(0)));
            optionB.setText(options.getString(optionTagsList.get(1)));
            optionC.setText(options.getString(optionTagsList.get(2)));
            optionD.setText(options.getString(optionTagsList.get(3)));

            optionA.setTag(optionTagsList.get(0));
            optionB.setTag(optionTagsList.get(1));
            optionC.setTag(optionTagsList.get(2));
            optionD.setTag(optionTagsList.get(3));

            optionA.setOnClickListener(onClickListener);
            optionB.setOnClickListener(onClickListener);
            optionC.setOnClickListener(onClickListener);
            optionD.setOnClickListener(onClickListener);

            optionLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Starts the countdown one second after the options appear.
        handler.sendEmptyMessageDelayed(DISPLAY_PROGRESS, 1000);
    }

    /**
     * User answer handling.
     *
     * @param v the clicked option
     */
    private void handleOptionClick(final View v) {
        // Set on every click, right or wrong.
        hasAnswered = true;
        final String selectedOptionTag = v.getTag().toString();
        final FrameLayout statusLayout = (FrameLayout) findViewById(R.id.status_layout);
        // Compares the button's tag, which is an option key, with the correct key from the
        // question model.
        boolean isCorrect = selectedOptionTag.equals(dailyLifeModel.getQuestionModel().getCorrectOption());
        final TextView statusText = (TextView) findViewById(R.id.title_text);
        statusText.setAlpha(1.0f);
        TextView lifeText = (TextView) findViewById(R.id.life_msg);
        final TextView lifeCount = (TextView) findViewById(R.id.life_count);
        Button tempButton = (Button) v;
        if (isCorrect) {
            /**
             * Answer correct stops game and claims life.
             */
            isGameRunning = false;
            // isGameRunning is already false at this point, so any pending DISPLAY_PROGRESS
            // message is ignored and the countdown freezes.
            GameSound.getInstance().play("correct_option", false);
            statusText.setText(getString(R.string.got_it_right));
            statusLayout.setBackgroundResource(R.drawable.ic_status_bg_correct);
            lifeText.setText("YOU WON");
            // The reward depends on how many tries were needed; for example, a right answer after
            // one wrong try looks up attemptCount 2.
            earnedLife = dailyLifeModel.getRewardedLifeCount(attemptCount);
            lifeCount.setText(earnedLife);
            tempButton.setBackgroundResource(R.drawable.correct_option);
            GameSound.getInstance().play("clap", false);
            stopGameAndClaimLife();
        } else {
            /**
             * Wrong answer disables the option and shows the reward for the next attempt.
             */
            attemptCount++;
            tempButton.setBackgroundResource(R.drawable.wrong_option);
            statusText.setText(getString(R.string.try_again));
            lifeText.setText("NOW WIN");
            statusLayout.setBackgroundResource(R.drawable.ic_status_bg_wrong);
            // attemptCount was raised just above, so this shows what the next try can earn: after
            // the first miss it goes from 1 to 2 and the reward for 2 is shown.
            lifeCount.setText(dailyLifeModel.getRewardedLifeCount(attemptCount));
            tempButton.animate().alpha(.5f).setDuration(TIME_SHORT_DURATION).start();
            // Disabling the wrong button stops the same option from being picked again, while the
            // other options stay live and the timer keeps running.
            tempButton.setEnabled(false);
            tempButton.setClickable(false);
            // Returns the status bar to its neutral look after half a second.
            handler.sendEmptyMessageDelayed(DISPLAY_RESET_STATUS, 500);
            GameSound.getInstance().play("wrong_option", false);
        }
    }

    /**
     * Resets the status bar to its neutral look.
     */
    private void resetStatusBar() {
        FrameLayout statusLayout = (FrameLayout) findViewById(R.id.status_layout);
        statusLayout.setBackgroundResource(R.drawable.ic_status_bg);
        TextView statusText = (TextView) findViewById(R.id.title_text);
        // Dims the title to half alpha; handleOptionClick sets it back to full on the next click.
        statusText.setAlpha(.5f);
    }

    /**
     * Called on a right answer or when time runs out. It disables all four buttons to block
     * further answers and sends REQUEST_LIFE_CLAIM one second later.
     */
    private void stopGameAndClaimLife() {
        GameSound.getInstance().stop("timer_sound");
        optionA.setClickable(false);
        optionA.setEnabled(false);
        optionB.setClickable(false);
        optionB.setEnabled(false);
        optionC.setClickable(false);
        optionC.setEnabled(false);
        optionD.setClickable(false);
        optionD.setEnabled(false);
        handler.sendEmptyMessageDelayed(REQUEST_LIFE_CLAIM, 1000);
    }

    private void showInDeterminateProgress(String message) {
        // This ProgressBar is never shown; it only lends its spinner drawable, tinted with the
        // theme blue, to the dialog.
        ProgressBar pg = new ProgressBar(this);
        pg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
        // Stored so dismissInDeterminateProgress can close it when the response comes back.
        progressDialog = ProgressDialog.show(this, "", message, true);
        progressDialog.setIndeterminateDrawable(pg.getIndeterminateDrawable());
    }

    private void dismissInDeterminateProgress() {
        // Does nothing when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests the daily life claim from the server.
     */
    private void requestLifeClaim() {
        // If showing the dialog throws, the error is printed and the request below is still sent.
        try {
            showInDeterminateProgress("Adding lives...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds the attempt count to the default request parameters; the response arrives in
        // contentListener under DAILY_LIFE_LISTENER_KEY.
        HashMap<String, String> params = CommonUtil.getDefaultParameters(this);
        params.put("attempts", String.valueOf(attemptCount));
        ScoresContentHandler.getInstance().requestCall("call_name_daily_life", params, DAILY_LIFE_LISTENER_KEY, DAILY_LIFE_REQUEST_TAG);
    }

    private void showErrorAndReclaimLives() {
        // Kept so that a sign_out click can cancel this dialog before retrying the claim.
        dialog = GameLifeUtil.errorLifeDialog(this, onClickListener);
    }

    /**
     * Call back from server for the life claim.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String TAG, String content, int statusCode) {
            // Closes the progress dialog first, whatever the outcome.
            dismissInDeterminateProgress();
            if (statusCode == 200) {
                try {
                    JSONObject responseJSON = new JSONObject(content);
                    int STATUS_SUCCESS = 200;
                    // Both the HTTP code and the body's own status must be 200. A body with any
                    // other status leaves the screen unchanged apart from the closed progress
                    // dialog.
                    if (responseJSON.getInt("status") == STATUS_SUCCESS) {
                        JSONObject updatedDataJSON = responseJSON.getJSONObject("updated_data");
                        // All six fields are read before anything is stored, so a missing field
                        // throws and leads to the error dialog without a partial update.
                        int isLifeConsumed = updatedDataJSON.getInt("rewarded");
                        int energyDrinks = updatedDataJSON.getInt("energy_drinks");
                        int winningBalance = updatedDataJSON.getInt("winning_balance");
                        int energyBars = updatedDataJSON.getInt("energy_bars");
                        int lives = updatedDataJSON.getInt("lives");
                        long lifeValidityTime = updatedDataJSON.getLong("valid_till");
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                                energyBars, "energy_bars");
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                                energyDrinks, "energy_drinks");
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                                winningBalance, "cash");
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),
                                lives, "currnecy_type_lives");
                        GameSound.getInstance().stop("bg_sound");
                        GameSound.getInstance().play("win", false);
                        TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
                        // Stores the valid_till time under life_validity.
                        tinyDB.putLong("life_validity", lifeValidityTime);
                        /**
                         * Close activity if life is rewarded
                         */
                        if (isLifeConsumed == 1) {
                            // A rewarded value of 1 returns to HomeActivity and closes this
                            // screen; any other value shows the life-consumed error, and the
                            // screen stays open.
                            Intent intent = new Intent(DailyLifeQuestionActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            GameLifeUtil.showLifeConsumedError(DailyLifeQuestionActivity.this);
                        }
                        // ticker_data is cached only when it is present and non-empty. A missing
                        // key, a null value or an empty array removes the cached copy.
                        if (!responseJSON.isNull("ticker_data")) {
                            JSONArray tickerDataArray = responseJSON.getJSONArray("ticker_data");
                            if (tickerDataArray.length() > 0) {
                                TinyDB.getInstance(getApplicationContext()).putString("ticker_data", tickerDataArray.toString());
                            } else {
                                TinyDB.getInstance(getApplicationContext()).remove("ticker_data");
                            }
                        } else {
                            TinyDB.getInstance(getApplicationContext()).remove("ticker_data");
                        }


                    }
                } catch (Exception e) {
                    // Any exception while parsing or storing shows the error dialog, whose button
                    // retries the claim.
                    showErrorAndReclaimLives();
                }
            } else {
                // An HTTP code other than 200 also shows the retry dialog.
                showErrorAndReclaimLives();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // After the normal back handling, this stops the background music and drops all pending
        // handler messages, so no countdown tick or delayed claim runs after the screen is left.
        super.onBackPressed();
        GameSound.getInstance().stop("bg_sound");
        handler.removeCallbacksAndMessages(null);
    }
}
