/*
 * Runs the quiz match screen. Game events reach it through a GameListener, become delayed Message
 * codes on a main-thread GameHandler, and are rendered as a question, four shuffled options, an
 * answer timer, a top score strip and a leaderboard between questions. In bot matches the activity
 * drives the loop itself: displayBotQuestion posts DISPLAY_QUIZ, the last option animation starts
 * the timer and schedules each bot's stored answer, a "co" event schedules the leaderboard and the
 * next question, and going past the quiz count ends the match. Other matches move forward on "nq"
 * events. Fields such as currentQuestionNumber, currentQuestionModel, optionsDisplayTime and
 * isSubmittedMyAnswer carry per-question state between these steps, and each exit path calls
 * leavingActivity before finishing, which stops pending messages, sounds and the connection.
 */
package co.garrivio.game.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.AnswerModel;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameConstant;
import co.garrivio.game.model.GameListener;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GamePlayLogic;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.PowerBall;
import co.garrivio.game.model.PowerLayout;
import co.garrivio.game.model.PowerModel;
import co.garrivio.game.model.QuestionModel;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/**
 * Started with no extras; onCreate takes the running match from the GamePlayHandler singleton, and
 * every later step reads match data from that GamePlayLogic.
 */
public class OfflineGameActivity extends CustomAppCompatActivity {

    /**
     * Message.what codes handled by handleHandlerMessageEvents; DISPLAY_QUIZ,
     * DISPLAY_CORRECT_OPTION and the attack codes carry an ISFSObject in Message.obj, and
     * DISPLAY_BOT_ANSWER carries the bot's player id.
     */
    private static final int DISPLAY_QUIZ = 1;
    private static final int DISPLAY_OPTIONS = 2;
    private static final int DISPLAY_QUIZ_PROGRESS = 3;
    private static final int DISPLAY_CORRECT_OPTION = 4;
    private static final int DISPLAY_LEADER_BOARD = 5;
    private static final int DISPLAY_BOT_QUIZ = 6;
    private static final int DISPLAY_BOT_ANSWER = 7;
    private static final int DISPLAY_BOT_ATTACK = 8;
    private static final int CLOSE_NO_INTERNET = 9;
    private static final int RENDER_LEADERBOARD_ATTACK = 11;
    private static final int DISPLAY_BOT_ATTACK_SUCCESS = 12;
    private static final int DISPLAY_OPPONENT_SELECTED_OPTIONS = 13;
    /**
     * Milliseconds before CLOSE_NO_INTERNET abandons the game; renderQuestion posts it and the
     * "nq" and "lb" events remove it, so an online question followed by 30 s with neither event
     * ends the match.
     */
    private static final int NO_INTERNET_DELAY_QUESTION = 30000;
    private static final int NO_INTERNET_DELAY_LEADERBOARD = 35000;
    /**
     * Delays in ms before a bot attack, or a bot attack result, is replayed through the listener
     * as an "ac" or "cas" event.
     */
    private static final int BOT_ATTACK_DELAY_TIME = 2000;
    private static final int BOT_ATTACK_SUCCESS_DELAY_TIME = 500;
    /**
     * After a "co" event in a bot match the leaderboard appears at 1 s and the next question is
     * scheduled at 12 s, so the leaderboard stays up about 11 s unless "plready" moves the
     * question forward.
     */
    private static final long BOT_LEADER_BOARD_DISPLAY_TIME = 1000;
    /**
     * Scale of the timer bar: it animates from 500 down to 0 over GameConstant.ANSWER_TIME, so if
     * that time were 10 000 ms each step would last 20 ms.
     */
    private static final int QUESTION_PROGRESS_MAX = 500;
    /**
     * Question type that selects the text layout; any other type value is rendered with the image
     * layout.
     */
    private static final String QUIZ_TYPE_TEXT = "t";
    private static final long PING_MEASURE_TIME = 5000;
    /**
     * Delay in ms for DISPLAY_QUIZ after "nq" and for showing the correct option after "co".
     */
    private static final long SHORT_DELAY = 200;
    private static final long SHORT_ANIM_TIME = 300;
    private static final long BOT_QUESTION_DISPLAY_TIME = 12000;
    /**
     * Added to every bot question delay and used as the delay before opponents' picks are drawn
     * after "co".
     */
    private static final long BOT_QUESTION_RENDER_TIME = 250;

    private Button optionA;
    private Button optionB;
    private Button optionC;
    private Button optionD;
    private PowerLayout optionLayout;
    private ImageView questionImage;
    private TextView questionText;
    private FrameLayout bottomContainer;
    private LinearLayout topContainer;
    private RecyclerView recyclerView;
    private LinearLayout questionLayout;
    private RelativeLayout quizLayout;
    private ProgressBar quizProgressbar;
    private GameLeaderBoardAdapter leaderBoardHandlerClass;
    private LinearLayout powerLayout;
    private LinearLayout power1, power2;
    private Snackbar snackbar;
    private FrameLayout progressFrame;
    private ValueAnimator quizProgressAnim;
    /**
     * Set on each DISPLAY_QUIZ; options, clicks, powers and the correct-option highlight all read
     * this model.
     */
    private QuestionModel currentQuestionModel;
    /**
     * Wall-clock ms at which the last option finished animating and became clickable; every answer
     * delta and the opponent timing checks measure from here.
     */
    private long optionsDisplayTime = 0;
    private long answerSubmitTime = 0;
    /**
     * Number of the question on screen; 0 before the first question. Bot matches increment it in
     * displayBotQuestion, other matches take it from the event's "qn" field.
     */
    private int currentQuestionNumber = 0;
    /**
     * Records each power id the player has used, set true on use.
     */
    private HashMap<String, Boolean> powerMap = new HashMap<>();
    private GamePlayLogic gamePlayLogic;
    /**
     * True for single-bot and multi-bot matches, which run the question loop locally and show an
     * exit dialog on back press.
     */
    private boolean isOfflineMatch = false;
    private String powerUsed = "";
    /**
     * Set when a power is used so further power taps are ignored; only the "nq" event handler
     * clears it.
     */
    private boolean isPowerBall = false;
    /**
     * Set by leavingActivity so that a timer ending afterwards submits no "no_answer".
     */
    private boolean gameLeft = false;
    private boolean isGameFinished = false;
    private boolean isWaitingForOpponentToAnswer = false;
    /**
     * Set by disableAnswering and cleared by renderOptions; it blocks a second submission and
     * stops the timer sound from starting after an answer.
     */
    private boolean isSubmittedMyAnswer = false;
    /**
     * Whether the timer sound has started for this question; reset in renderQuestion and checked
     * by disableAnswering before pausing the sound.
     */
    private boolean isTimerPlayed = false;
    private boolean stopRunIndicator = false;
    private boolean isOpponentCorrect = false;
    private int powerBall1 = 0;
    private int powerBall2 = 0;
    private boolean eventForPushToTalkAlreadySent = false;
    private ArrayList<PowerBall> powers = new ArrayList<>();
    private boolean isPowerConsumedCallSuccess = false;
    private boolean shouldMeasurePing = false;
    private boolean isPongReceived = false;
    /**
     * Set when a bot-match question is scheduled and cleared when the leaderboard is shown, so
     * displayBotQuestion and "plready" schedule only while the leaderboard round is on screen.
     */
    private boolean isQuestionDisplayed = false;
    /**
     * Full display height in px from onCreate, used to place the question text and score
     * animations.
     */
    private int screenHeight = 0;
    private LottieAnimationView lottieAnimationView1, lottieAnimationView2, lottieAnimationView3, lottieAnimationView4;
    private FrameLayout lottieFrame;
    /**
     * The view blinking from startGlowing, if any; disableAnswering stops and hides it, and
     * renderQuestion forgets it.
     */
    private View animVIew;
    /**
     * This player's id read from TinyDB key "userjid"; compared with answer and player names to
     * tell self from opponents.
     */
    private String myJid;
    private ArrayList<FrameLayout> userImages = new ArrayList<>();
    private Dialog dialog;
    /**
     * When true, option taps only show a toast, the timer end submits nothing and the question
     * shows the spec_play icon.
     */
    private boolean isSpectator = false;
    /**
     * The option keys from R.array.options in resource order; renderOpponentSelectedOption draws
     * only answers found in this list.
     */
    private List<String> optionArray = new ArrayList<>();

    /**
     * Plain Intent with no extras; onCreate gets the match from GamePlayHandler.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, OfflineGameActivity.class));
    }

    /**
     * Registered through gamePlayLogic.startingGamePlay in onCreate; forwards events into
     * handleGameEvent, and the handler also calls it to replay bot attacks.
     */
    private GameListener gameListener = new GameListener() {
        public void connected(boolean isConnected) {
            // On a lost connection, the analytics reason depends on whether the device still
            // reports internet access; the game is then abandoned either way.
            if (!isConnected) {

                if (CommonUtil.isInternetConnectionAvailable(getApplicationContext())) {
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("source", "gameplay");
                    prop.put("reason", "smartfox_suspect");
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "connection_issue", prop);
                } else {
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("source", "gameplay");
                    prop.put("reason", "internet_disconnected");
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "connection_issue", prop);
                }
                // runOnUiThread runs directly on the main thread and posts otherwise; abandonGame
                // touches views and starts an activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("max", "Connection lost culprit");
                        abandonGame();
                    }
                });
            }
        }

        public void dispatchGameEvent(String eventName, ISFSObject data) {
            handleGameEvent(eventName, data);
        }

        public void userUpdate(boolean isLeft, Room room, User user) {

        }
    };

    /**
     * Only users in the match's player list count; the user is recorded as left and, if its score
     * tile is on screen, the tile's left_layout is shown.
     */
    private void updateLeftUser(final User user) {
        if (gamePlayLogic.getPlayers().contains(user)) {
            gamePlayLogic.addLeftUser(user);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is told first so a tile bound later also shows the left state;
                    // findViewWithTag only finds tiles currently attached.
                    leaderBoardHandlerClass.renderLeftUser(user.getName());
                    View view = recyclerView.findViewWithTag(user.getName());
                    if (view != null) {
                        view.findViewById(R.id.left_layout).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Delivers the delayed Message steps of a question round; every step posted here runs on the
     * thread of the Looper it was created on.
     */
    class GameHandler extends Handler {

        /**
         * what code of the latest message sent through postMessage; messages sent with sendMessage
         * directly do not update it.
         */
        private int lastMessage_What = -1;
        private boolean isHandlerEnabled = true;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any step other than the no-internet close hides a visible snackbar.
            if (snackbar != null && snackbar.isShown() && msg.what != CLOSE_NO_INTERNET)
                snackbar.dismiss();

            // After clear() every message is dropped, including ones posted later by animation
            // callbacks, which removeCallbacksAndMessages alone would not stop.
            if (isHandlerEnabled)
                handleHandlerMessageEvents(msg);
        }

        /**
         * Same as sendMessageDelayed, with the delay in ms, but also records the code in
         * lastMessage_What.
         */
        private boolean postMessage(Message msg, long delay) {
            boolean status = sendMessageDelayed(msg, delay);
            lastMessage_What = msg.what;
            return status;
        }

        private boolean postMessage(int task, long delay) {
            boolean status = sendEmptyMessageDelayed(task, delay);
            lastMessage_What = task;
            return status;
        }

        /**
         * Permanent: nothing re-enables the handler, so it is called only on the way out of the
         * activity.
         */
        private void clear() {
            isHandlerEnabled = false;
        }

    }

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main Looper and all steps run on the UI thread.
     */
    private GameHandler quizPlayHandler = new GameHandler();

    /**
     * Handles the reply to the power-consumed request: only status 200 is read, and a "lives"
     * value in the JSON body updates the stored lives balance.
     */
    private GamePlayHandler.GameContentListener gameContentListener = new GamePlayHandler.GameContentListener() {
        @Override
        public void handleContent(String caller, Object data, int responseCode) {
            if (responseCode == 200) {
                isPowerConsumedCallSuccess = true;
                try {
                    JSONObject response = new JSONObject((String) data);

                    // Lives balance
                    if (!response.isNull("lives")) {
                        int balance = response.getInt("lives");
                        VirtualCurrencyHandler.setLivesBalance(getApplicationContext(), balance);
                    }

                    response.isNull("user");

                } catch (Exception e) {
                    // A body that is not valid JSON is only logged; isPowerConsumedCallSuccess has
                    // already been set true.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs one question-round step per Message code; unknown codes are ignored.
     */
    private void handleHandlerMessageEvents(Message msg) {
        switch (msg.what) {
            case DISPLAY_QUIZ:
                ISFSObject data = (ISFSObject) msg.obj;
                // The question number comes from the message, so displayBotQuestion and the "nq"
                // event both set the current question here.
                currentQuestionNumber = data.getInt("qn");
                currentQuestionModel = gamePlayLogic.getQuestion(currentQuestionNumber);
                gamePlayLogic.retryNextQuestionImage(this, currentQuestionNumber);
                // The third argument is the question type, which renderQuestion compares with "t"
                // to pick the layout.
                renderQuestion(false, currentQuestionModel.getQuestion(), currentQuestionModel.getQuestionType());
                break;

            case DISPLAY_OPTIONS:
                renderOptions(currentQuestionModel.getOptions());
                break;
            case DISPLAY_QUIZ_PROGRESS:
                startQuizTimer();
                break;
            case DISPLAY_CORRECT_OPTION:
                ISFSObject correctObj = (ISFSObject) msg.obj;
                renderCorrectOption(correctObj);
                break;
            case DISPLAY_LEADER_BOARD:
                displayLeaderBoard();
                break;
            case DISPLAY_BOT_QUIZ:
                // Delay 0 means the next question shows after just BOT_QUESTION_RENDER_TIME, 250
                // ms.
                displayBotQuestion(0);
                break;
            case DISPLAY_BOT_ANSWER:
                String playerToAnswer = (String) msg.obj;
                handleBotAnswered(playerToAnswer);
                break;
            case DISPLAY_BOT_ATTACK:
                ISFSObject botAttackData = (ISFSObject) msg.obj;
                // Bot attacks go through the listener so they follow the same "ac" path as server
                // attacks.
                gameListener.dispatchGameEvent("ac", botAttackData);
                break;
            case DISPLAY_BOT_ATTACK_SUCCESS:
                ISFSObject botAttackSuccessData = (ISFSObject) msg.obj;
                // The success flag is stored through "cas" before the same data is replayed as
                // "ac".
                gameListener.dispatchGameEvent("cas", botAttackSuccessData);
                gameListener.dispatchGameEvent("ac", botAttackSuccessData);
                break;
            case CLOSE_NO_INTERNET:
                abandonGame();
                break;
            case RENDER_LEADERBOARD_ATTACK:
                data = (ISFSObject) msg.obj;
                String attacker = data.getUtfString("at");
                String attackee = data.getUtfString("ae");
                break;
            case DISPLAY_OPPONENT_SELECTED_OPTIONS:
                renderOpponentSelectedOption();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the game listener first so no further events arrive while the activity tears down,
     * then opens the result screen and finishes.
     */
    private void abandonGame() {
        GameClient.getInstance().removeGameListener();
        leavingActivity();
        GameResultActivity.startGameResultActivity(OfflineGameActivity.this, false, true);
        OfflineGameActivity.this.finish();
    }

    /**
     * Counts the progress bar down from 500 to 0 at a steady rate over GameConstant.ANSWER_TIME
     * ms.
     */
    private void startQuizTimer() {
        quizProgressAnim = ValueAnimator.ofInt(QUESTION_PROGRESS_MAX, 0);
        quizProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                int animProgress = (int) updatedAnimation.getAnimatedValue();
                quizProgressbar.setProgress(animProgress);
                // Elapsed play time in ms, the same scale as the time rules that setProgressColor
                // compares against.
                setProgressColor(quizProgressbar, (int) updatedAnimation.getCurrentPlayTime());
            }
        });
        // ValueAnimator also calls onAnimationEnd after cancel(), so cancelling the timer in
        // displayLeaderBoard ends the question the same way as running out.
        quizProgressAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!gameLeft && !isSubmittedMyAnswer && !isSpectator) {
                    disableAnswering();
                    // A missed answer is scored as "no_answer" with a delta of 1000, both locally
                    // and on the opponent's side.
                    gamePlayLogic.submitAnswer(currentQuestionNumber, myJid, "no_answer", 1000);
                    GameClient.getInstance().sendAnswerToOpponent(currentQuestionNumber, "no_answer", 1000);
                }
            }
        });
        quizProgressAnim.setDuration(GameConstant.ANSWER_TIME);
        quizProgressAnim.setInterpolator(new LinearInterpolator());
        quizProgressAnim.start();
    }

    /**
     * Each option and power has an "_i" id in the image layout and a "_t" id in the text layout;
     * both map to the same handler.
     */
    private void handleClickEvents(View view) {
        switch (view.getId()) {
            case R.id.option_a_i:
            case R.id.option_a_t:
            case R.id.option_b_i:
            case R.id.option_b_t:
            case R.id.option_c_i:
            case R.id.option_c_t:
            case R.id.option_d_i:
            case R.id.option_d_t:
                handleOptionClick(view);
                break;
            case R.id.power1_i:
            case R.id.power1_t:
                handlePowerUpClick(0);
                break;
            case R.id.power2_i:
            case R.id.power2_t:
                handlePowerUpClick(1);
                break;
        }
    }

    /**
     * Scores the tapped option and shows the result at once; spectators get a toast instead.
     */
    private void handleOptionClick(View view) {
        if (!isSpectator) {
            // Called first so isSubmittedMyAnswer is set before anything else, which stops the
            // timer end from also sending "no_answer" and blocks a second tap.
            disableAnswering();
            answerSubmitTime = System.currentTimeMillis();
            // Delta is the answer time in ms, e.g. options shown at 10 000 and tapped at 13 250
            // gives 3250.
            int delta = calculateDelta();
            // The tag holds the option key assigned in renderOptions, not the shown text, so it
            // can be compared with the model's correct option.
            String selectedOption = view.getTag().toString();
            boolean isCorrectOption = selectedOption.equals(currentQuestionModel.getCorrectOption());
            GameClient.getInstance().sendAnswerToOpponent(currentQuestionNumber, selectedOption, delta);
            // submitAnswer returns the points for this answer, which the score strip shows.
            int score = gamePlayLogic.submitAnswer(currentQuestionNumber, myJid, selectedOption, delta);
            renderOpponentCircle(myJid, isCorrectOption, score);
            renderSelfAnswer((Button) view, isCorrectOption, currentQuestionModel.getQuestionType());
            if (isCorrectOption) {
                GameSound.getInstance().play("correct_option", false);
                scoreLottieAnimation(delta);
            } else {
                GameSound.getInstance().play("wrong_option", false);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.spectate_option_click_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the four score animations to Score1, Score2, Score4 and Score6; it must run before the
     * first question renders, since renderTextQuestion and renderImageQuestion read lottieFrame.
     */
    private void loadLottieAnimation() {
        lottieFrame = (FrameLayout) findViewById(R.id.lottie_frame);
        lottieAnimationView1 = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        lottieAnimationView1.setAnimation("Score1.json");
        lottieAnimationView2 = (LottieAnimationView) findViewById(R.id.lottieAnimationView2);
        lottieAnimationView2.setAnimation("Score2.json");
        lottieAnimationView3 = (LottieAnimationView) findViewById(R.id.lottieAnimationView3);
        lottieAnimationView3.setAnimation("Score4.json");
        lottieAnimationView4 = (LottieAnimationView) findViewById(R.id.lottieAnimationView4);
        lottieAnimationView4.setAnimation("Score6.json");
    }

    /**
     * Picks the animation from the answer delta: up to time rule 0 plays Score6, up to rule 1
     * Score4, up to rule 2 Score2, and anything slower, zero or negative plays Score1. With rules
     * of 2000, 5000 and 8000, a delta of 3250 plays Score4.
     */
    private void scoreLottieAnimation(int delta) {
        if (delta > 0 && delta <= gamePlayLogic.getTimeRules().get(0)) {
            questionText.setVisibility(View.INVISIBLE);
            questionImage.setVisibility(View.INVISIBLE);
            lottieAnimationView4.setVisibility(View.VISIBLE);
            lottieAnimationView4.loop(false);
            lottieAnimationView4.playAnimation();
        } else if (delta > gamePlayLogic.getTimeRules().get(0) && delta <= gamePlayLogic.getTimeRules().get(1)) {
            questionText.setVisibility(View.INVISIBLE);
            questionImage.setVisibility(View.INVISIBLE);
            lottieAnimationView3.setVisibility(View.VISIBLE);
            lottieAnimationView3.loop(false);
            lottieAnimationView3.playAnimation();
        } else if (delta > gamePlayLogic.getTimeRules().get(1) && delta <= gamePlayLogic.getTimeRules().get(2)) {
            questionText.setVisibility(View.INVISIBLE);
            questionImage.setVisibility(View.INVISIBLE);
            lottieAnimationView2.setVisibility(View.VISIBLE);
            lottieAnimationView2.loop(false);
            lottieAnimationView2.playAnimation();
        } else {
            questionText.setVisibility(View.INVISIBLE);
            questionImage.setVisibility(View.INVISIBLE);
            lottieAnimationView1.setVisibility(View.VISIBLE);
            lottieAnimationView1.loop(false);
            lottieAnimationView1.playAnimation();
        }
    }

    /**
     * Blinks a view from full to zero alpha every 500 ms, reversing each cycle; fillAfter keeps
     * the final alpha once the animation stops.
     */
    private void startGlowing(ImageView view, int times) {
        view.setVisibility(View.VISIBLE);
        Animation blinkAnim = new AlphaAnimation(1.0f, 0.0f);
        // A count of -1 equals Animation.INFINITE, so callers passing -1 blink until
        // disableAnswering clears the animation.
        blinkAnim.setRepeatCount(times);
        blinkAnim.setDuration(500);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setInterpolator(new LinearInterpolator());
        blinkAnim.setFillAfter(true);
        // Only the latest glowing view is kept; starting a second glow leaves the first one out of
        // disableAnswering's reach.
        animVIew = view;
        view.startAnimation(blinkAnim);
    }

    /**
     * Maps an option key to the button whose tag holds it; any other value, such as "no_answer",
     * gives null.
     */
    private Button getOptionButton(String option) {
        if (option.equals(optionA.getTag()))
            return optionA;
        else if (option.equals(optionB.getTag()))
            return optionB;
        else if (option.equals(optionC.getTag()))
            return optionC;
        else if (option.equals(optionD.getTag()))
            return optionD;
        else
            return null;
    }

    /**
     * Plays a bot's stored answer for this question when its DISPLAY_BOT_ANSWER message fires.
     */
    private void handleBotAnswered(String opponent_jid) {
        AnswerModel offlineAnswerModel = gamePlayLogic.getOfflineAnswerModel(currentQuestionNumber, opponent_jid);
        boolean isCorrectOption = GamePlayHandler.getInstance().getGamePlayLogic().decideIfAnsweredCorrectly(currentQuestionNumber, offlineAnswerModel.getSelectedOption());
        stopRunIndicator = true;
        isOpponentCorrect = isCorrectOption;
        // If the bot's stored delta is longer than the time since the options appeared,
        // isOpponentCorrect is set false, e.g. delta 4000 after only 3500 ms elapsed.
        if (offlineAnswerModel.getDelta() > (System.currentTimeMillis() - optionsDisplayTime)) {
            isOpponentCorrect = false;
        }
        if (isCorrectOption)
            GameSound.getInstance().play("correct_option", false);
        else
            GameSound.getInstance().play("wrong_option", false);
        int score = gamePlayLogic.submitAnswer(currentQuestionNumber, opponent_jid, offlineAnswerModel.getSelectedOption(), offlineAnswerModel.getDelta());
        renderOpponentCircle(opponent_jid, isCorrectOption, score);
    }

    /**
     * Schedules one DISPLAY_BOT_ANSWER per bot, delayed by that bot's stored delta, so each bot
     * answers that many ms after the options became clickable.
     */
    private void renderBotAnswer() {
        ArrayList<String> botList = gamePlayLogic.getOfflinePlayerList();
        for (String opponent_jid : botList) {
            Message msg = new Message();
            msg.what = DISPLAY_BOT_ANSWER;
            AnswerModel offlineAnswerModel = gamePlayLogic.getOfflineAnswerModel(currentQuestionNumber, opponent_jid);
            msg.obj = opponent_jid;
            quizPlayHandler.postMessage(msg, offlineAnswerModel.getDelta());
        }
    }


    /**
     * Builds a fresh question screen and starts the per-question sequence: options after
     * DISPLAY_OPTION_INTERVAL, then the timer once the options finish animating.
     */
    private void renderQuestion(boolean isReplay, String question, String imageUrl) {
        topContainer.setVisibility(View.VISIBLE);
        // Clears gamePlayLogic's answer map before the new round's answers arrive.
        gamePlayLogic.clearAnswerMap();
        animVIew = null;
        // A new layout is inflated for every question, so render*Question re-points every option,
        // power and layout field at its views.
        quizLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.game_play_question, null, false);
        bottomContainer.removeAllViews();
        bottomContainer.addView(quizLayout);
        quizProgressbar = (ProgressBar) quizLayout.findViewById(R.id.quiz_timer);
        quizProgressbar.setMax(QUESTION_PROGRESS_MAX);
        quizProgressbar.setProgress(QUESTION_PROGRESS_MAX);
        questionText = (TextView) quizLayout.findViewById(R.id.question_text);
        questionText.setText(question);
        questionImage = (ImageView) quizLayout.findViewById(R.id.question_image);
        resetUserImages();
        // The type value passed in decides the layout; "t" in any letter case selects the text
        // layout.
        if (imageUrl.equalsIgnoreCase(QUIZ_TYPE_TEXT)) {
            //rendering type t ui
            renderTextQuestion();
        } else {
            //rendering type i ui
            renderImageQuestion();
        }
        if (isSpectator) {
            ((ImageView) findViewById(R.id.spec_play)).setVisibility(View.VISIBLE);
        }

        GameSound.getInstance().play("question_sound", false);
        // The options appear after the interval; the timer starts only after their animation, not
        // here.
        quizPlayHandler.postMessage(DISPLAY_OPTIONS, GameConstant.DISPLAY_OPTION_INTERVAL);
        // Per-question flags start clear so the timer sound and the opponent indicator behave
        // afresh.
        isTimerPlayed = false;
        stopRunIndicator = false;
        isOpponentCorrect = false;
        // Online matches get a watchdog that abandons the game if no "nq" or "lb" event cancels it
        // in time.
        if (!isOfflineMatch)
            quizPlayHandler.postMessage(CLOSE_NO_INTERNET, NO_INTERNET_DELAY_QUESTION);
    }

    /**
     * Places the text layout from the height below the score strip, e.g. a 1920 px screen with a
     * 320 px strip gives a question margin of 1600/5 = 320 px and a score animation margin of 320
     * + 1600/20 = 400 px.
     */
    private void renderTextQuestion() {
        ((RelativeLayout.LayoutParams) questionText.getLayoutParams()).topMargin = (screenHeight - topContainer.getHeight()) / 5;
        questionLayout = (LinearLayout) quizLayout.findViewById(R.id.layout_type_text);
        questionLayout.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) lottieFrame.getLayoutParams()).topMargin = topContainer.getHeight() + (screenHeight - topContainer.getHeight()) / 20;
        questionImage.setVisibility(View.GONE);
        powerLayout = (LinearLayout) quizLayout.findViewById(R.id.power_up_t);
        optionLayout = (PowerLayout) quizLayout.findViewById(R.id.option_layout_t);
        optionA = (Button) quizLayout.findViewById(R.id.option_a_t);
        optionB = (Button) quizLayout.findViewById(R.id.option_b_t);
        optionC = (Button) quizLayout.findViewById(R.id.option_c_t);
        optionD = (Button) quizLayout.findViewById(R.id.option_d_t);
        optionLayout.setOptionButtons(optionA, optionB, optionC, optionD);
        power1 = (LinearLayout) quizLayout.findViewById(R.id.power1_t);
        // Power taps work from the moment the question shows, while option taps are wired only
        // when the option animation ends.
        power1.setOnClickListener(clickListener);
        power2 = (LinearLayout) quizLayout.findViewById(R.id.power2_t);
        power2.setOnClickListener(clickListener);
    }

    /**
     * Shows the image layout, taking the question picture from gamePlayLogic's cache and otherwise
     * loading it with Glide; with the earlier 320 px example the score animation sits at 320 +
     * 1600/5 = 640 px.
     */
    private void renderImageQuestion() {
        questionLayout = (LinearLayout) quizLayout.findViewById(R.id.layout_type_image);
        questionLayout.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) lottieFrame.getLayoutParams()).topMargin = topContainer.getHeight() + (screenHeight - topContainer.getHeight()) / 5;
        powerLayout = (LinearLayout) quizLayout.findViewById(R.id.power_up_i);
        optionLayout = (PowerLayout) quizLayout.findViewById(R.id.option_layout_i);
        questionImage.setVisibility(View.VISIBLE);

        Bitmap cached_pic = gamePlayLogic.getImagesFromCache(currentQuestionModel.getImageUrl());
        if (cached_pic != null) {
            questionImage.setImageBitmap(cached_pic);
            CommonUtil.log("maxcache", "IMAGE LOADED IN GAME PLAY");
        } else {
            // Both listener methods return false, so Glide still handles the target as usual; a
            // failed load is also reported as an analytics event with the image URL.
            Glide.with(getApplicationContext()).load(Uri.parse(currentQuestionModel.getImageUrl())).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("status", "failure_confirmed");
                    prop.put("url", currentQuestionModel.getImageUrl());
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "quiz_image_not_found", prop);
                    CommonUtil.log("maxcache", "IMAGE FAILED IN GAME PLAY");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    CommonUtil.log("maxcache", "IMAGE LOADED IN GAME PLAY");
                    return false;
                }
            }).dontAnimate().into(questionImage);
        }

        optionA = (Button) quizLayout.findViewById(R.id.option_a_i);
        optionB = (Button) quizLayout.findViewById(R.id.option_b_i);
        optionC = (Button) quizLayout.findViewById(R.id.option_c_i);
        optionD = (Button) quizLayout.findViewById(R.id.option_d_i);
        optionLayout.setOptionButtons(optionA, optionB, optionC, optionD);
        power1 = (LinearLayout) quizLayout.findViewById(R.id.power1_i);
        power1.setOnClickListener(clickListener);
        power2 = (LinearLayout) quizLayout.findViewById(R.id.power2_i);
        power2.setOnClickListener(clickListener);
    }

    /**
     * Fills and animates in the four options with the keys in random order; options stay
     * unclickable until translateAnimation's final callback.
     */
    private void renderOptions(JSONObject options) {
        // Cleared here, so a new round's answer can be submitted again.
        isSubmittedMyAnswer = false;
        optionLayout.setVisibility(View.VISIBLE);
        optionLayout.setAlpha(0f);

        optionLayout.animate().alpha(1f).setDuration(50).start();

        // Arrays.asList is fixed-size but allows set, so shuffle works on it; each button's text
        // and tag come from the same shuffled key, keeping them in step.
        List<String> optionsSet = Arrays.asList(getResources().getStringArray(R.array.options));
        Collections.shuffle(optionsSet);
        try {
            optionA.setText(options.getString(optionsSet.get(0)));
            optionB.setText(options.getString(optionsSet.get(1)));
            optionC.setText(options.getString(optionsSet.get(2)));
            optionD.setText(options.getString(optionsSet.get(3)));

            optionA.setTag(optionsSet.get(0));
            optionB.setTag(optionsSet.get(1));
            optionC.setTag(optionsSet.get(2));
            optionD.setTag(optionsSet.get(3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A and C slide in from the right and B and D from the left, starting twice the screen
        // width away; only D is flagged last, so the answer window opens once.
        translateAnimation(optionA, screenWidth(), 0, 0, 0, 600, false);
        translateAnimation(optionB, -screenWidth(), 0, 0, 0, 600, false);
        translateAnimation(optionC, screenWidth(), 0, 0, 0, 600, false);
        translateAnimation(optionD, -screenWidth(), 0, 0, 0, 600, true);
    }

    private int screenWidth() {
        return CommonUtil.getScreenWidth(OfflineGameActivity.this) * 2;
    }

    /**
     * Slides a view into place; at the end it gives a short shake and, for the last view, opens
     * answering.
     */
    private void translateAnimation(final View view, final float fromX, final float toX, final float fromY, final float toY, final int duration, final boolean last) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        // fillAfter keeps the view at its end position once the slide stops.
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setStartOffset(50L);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shakes 10 px to the right and back; a repeat count of 1 runs it twice.
                TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
                shake.setRepeatCount(1);
                shake.setDuration(50);
                view.startAnimation(shake);
                if (last)
                    shake.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Wiring the listeners here, together with stamping
                            // optionsDisplayTime, means no answer can be counted before the delta
                            // baseline exists.
                            optionA.setOnClickListener(clickListener);
                            optionB.setOnClickListener(clickListener);
                            optionC.setOnClickListener(clickListener);
                            optionD.setOnClickListener(clickListener);
                            optionsDisplayTime = System.currentTimeMillis();
                            // The timer, bot answers and pending power effects all begin from this
                            // same moment.
                            quizPlayHandler.postMessage(DISPLAY_QUIZ_PROGRESS, 0);
                            initiateBotAnswerIfOpponentIsBot();
                            usePowerIfRequired();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void resetUserImages() {
        leaderBoardHandlerClass.resetImages();
    }

    /**
     * Ends the question round and shows the scores after it, switching the bottom area to the
     * leaderboard layout.
     */
    private void displayLeaderBoard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling triggers the timer's end listener, so a player who has not answered
                // is submitted as "no_answer" here.
                if (quizProgressAnim != null && quizProgressAnim.isRunning())
                    quizProgressAnim.cancel();
                lottieAnimationView1.pauseAnimation();
                lottieAnimationView2.pauseAnimation();
                lottieAnimationView3.pauseAnimation();
                lottieAnimationView4.pauseAnimation();
                lottieAnimationView1.setVisibility(View.GONE);
                lottieAnimationView2.setVisibility(View.GONE);
                lottieAnimationView3.setVisibility(View.GONE);
                lottieAnimationView4.setVisibility(View.GONE);
                ArrayList<JSONObject> scoreList = new ArrayList<>();
                try {
                    // spectators of non-random matches read the scores from the room variable
                    JSONObject scoreJson;
                    if (!TournamentHandler.isRandomMatch(getApplicationContext()) && !GameClient.getInstance().getMySelf().isPlayer())
                        scoreJson = new JSONObject(GameClient.getInstance().getLastJoinedRoom().getVariable("ld").getStringValue());
                    else
                        scoreJson = gamePlayLogic.getScoreJson();
                    // Scores are read from the key one less than the question number, e.g. "2"
                    // after question 3; on any JSON error the question layout stays on screen.
                    JSONArray scoreArray = scoreJson.getJSONArray(String.valueOf(currentQuestionNumber - 1));
                    boolean isLastQuestion = false;
                    for (int i = 0; i < scoreArray.length(); i++) {
                        scoreList.add(scoreArray.getJSONObject(i));
                    }
                    Log.i("dataarray", scoreList.toString());
                    // Allows displayBotQuestion to schedule the next question while this
                    // leaderboard shows.
                    isQuestionDisplayed = false;
                    FrameLayout leaderBoard = (FrameLayout) LayoutInflater.from(OfflineGameActivity.this).inflate(R.layout.leaderboard_instruction, null, false);
                    bottomContainer.removeAllViews();
                    bottomContainer.addView(leaderBoard);
                    ((FrameLayout) leaderBoard.findViewById(R.id.top_layout)).setVisibility(View.VISIBLE);
                    if (gamePlayLogic.getQuizCount() == currentQuestionNumber)
                        isLastQuestion = true;
                    // The last question shows "GENERAL" in place of a next category; otherwise the
                    // category is looked up with the current number.
                    String nextCategory = !isLastQuestion ? gamePlayLogic.getQuestionCategory(currentQuestionNumber) : "GENERAL";
                    leaderBoardHandlerClass.renderLeaderBoard(scoreList, leaderBoard, isLastQuestion, nextCategory);
                    ((TextView) leaderBoard.findViewById(R.id.remaining_questions)).setText(gamePlayLogic.getRemainingQuestion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void usePowerIfRequired() {
        optionLayout.shouldUseYorkerPower();
        optionLayout.shouldUseTrippyPower();
        optionLayout.shouldUseDipperPower();
    }

    /**
     * Only locally driven matches schedule answers for bot opponents.
     */
    private void initiateBotAnswerIfOpponentIsBot() {
        if (isOfflineMatch) {
            renderBotAnswer();
        }
    }

    /**
     * Ends this player's answering for the round: pauses the timer sound if it started, locks the
     * options and powers, and stops any glow.
     */
    private void disableAnswering() {
        if (isTimerPlayed)
            GameSound.getInstance().pause("timer_sound");
        optionA.setClickable(false);
        optionB.setClickable(false);
        optionC.setClickable(false);
        optionD.setClickable(false);
        optionLayout.setEnabled(false);
        optionLayout.disablePower();
        isSubmittedMyAnswer = true;
        if (animVIew != null) {
            animVIew.clearAnimation();
            // Alpha 0 hides the glow view, since clearAnimation alone would show it at full alpha.
            animVIew.setAlpha(0f);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickEvents(v);
        }
    };

    /**
     * Highlights the correct button after a wrong or missing answer; in friends matches a player
     * first sends the current score JSON.
     */
    private void renderCorrectOption(ISFSObject correctObj) {
        // Spectators of non-random matches read leaderboard scores from the room variable "ld" in
        // displayLeaderBoard.
        if (TournamentHandler.isFriendsMatch(getApplicationContext()))
            if (GameClient.getInstance().getMySelf().isPlayer())
                GameClient.getInstance().sendLeaderBoardData(gamePlayLogic.getScoreJson().toString());

        String correctOption = correctObj.getUtfString("correct");
        Button correctButton = getOptionButton(correctOption);
        if (currentQuestionModel.getQuestionType().equals("t"))
            correctButton.setBackgroundResource(R.drawable.ic_correct_option_t);
        else
            correctButton.setBackgroundResource(R.drawable.ic_correct_option_i);
    }

    /**
     * Adds a small avatar to each option an opponent picked, bordered by whether that pick was
     * correct.
     */
    private void renderOpponentSelectedOption() {
        HashMap<String, AnswerModel> answerMap = gamePlayLogic.getAnswerMap();
        for (User user : gamePlayLogic.getPlayers()) {
            AnswerModel answer = answerMap.get(user.getName());
            if (answer != null && !user.getName().equals(myJid)) {
                String optionSelected = answer.getSelectedOption();
                if (!TextUtils.isEmpty(optionSelected)) {
                    // Answers that are not option keys, such as "no_answer", draw nothing.
                    if (optionArray.contains(optionSelected)) {
                        Button selectedButton = getOptionButton(optionSelected);
                        // The avatar row is the second child of the button's grandparent frame.
                        FrameLayout buttonContainer = ((FrameLayout) selectedButton.getParent());
                        FrameLayout optionContainer = ((FrameLayout) buttonContainer.getParent());
                        FrameLayout selectedOptionContainer = ((FrameLayout) optionContainer.getChildAt(1));
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.opponent_answer_layout, null, false);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        int margin = (int) getResources().getDimension(R.dimen.opponent_answer_image_margin);

                        // Up to four avatars share a row: first at the start, second at the end,
                        // third and fourth inset by the margin at the start and end; from the
                        // fifth on, the default gravity is used.
                        if (selectedOptionContainer.getChildCount() == 0)
                            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        else if (selectedOptionContainer.getChildCount() == 1)
                            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        else if (selectedOptionContainer.getChildCount() == 2) {
                            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                            params.setMargins(margin, 0, 0, 0);
                        } else if (selectedOptionContainer.getChildCount() == 3) {
                            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            params.setMargins(0, 0, margin, 0);
                        }

                        selectedOptionContainer.addView(layout, params);
                        CircleImageView userImage = layout.findViewById(R.id.usr_img);
                        Glide.with(getApplicationContext()).asBitmap().load(Uri.parse(user.getVariable("ui").getStringValue()))
                                .placeholder(R.drawable.ic_user).into(userImage);
                        boolean isOpponentCorrect = GamePlayHandler.getInstance().getGamePlayLogic().decideIfAnsweredCorrectly(currentQuestionNumber, optionSelected);
                        if (isOpponentCorrect)
                            userImage.setBorderColor(getResources().getColor(R.color.correct_option));
                        else
                            userImage.setBorderColor(getResources().getColor(R.color.wrong_option));
                    }
                }
            }
        }
    }

    /**
     * Marks the tapped button green or red, with the artwork for the text or image layout.
     */
    private void renderSelfAnswer(Button button, boolean isCorrectOption, String questionType) {
        if (isCorrectOption) {
            if (questionType.equals("t"))
                button.setBackgroundResource(R.drawable.ic_correct_option_t);
            else
                button.setBackgroundResource(R.drawable.ic_correct_option_i);
        } else {
            if (questionType.equals("t"))
                button.setBackgroundResource(R.drawable.ic_wrong_option_t);
            else
                button.setBackgroundResource(R.drawable.ic_wrong_option_i);
        }
    }

    /**
     * Shows an answer's points and correct or wrong colour on that player's score tile; tiles not
     * found on screen get nothing, the adapter call included.
     */
    private void renderOpponentCircle(String player, boolean isCorrectOption, int score) {
        int colorResource = getResources().getColor(R.color.correct_option);
        if (isCorrectOption)
            colorResource = getResources().getColor(R.color.correct_option);
        else
            colorResource = getResources().getColor(R.color.wrong_option);

        View view = recyclerView.findViewWithTag(player);
        if (view != null) {
            FrameLayout scoreLayout = (FrameLayout) view.findViewById(R.id.score_layout);
            TextView scoreText = (TextView) view.findViewById(R.id.score);
            scoreLayout.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            // Positive scores get a plus sign, e.g. 40 shows "+40", while 0 and negatives show as
            // is.
            if (score > 0)
                scoreText.setText("+" + score);
            else
                scoreText.setText(String.valueOf(score));

            CircleImageView image = (CircleImageView) view.findViewById(R.id.score_player_image);
            image.setBorderColor(colorResource);

            leaderBoardHandlerClass.renderOpponentCircle(player, colorResource);
        }
    }

    private void setProgressColor(final ProgressBar progressBar, final int time) {
        if (!isSubmittedMyAnswer) {
            if (time > 0 && time <= gamePlayLogic.getTimeRules().get(0)) {
                int firstLayer = gamePlayLogic.getPointRules().get(0);
            } else if (time > gamePlayLogic.getTimeRules().get(0)
                    && time <= gamePlayLogic.getTimeRules().get(1)) {
                int secondLayer = gamePlayLogic.getPointRules().get(1);
            } else if (time > gamePlayLogic.getTimeRules().get(1)
                    && time <= gamePlayLogic.getTimeRules().get(2)) {
                int thirdLayer = gamePlayLogic.getPointRules().get(2);
            }
        }

        // With time > rule 0, the middle clause can only hold through time > rule 2, so the timer
        // sound starts once elapsed time passes both rules, once per question.
        if (time > gamePlayLogic.getTimeRules().get(0) && (time <= gamePlayLogic.getTimeRules().get(0)
                || time > gamePlayLogic.getTimeRules().get(2)) && !isTimerPlayed) {
            if (!isSubmittedMyAnswer) {
                // Question 1 starts the looping timer sound; later questions resume it after
                // disableAnswering paused it.
                if (currentQuestionNumber == 1)
                    GameSound.getInstance().play("timer_sound", true);
                else
                    GameSound.getInstance().resume("timer_sound");
                isTimerPlayed = true;
            }
        }
    }

    /**
     * Milliseconds between the options becoming clickable and the tap; the long difference is cast
     * to int.
     */
    private int calculateDelta() {
        return (int) (answerSubmitTime - optionsDisplayTime);
    }

    /**
     * Uses one power per round: the tapped slot stops responding, the other slot is hidden, and
     * the slot's glow runs until disableAnswering.
     */
    private void handlePowerUpClick(int powerUpNumber) {
        if (!isPowerBall) {
            PowerBall powerBall = powers.get(powerUpNumber);
            isPowerBall = true;
            powerMap.put(powerBall.getPower(), true);
            // Slot 1's glow frame is its child 1 while slot 2's is child 0, so the layouts place
            // the icon differently.
            if (powerUpNumber == 0) {
                powerUsed = powerBall.getPowerName();
                power1.setClickable(false);
                power2.setVisibility(View.GONE);
                FrameLayout glowLayout = (FrameLayout) power1.getChildAt(1);
                startGlowing((ImageView) glowLayout.getChildAt(0), -1);
                ((ImageView) glowLayout.getChildAt(1)).setImageResource(powerBall.getDisabledImage());
            } else if (powerUpNumber == 1) {
                powerUsed = powerBall.getPowerName();
                power2.setClickable(false);
                power1.setVisibility(View.GONE);
                FrameLayout glowLayout = (FrameLayout) power2.getChildAt(0);
                startGlowing((ImageView) glowLayout.getChildAt(0), -1);
                ((ImageView) glowLayout.getChildAt(1)).setImageResource(powerBall.getDisabledImage());
            }

            // "50-50" acts on this player's own options using the correct key; any other power is
            // sent to the opponent.
            if (powerBall.getPower().equals("50-50")) {
                optionLayout.useFiftyFiftyPower(currentQuestionModel.getCorrectOption());
            } else {
                GameClient.getInstance().sendPowerToOpponent(powerBall.getPower());
            }
        }
        // The analytics event goes out on every tap, including ignored repeat taps, with the last
        // power name used.
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("powers", powerUsed);
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "power_balls", prop);
    }

    /**
     * Applies an opponent's power only while this player's options are still enabled, i.e. before
     * disableAnswering for this round; the same holds for each render*Power method below.
     */
    private void renderBouncerPower() {
        if (optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall powerBall = PowerModel.getBouncerPowerBall();
                    displayPowerToBatsman(powerBall);
                    optionLayout.useBouncerPower();
                }
            });
        }
    }

    private void renderReversePower() {
        if (optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall powerBall = PowerModel.getRSwingPowerBall();
                    displayPowerToBatsman(powerBall);
                    optionLayout.useReversePower();
                }
            });
        }
    }

    private void renderYorkerPower() {
        if (optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall powerBall = PowerModel.getYorkerPowerBall();
                    displayPowerToBatsman(powerBall);
                    optionLayout.useYorkerPower();
                }
            });
        }
    }

    private void renderTrippyPower() {
        if (optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall powerBall = PowerModel.getTrippyPowerBall();
                    displayPowerToBatsman(powerBall);
                    optionLayout.useTrippyPower();
                }
            });
        }
    }

    private void renderSliderPower() {
        if (optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall powerBall = PowerModel.getSliderPowerBall();
                    displayPowerToBatsman(powerBall);
                    optionLayout.useSliderPower();
                }
            });
        }
    }

    private void renderDipperPower() {
        if (optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall powerBall = PowerModel.getDipperPowerBall();
                    displayPowerToBatsman(powerBall);
                    optionLayout.useDipperPower();
                }
            });
        }
    }

    /**
     * Shows an incoming power in slot 2 with its name, description and glowing enabled icon; the
     * slot is made unclickable because it only informs.
     */
    private void displayPowerToBatsman(PowerBall powerBall) {
        powerLayout.setVisibility(View.VISIBLE);
        power2.setVisibility(View.VISIBLE);
        LinearLayout textLayout = (LinearLayout) power2.getChildAt(1);
        TextView powerName = (TextView) textLayout.getChildAt(0);
        TextView powerDesc = (TextView) textLayout.getChildAt(1);
        powerName.setText(powerBall.getPowerName());
        powerDesc.setText(powerBall.getPowerDesc());

        power2.setClickable(false);
        FrameLayout glowLayout = (FrameLayout) power2.getChildAt(0);
        startGlowing((ImageView) glowLayout.getChildAt(0), -1);
        ((ImageView) glowLayout.getChildAt(1)).setImageResource(powerBall.getEnabledImage());
    }

    /**
     * Flips the stored game sound setting and reports the change as an analytics event.
     */
    private void soundIcon() {
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("called_from", "match_sound");
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "mute", prop);
        boolean isSoundEnabled = !UserUtil.isNotificationGameSoundEnabled();
        UserUtil.setNotificationGameSoundEnabled(getApplicationContext(), isSoundEnabled);
        updateSoundIcon(isSoundEnabled);
    }

    private void updateSoundIcon(boolean isSoundEnabled) {
    }

    /**
     * Shuts down the match: stops the handler and its queue, the timer sound and the adapter, ends
     * gameplay and lets the screen sleep again.
     */
    private void leavingActivity() {
        gameLeft = true;
        // clear() drops messages still posted afterwards, while removeCallbacksAndMessages(null)
        // empties what is already queued; both are needed.
        quizPlayHandler.clear();
        quizPlayHandler.removeCallbacksAndMessages(null);
        GameSound.getInstance().stop("timer_sound");
        leaderBoardHandlerClass.onDestroy();

        if (gamePlayLogic != null)
            gamePlayLogic.endingGamePlay();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Online random matches close the game client; friends matches ask to stay on as
        // spectator.
        if (!isOfflineMatch && TournamentHandler.isRandomMatch(getApplicationContext())) {
            GameClient.getInstance().onDestroy();
        } else if (TournamentHandler.isFriendsMatch(getApplicationContext())) {
            GameClient.getInstance().requestForSpectator();
        }
    }

    /**
     * Setup order matters: gamePlayLogic must be fetched and started before initView, which builds
     * the adapter from it and schedules the first bot question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_play_activity);
        optionArray = Arrays.asList(getResources().getStringArray(R.array.options));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // Keeps the screen on for the match; leavingActivity clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        GamePlayHandler.getInstance().addListeners();
        myJid = TinyDB.getInstance(getApplicationContext()).getString("userjid");
        GameSound.getInstance().loadSoundForGameResult(this);
        gamePlayLogic = GamePlayHandler.getInstance().getGamePlayLogic();
        gamePlayLogic.startingGamePlay(gameListener);
        gamePlayLogic.preLoadImages(getBaseContext());
        // Multi-bot matches count as offline too, so both use the locally driven loop.
        isOfflineMatch = gamePlayLogic.isOfflineMatch() || gamePlayLogic.isMultiBotMatch();
        GameSound.getInstance().loadMediaSoundForGame(this);
        GameSound.getInstance().play("bg_sound", true);
        GameSound.getInstance().startMediaSound(this, true);
        GameSound.getInstance().setMax_Media_Sound(getApplicationContext());
        // initView schedules the first question 2250 ms ahead, so loadLottieAnimation still runs
        // before that question reads lottieFrame.
        initView();
        loadLottieAnimation();

        // A paid multi-bot match stores its fee and type and marks its stored match status 1;
        // leaving through the exit dialog sets status 2.
        if (gamePlayLogic.isMultiBotMatch()) {
            TournamentMetadata tournamentMetadata = TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getSelectedType(getApplicationContext()));
            if (!tournamentMetadata.isFreeMatch()) {
                WinPercentHandler.setCashMatchEntryFee(getApplicationContext(), tournamentMetadata.getCashFee());
                WinPercentHandler.setCashMatchType(getApplicationContext(), "rgm");
                GameDBHelper.getInstance(getApplicationContext()).updateMatchStatus(gamePlayLogic.getUniqueMatchKey(), 1);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored sound setting on return; onPause passes false to setMute.
        GameSound.getInstance().setMute(UserUtil.isNotificationGameSoundEnabled(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSound.getInstance().setMute(false, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSound.getInstance().unloadSoundForGamePlay();
    }

    /**
     * Only offline matches react to back, via the exit dialog; super is not called, so back does
     * nothing in other matches.
     */
    @Override
    public void onBackPressed() {
        if (isOfflineMatch) {
            showExitDialog();
        }
    }

    /**
     * Confirming the leave dialog shuts the match down; multi-bot matches just finish and other
     * offline matches go to HomeActivity.
     */
    private void showExitDialog() {
        dialog = FriendsTournamentDialogs.showLeaveMatchDialog(OfflineGameActivity.this, TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getSelectedType(getApplicationContext())).getCashFee(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSound.getInstance().play("universal_button", false);
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                GameClient.getInstance().removeGameListener();
                leavingActivity();
                // finish() is called before the status write, but the write still runs because
                // finish only schedules the close.
                if (gamePlayLogic.isMultiBotMatch()) {
                    finish();
                    TournamentMetadata tournamentMetadata = TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getSelectedType(getApplicationContext()));
                    if (!tournamentMetadata.isFreeMatch())
                        GameDBHelper.getInstance(getApplicationContext()).updateMatchStatus(gamePlayLogic.getUniqueMatchKey(), 2);
                } else {
                    Intent intent = new Intent(OfflineGameActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sets up the score strip and the waiting screen that precedes question 1.
     */
    private void initView() {
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        topContainer = findViewById(R.id.score_board_container);
        recyclerView = (RecyclerView) topContainer.findViewById(R.id.recycle_view);

        // The score strip is a horizontal list whose tiles are tagged with player names for
        // findViewWithTag lookups.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(OfflineGameActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        leaderBoardHandlerClass = new GameLeaderBoardAdapter(this, gamePlayLogic, horizontalLayoutManager);
        recyclerView.setAdapter(leaderBoardHandlerClass);

        FrameLayout leaderBoard = (FrameLayout) LayoutInflater.from(OfflineGameActivity.this).inflate(R.layout.leaderboard_instruction, null, false);
        bottomContainer.removeAllViews();
        bottomContainer.addView(leaderBoard);

        TextView waiting = (TextView) leaderBoard.findViewById(R.id.timer_text);
        ImageView categoryImage = (ImageView) leaderBoard.findViewById(R.id.category_image);
        categoryImage.setVisibility(View.GONE);
        // currentQuestionNumber is still 0 here, so the category lookup uses 0.
        waiting.setText("First Question From\n" + gamePlayLogic.getQuestionCategory(currentQuestionNumber));

        // In bot matches the first question follows after 2000 + 250 ms; other matches wait for
        // "nq".
        displayBotQuestion(2000);
    }

    /**
     * Advances a bot match: the next question is scheduled after the delay plus 250 ms, and going
     * past the quiz count shows the final result and leaves.
     */
    private void displayBotQuestion(int delayRenderOptionsBy) {
        if (isOfflineMatch) {
            currentQuestionNumber += 1;
            if(currentQuestionNumber <= gamePlayLogic.getQuizCount()) {
                if (!isQuestionDisplayed) {
                    isQuestionDisplayed = true;
                    ISFSObject quizObject = new SFSObject();
                    quizObject.putInt("qn", currentQuestionNumber);
                    Message message = new Message();
                    message.what = DISPLAY_QUIZ;
                    message.obj = quizObject;
                    quizPlayHandler.postMessage(message, delayRenderOptionsBy + BOT_QUESTION_RENDER_TIME);
                }
            } else {
                // Steps back so currentQuestionNumber stays on the last real question, e.g. 10 in
                // a 10-question quiz.
                currentQuestionNumber -= 1;
                leaderBoardHandlerClass.handleFinalResult(false);
                leavingActivity();
                finish();
            }
        }
    }

    /**
     * Routes a game event by name; unknown names are ignored.
     */
    private void handleGameEvent(String event, ISFSObject data) {
        if (event.equals("nq")) {
            // A new question means the connection is alive, so the pending no-internet close is
            // removed.
            if (quizPlayHandler.hasMessages(CLOSE_NO_INTERNET))
                quizPlayHandler.removeMessages(CLOSE_NO_INTERNET);
            isWaitingForOpponentToAnswer = true;
            isPowerBall = false;
            powerUsed = "";
            Message quizMessage = new Message();
            quizMessage.what = DISPLAY_QUIZ;
            quizMessage.obj = data;
            quizPlayHandler.postMessage(quizMessage, SHORT_DELAY);
        } else if (event.equals("qa")) {
            handleOpponentAction(data);
        } else if (event.equals("lb")) {
            if (quizPlayHandler.hasMessages(CLOSE_NO_INTERNET))
                quizPlayHandler.removeMessages(CLOSE_NO_INTERNET);
            displayLeaderBoard();
        } else if (event.equals("co")) {
            // The correct option is shown only after a wrong or missing answer, since a right tap
            // already coloured its button green.
            int questionNumber = data.getInt("qn");
            if (!gamePlayLogic.isMyAnswerCorrect(myJid, questionNumber)) {
                String correctOption = gamePlayLogic.getCorrectOption(questionNumber);
                ISFSObject correctObj = new SFSObject();
                correctObj.putUtfString("correct", correctOption);
                Message leaderBoard = new Message();
                leaderBoard.what = DISPLAY_CORRECT_OPTION;
                leaderBoard.obj = correctObj;
                quizPlayHandler.postMessage(leaderBoard, SHORT_DELAY);
            }
            // In bot matches the leaderboard follows after 1 s and the next question after 12 s.
            quizPlayHandler.postMessage(DISPLAY_OPPONENT_SELECTED_OPTIONS, BOT_QUESTION_RENDER_TIME);
            if (isOfflineMatch) {
                quizPlayHandler.postMessage(DISPLAY_LEADER_BOARD, BOT_LEADER_BOARD_DISPLAY_TIME);
                quizPlayHandler.postMessage(DISPLAY_BOT_QUIZ, BOT_QUESTION_DISPLAY_TIME);
            }
        } else if (event.equals("plready")) {
            if (!isQuestionDisplayed) {
                quizPlayHandler.removeMessages(DISPLAY_BOT_QUIZ);
                quizPlayHandler.postMessage(DISPLAY_BOT_QUIZ, 0);
            }
        } else if (event.equals("ac")) {
            String attacker = data.getUtfString("at");
            String attackee = data.getUtfString("ae");
            int questionNumber = data.getInt("qn");
            gamePlayLogic.setAttackers(questionNumber, attacker, attackee);
            Message attackMessage = new Message();
            attackMessage.what = RENDER_LEADERBOARD_ATTACK;
            attackMessage.obj = data;
            // Sent without delay and through sendMessage, so lastMessage_What is left unchanged.
            quizPlayHandler.sendMessage(attackMessage);
        } else if (event.equals("cas")) {
            boolean isAttackSuccess = data.getBool("as");
            String attackee = data.getUtfString("ae");
            gamePlayLogic.setAttackSuccess(isAttackSuccess);
        } else if (event.equals("sp")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (GameClient.getInstance().isPlayer())
                        leaderBoardHandlerClass.handleFinalResult(false);
                    leavingActivity();
                    finish();
                }
            });
        } else if (event.equals("wn")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("max", "This is culprit");
                    if (GameClient.getInstance().isPlayer())
                        leaderBoardHandlerClass.handleFinalResult(true);
                    leavingActivity();
                    finish();
                }
            });
        } else if (event.equals("bot_attack")) {
            Message attackMessage = new Message();
            attackMessage.what = DISPLAY_BOT_ATTACK;
            attackMessage.obj = data;
            quizPlayHandler.postMessage(attackMessage, BOT_ATTACK_DELAY_TIME);
        } else if (event.equals("bas")) {
            Message attackSuccessMessage = new Message();
            attackSuccessMessage.what = DISPLAY_BOT_ATTACK_SUCCESS;
            attackSuccessMessage.obj = data;
            quizPlayHandler.postMessage(attackSuccessMessage, BOT_ATTACK_SUCCESS_DELAY_TIME);
        }
    }

    /**
     * Applies an opponent's answer or power from the "a" object.
     */
    private void handleOpponentAction(ISFSObject data) {
        ISFSObject answerData = data.getSFSObject("a");
        int questionNumber = answerData.getInt("qn");
        String player = answerData.getUtfString("u");
        // question number 500 carries a power sent by the opponent
        if (questionNumber == 500) {
            String powerAction = answerData.getUtfString("ao");
            // Unknown power names are ignored.
            if (powerAction.equals("one_by_one"))
                renderYorkerPower();
            else if (powerAction.equals("upside_down"))
                renderReversePower();
            else if (powerAction.equals("blink_all"))
                renderBouncerPower();
            else if (powerAction.equals("two_at_a_time"))
                renderTrippyPower();
            else if (powerAction.equals("slider"))
                renderSliderPower();
            else if (powerAction.equals("blink_1_by_1"))
                renderDipperPower();
        } else {
            // A regular answer: scores it, shows it on the opponent's tile and plays its sound.
            isWaitingForOpponentToAnswer = false;
            String action = answerData.getUtfString("ao");
            int delta = answerData.getInt("d");
            int score = gamePlayLogic.submitAnswer(questionNumber, player, action, delta);
            boolean isCorrectAnswer = GamePlayHandler.getInstance().getGamePlayLogic().decideIfAnsweredCorrectly(currentQuestionNumber, action);
            stopRunIndicator = true;
            isOpponentCorrect = isCorrectAnswer;
            // An opponent reporting more time than has passed here since the options appeared,
            // e.g. 2000 ms after 1500 ms, has isOpponentCorrect set false.
            if (delta > (System.currentTimeMillis() - optionsDisplayTime)) {
                isOpponentCorrect = false;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderOpponentCircle(player, isCorrectAnswer, score);
                }
            });

            if (isCorrectAnswer) {
                GameSound.getInstance().play("correct_option", false);
            } else {
                GameSound.getInstance().play("wrong_option", false);
            }
        }
    }

}
