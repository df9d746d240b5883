/*
 * Runs one multiplayer quiz match screen: it reacts to server game events, or drives the match
 * locally when the opponent is a bot, shows each question and its shuffled options, times and
 * submits the player's answer, and shows opponents' answers, powers and the leaderboard between
 * questions. Incoming events go through handleGameEvent, which posts timed messages to
 * quizPlayHandler; handleHandlerMessageEvents then steps each question through question, options,
 * countdown, correct option and leaderboard. Per-question state such as currentQuestionNumber,
 * optionsDisplayTime and the submitted and timer flags is reset in renderQuestion and
 * renderOptions. A delayed CLOSE_NO_INTERNET message abandons the match when the next server event
 * is late, and each exit path calls leavingActivity before finish so queued messages are dropped.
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
import android.support.annotation.NonNull;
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
import android.view.ViewGroup;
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
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;

/**
 * Activity hosting the match; view work runs on the main thread, either directly, through
 * runOnUiThread, or through quizPlayHandler, which is created with the activity and so handles its
 * messages on the main looper.
 */
public class GameActivity extends CustomAppCompatActivity {

    /**
     * Question being shown; replaced on every DISPLAY_QUIZ message and read by option rendering,
     * answer checking, the correct-option display and the 50-50 power.
     */
    private QuestionModel currentQuestionModel;



    /**
     * Countdown for the current question; displayLeaderBoard cancels it, and a cancelled
     * ValueAnimator still calls its end listener.
     */
    private ValueAnimator quizProgressAnim;


    private Dialog dialog;

    private static final long PING_MEASURE_TIME = 5000;
    /**
     * Added to every bot question delay, so the first bot question appears 2000 + 250 = 2250 ms
     * after the instruction screen.
     */
    private static final long BOT_QUESTION_RENDER_TIME = 250;
    /**
     * In bot matches the next question is scheduled this long after the correct-option event,
     * unless a "plready" event brings it forward.
     */
    private static final long BOT_QUESTION_DISPLAY_TIME = 12000;
    /**
     * In bot matches the leaderboard is shown this long after the correct-option event, before the
     * next question.
     */
    private static final long BOT_LEADER_BOARD_DISPLAY_TIME = 1000;
    /**
     * Range of the countdown bar; the animator always runs from this value to zero over the answer
     * time, so this only sets how finely the bar moves.
     */
    private static final int QUESTION_PROGRESS_MAX = 500;
    private static final long SHORT_ANIM_TIME = 300;
    private static final long SHORT_DELAY = 200;


    /**
     * Moment the option buttons became clickable; the zero point for the player's answer delta and
     * for checking the delta an opponent reports.
     */
    private long optionsDisplayTime = 0;
    /**
     * Time of the player's tap, set just before calculateDelta reads it.
     */
    private long answerSubmitTime = 0;

    /**
     * Question in play, counted from 1; bot matches advance it in displayBotQuestion, server
     * matches take it from each question's "qn" value.
     */
    private int currentQuestionNumber = 0;

    //bot attack
    private static final int BOT_ATTACK_DELAY_TIME = 2000;
    private static final int BOT_ATTACK_SUCCESS_DELAY_TIME = 500;


    //handler variables
    private static final int DISPLAY_QUIZ = 1;
    /**
     * Message codes for quizPlayHandler; handleHandlerMessageEvents switches on them, and any code
     * except CLOSE_NO_INTERNET dismisses a showing snackbar first.
     */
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
     * Delays in ms before CLOSE_NO_INTERNET abandons the match: 30 s after a question is rendered,
     * 35 s after a leaderboard, unless an "nq" or "lb" event removes the message first.
     */
    private static final int NO_INTERNET_DELAY_QUESTION = 30000;
    private static final int NO_INTERNET_DELAY_LEADERBOARD = 35000;



    private View animVIew;
    /**
     * Marks each power key the player has fired; written in handlePowerUpClick.
     */
    private HashMap<String, Boolean> powerMap = new HashMap<>();
    /**
     * Question type that selects the text layout; any other type uses the image layout.
     */
    private static final String QUIZ_TYPE_TEXT = "t";

    /**
     * Read once at creation; decides whether the client listener is registered, whether the
     * no-internet messages are posted and how leavingActivity releases the client.
     */
    private boolean isOpponentBot = false;
    private boolean isSameTimeAnimationRunning = false;


    private String myJid;

    private GamePlayLogic gamePlayLogic;
    private GameLeaderBoardAdapter leaderBoardHandlerClass;
    private String powerUsed = "";
    /**
     * Set when the player fires a power, so later power taps in the same question are ignored
     * until an "nq" event clears it.
     */
    private boolean isPowerBall = false;
    /**
     * Set by leavingActivity so a countdown that ends afterwards does not submit an answer.
     */
    private boolean gameLeft = false;
    private boolean isGameFinished = false;
    private boolean isWaitingForOpponentToAnswer = false;
    /**
     * True once the player tapped an option or the countdown ended; blocks the no-answer submit
     * and keeps the timer sound from starting.
     */
    private boolean isSubmittedMyAnswer = false;
    /**
     * Whether the timer sound started this question; disableAnswering pauses the sound only in
     * that case.
     */
    private boolean isTimerPlayed = false;

    private boolean stopRunIndicator = false;
    private boolean isOpponentCorrect = false;


    private int powerBall1 = 0;
    private int powerBall2 = 0;
    private boolean eventForPushToTalkAlreadySent = false;

    private ArrayList<PowerBall> powers = new ArrayList<PowerBall>();
    private boolean isPowerConsumedCallSuccess = false;

    /**
     * Keeps a bot question from being scheduled twice; set when one is posted and cleared when the
     * leaderboard is drawn.
     */
    private boolean isQuestionDisplayed = false;

    /**
     * Display height in pixels, used to place the question text and score animation below the
     * scoreboard.
     */
    private int screenHeight = 0;


    private FrameLayout bottomContainer;
    private LinearLayout topContainer;
    private RelativeLayout quizLayout;

    private Snackbar snackbar;

    private RecyclerView recyclerView;

    private ProgressBar quizProgressbar;
    private FrameLayout progressFrame;
    private FrameLayout lottieFrame;


    //lottieanimation.
    private LottieAnimationView lottieAnimationView1, lottieAnimationView2, lottieAnimationView3, lottieAnimationView4;
    private TextView questionText;
    private ImageView questionImage;
    private Button optionA, optionB, optionC, optionD;
    private LinearLayout questionLayout;
    private LinearLayout power1, power2;
    private LinearLayout powerLayout;

    /**
     * Option container of the current layout; it also applies power effects, and its enabled state
     * tells the power renderers whether the player can still answer.
     */
    private PowerLayout optionLayout;
    /**
     * Only set in friends matches from the client's own user; spectators cannot answer and never
     * submit on timeout.
     */
    private boolean isSpectator = false;
    private boolean muted = true;

    /**
     * Valid option keys from R.array.options; an opponent answer with any other value, such as a
     * no-answer, is not drawn on the options.
     */
    private List<String> optionArray = new ArrayList<>();


    /**
     * Starts the match screen with no extras, since all match state is read from the shared
     * GamePlayHandler and GameClient.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GameActivity.class));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Only players of this match are marked as left. The left badge is found by the user's name
     * used as view tag, so it only appears if that scoreboard item is currently attached to the
     * RecyclerView.
     */
    private void updateLeftUser(final User user) {
        if (gamePlayLogic.getPlayers().contains(user)) {
            gamePlayLogic.addLeftUser(user);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    leaderBoardHandlerClass.renderLeftUser(user.getName());
                    View view = recyclerView.findViewWithTag(user.getName());
                    if (view != null) {
                        view.findViewById(R.id.left_layout).setVisibility(View.VISIBLE);
                    }
                }
            });
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_play_activity);
        if(TournamentHandler.isFriendsMatch(getApplicationContext())) {
            isSpectator = GameClient.getInstance().getMySelf().isSpectator();
        }

        // A spectator of a friends match rebuilds the rules and player list from the joined room:
        // the "rq" room variable holds the rules JSON and the room's player list gives the
        // players. A JSON error is printed and the players are still set.
        if (isSpectator) {
            Room room = GameClient.getInstance().getLastJoinedRoom();
            RoomVariable gameRoomVar = room.getVariable("rq");
            String gameRoomJSON = gameRoomVar.getStringValue();

            GamePlayHandler.getInstance().getGamePlayLogic().initGameSearch();
            JSONObject  gameRoomObj = null;
            try {
                gameRoomObj = new JSONObject(gameRoomJSON);
                GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(gameRoomObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GamePlayHandler.getInstance().getGamePlayLogic().setPlayers(GameClient.getInstance().getLastJoinedRoom().getPlayerList());

        }

        // Fixed list of valid keys; renderOptions shuffles its own copy, so this order stays as
        // loaded.
        optionArray =Arrays.asList(getResources().getStringArray(R.array.options));

        // The display height feeds the margins computed in renderTextQuestion and
        // renderImageQuestion.
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        screenHeight = height;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        GamePlayHandler.getInstance().addListeners();

        myJid = TinyDB.getInstance(getApplicationContext()).getString("userjid");

        GameSound.getInstance().loadSoundForGameResult(this);
        // The game logic comes from the shared handler and receives this activity's listener
        // before initView, because initView and the leaderboard adapter read from it.
        gamePlayLogic = GamePlayHandler.getInstance().getGamePlayLogic();
        gamePlayLogic.startingGamePlay(gameListener);
        gamePlayLogic.preLoadImages(getBaseContext());

        isOpponentBot = gamePlayLogic.isOpponentBot();
        GameSound.getInstance().loadMediaSoundForGame(this);
        GameSound.getInstance().play("bg_sound",true);
        GameSound.getInstance().startMediaSound(this,true);
        GameSound.getInstance().setMax_Media_Sound(getApplicationContext());

        // initView builds the scoreboard and schedules the first bot question; loadLottieAnimation
        // runs in the same pass, so lottieFrame is set before any delayed question message
        // renders.
        initView();

        loadLottieAnimation();

        TournamentMetadata meta = TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getSelectedType(getApplicationContext()));
        // For paid matches, records the entry fee and match type and stores status 1 under the
        // match key; showExitDialog stores status 2 for the same key when the player quits.
        if(!meta.isFreeMatch()) {
            FcmSubscriptionHandler.updateCashPlayingSubscription(getApplicationContext());
            WinPercentHandler.setCashMatchEntryFee(getApplicationContext(),meta.getCashFee());
            WinPercentHandler.setCashMatchType(getApplicationContext(), "mp");
            GameDBHelper.getInstance( getApplicationContext()).updateMatchStatus(gamePlayLogic.getUniqueMatchKey(), 1);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only server matches need the client listener; bot matches are driven by local handler
        // messages.
        if (!isOpponentBot) {
            GameClient.getInstance().addGameListener(gameListener);
        }
        GameSound.getInstance().setMute(UserUtil.isNotificationGameSoundEnabled(),this);



    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSound.getInstance().setMute(false,this);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases game sounds; leaving the match itself is done by leavingActivity on each exit
        // path.
        GameSound.getInstance().unloadSoundForGamePlay();
    }

    @Override
    public void onBackPressed() {

        // Bot matches and non-friends matches always ask first; in a friends match a player also
        // gets the dialog, while a spectator removes the listener, tears down and leaves at once.
        if (isOpponentBot || !TournamentHandler.isFriendsMatch(getApplicationContext())) {
            showExitDialog();
        } else {
            if (GameClient.getInstance().getMySelf().isPlayer()) {
                showExitDialog();
            } else {
                GameClient.getInstance().removeGameListener();
                leavingActivity();
                finish();
            }
        }

    }

    /**
     * The dialog shows the selected tournament's entry fee. Confirming removes the listener first
     * so no event arrives during teardown, then leaves, stores status 2 for a paid match, closes
     * the dialog and finishes.
     */
    private void showExitDialog() {
        final TournamentMetadata metadata = TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getSelectedType(getApplicationContext()));
        dialog = FriendsTournamentDialogs.showLeaveMatchDialog(this, metadata.getCashFee(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSound.getInstance().play("universal_button",false);
                GameClient.getInstance().removeGameListener();
                leavingActivity();

                if(!metadata.isFreeMatch()) {
                    GameDBHelper.getInstance(getApplicationContext()).updateMatchStatus(gamePlayLogic.getUniqueMatchKey(), 2);
                }

                if(dialog!=null && dialog.isShowing()) {
                    dialog.cancel();
                }
                finish();
            }
        });
    }


    /**
     * Builds the horizontal scoreboard and an instruction screen naming the first question's
     * category, then asks for the first bot question 2 s later; a server match waits for an "nq"
     * event instead.
     */
    private void initView() {

        bottomContainer = findViewById(R.id.bottom_container);
        topContainer = findViewById(R.id.score_board_container);

        recyclerView = topContainer.findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        leaderBoardHandlerClass = new GameLeaderBoardAdapter(this, gamePlayLogic,layoutManager);
        recyclerView.setAdapter(leaderBoardHandlerClass);

        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.leaderboard_instruction,null,false);
        bottomContainer.removeAllViews();
        bottomContainer.addView(frameLayout);
        TextView categoryText = (TextView) frameLayout.findViewById(R.id.timer_text);



        ImageView imageView = frameLayout.findViewById(R.id.category_image);


        imageView.setVisibility(View.GONE);
        // currentQuestionNumber is still 0 here, and displayLeaderBoard passes the finished
        // question count for the next category, so index 0 is the first question's category.
        categoryText.setText("First Question From\n"+gamePlayLogic.getQuestionCategory(currentQuestionNumber));

        displayBotQuestion(2000);



    }



    /**
     * Does nothing in server matches. For bots it advances the counter and, if questions remain
     * and none is showing, posts DISPLAY_QUIZ with that number after delay + 250 ms. Past the last
     * question it steps back and ends the match: with 5 questions, the call after question 5 moves
     * the counter to 6, restores 5, calls handleFinalResult(false) and finishes.
     */
    private void displayBotQuestion(int delay){
        // if opponent is bot, send bot question request
        if (gamePlayLogic.isOpponentBot()) {
            currentQuestionNumber++;

            if (currentQuestionNumber <= gamePlayLogic.getQuizCount()) {

                if(!isQuestionDisplayed) {
                    isQuestionDisplayed = true;

                    SFSObject sfsObject = new SFSObject();
                    sfsObject.putInt("qn", currentQuestionNumber);

                    Message msg = new Message();
                    msg.what = DISPLAY_QUIZ;
                    msg.obj = sfsObject;
                    quizPlayHandler.postMessage(msg, delay+BOT_QUESTION_RENDER_TIME);

                }

            } else {
                currentQuestionNumber--; // back to the last question played
                leaderBoardHandlerClass.handleFinalResult(false);
                leavingActivity();
                finish();
            }
        }

    }

    /**
     * Twice the screen width, so a sliding button starts fully off screen whatever its own width.
     */
    private int screenWidth(){
        return CommonUtil.getScreenWidth(this) *2;
    }

    /**
     * Slides a button in after a 50 ms offset, then shakes it 10 px, played twice at 50 ms each.
     * Only the call with addListener set, made for the last button, unlocks answering: it attaches
     * click listeners, stamps optionsDisplayTime, starts the countdown, schedules the bot answer
     * and applies pending powers, so taps and timing begin only after the slide.
     */
    private void translateAnimation(final View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int duration, final boolean addListener){

        TranslateAnimation translateAnim = new TranslateAnimation(fromXDelta,toXDelta,fromYDelta,toYDelta);
        // Keeps the button at its end position once the slide stops, until the shake takes over.
        translateAnim.setFillAfter(true);
        translateAnim.setDuration(duration);
        translateAnim.setStartOffset(50);
        view.startAnimation(translateAnim);

        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation anim = new TranslateAnimation(
                        0,  10,
                        0,  0);

                anim.setRepeatCount(1);
                anim.setDuration(50);
                view.startAnimation(anim);
                if(addListener) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            optionA.setOnClickListener(clickListener);
                            optionB.setOnClickListener(clickListener);
                            optionC.setOnClickListener(clickListener);
                            optionD.setOnClickListener(clickListener);
                            optionsDisplayTime = System.currentTimeMillis();
                            quizPlayHandler.postMessage(DISPLAY_QUIZ_PROGRESS,0);
                            initiateBotAnswerIfOpponentIsBot();
                            usePowerIfRequired();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void resetUserImages(){
        leaderBoardHandlerClass.resetImages();
    }

    /**
     * Receives connection, room membership and game events from the client and hands them to the
     * activity.
     */
    private GameListener gameListener = new GameListener() {

        // A lost connection logs a connection_issue analytics event whose reason depends on
        // whether the device still has internet, then abandons the match on the main thread.
        @Override
        public void connected(boolean isConnected) {
            if(!isConnected) {
                if (CommonUtil.isInternetConnectionAvailable(getApplicationContext())) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("source", "gameplay");
                    map.put("reason", "smartfox_suspect");
                    FirebaseUtil.cleverTapPushEventswithProperties(
                            getApplicationContext(),
                            "connection_issue", map);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("source", "gameplay");
                    map.put("reason", "internet_disconnected");
                    FirebaseUtil.cleverTapPushEventswithProperties(
                            getApplicationContext(),
                            "connection_issue", map);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("max","Connection lost culprit");
                        abandonGame();
                    }
                });
            }
        }

        // A user leaving the room and a player leaving play both end in updateLeftUser, which
        // ignores anyone not in the player list.
        @Override
        public void userUpdate(boolean isAdded,final Room room,final User user) {

            if(!isAdded) {
                //User left room
                updateLeftUser(user);
            }

        }


        @Override
        public void playerStateChanged(User user, boolean isAdded) {
            super.playerStateChanged(user,isAdded);
            if(!isAdded) {
                // User left room
                updateLeftUser(user);
            }
        }

        // Game events go to handleGameEvent; the bot attack handler messages also call this method
        // to replay attacks as if the server had sent them.
        @Override
        public void dispatchGameEvent(String action, ISFSObject params) {
            handleGameEvent(action,params);
        }


    };

    /**
     * Dispatches on the action string; view work is posted to quizPlayHandler or runOnUiThread,
     * model updates run directly, and an unknown action has no effect.
     */
    private void handleGameEvent(String action, ISFSObject params){
        {

            // A new question removes the pending CLOSE_NO_INTERNET message, clears the power used
            // in the last question and shows the question 200 ms later.
            if(action.equals("nq")){

                if(quizPlayHandler.hasMessages(CLOSE_NO_INTERNET)){
                    quizPlayHandler.removeMessages(CLOSE_NO_INTERNET);
                }

                isWaitingForOpponentToAnswer = true;

                isPowerBall = false;
                powerUsed = "";
                Message msg = new Message();
                msg.what = DISPLAY_QUIZ;
                msg.obj = params;
                quizPlayHandler.postMessage(msg, 200L);
            }
            else if(action.equals("qa")){
                handleOpponentAction(params);
            }
            else if(action.equals("lb")){
                // A leaderboard event also removes the pending CLOSE_NO_INTERNET message;
                // displayLeaderBoard posts a new one for the next question.
                if(quizPlayHandler.hasMessages(CLOSE_NO_INTERNET)){
                    quizPlayHandler.removeMessages(CLOSE_NO_INTERNET);
                }

                {
                    displayLeaderBoard();
                }
            }
            else if(action.equals("co")){

                // If the player's answer to this question is not correct, the correct option is
                // highlighted after 200 ms and renderCorrectOption sends the scores; otherwise a
                // friends-match player sends the scores right here, so they go out once either
                // way. Opponents' picks are drawn after 250 ms in both cases.
                int qno = params.getInt("qn");

                if (!gamePlayLogic.isMyAnswerCorrect(myJid, qno)){
                    String correctOption =gamePlayLogic.getCorrectOption(qno);
                    SFSObject sfsObject = new SFSObject();
                    sfsObject.putUtfString("correct",correctOption);

                    Message msg = new Message();
                    msg.what = DISPLAY_CORRECT_OPTION;
                    msg.obj = sfsObject;
                    quizPlayHandler.postMessage(msg, SHORT_DELAY);
                } else if(TournamentHandler.isFriendsMatch(getApplicationContext()) && GameClient.getInstance().getMySelf().isPlayer()){
                    GameClient.getInstance().sendLeaderBoardData(gamePlayLogic.getScoreJson().toString());
                }

                quizPlayHandler.postMessage(DISPLAY_OPPONENT_SELECTED_OPTIONS,BOT_QUESTION_RENDER_TIME);

                // Bot matches get no server leaderboard or next-question events, so both are
                // scheduled here: the leaderboard after 1 s and the next question after 12 s.
                if (gamePlayLogic.isOpponentBot()) {

                    {
                        quizPlayHandler.postMessage(DISPLAY_LEADER_BOARD, BOT_LEADER_BOARD_DISPLAY_TIME);
                        quizPlayHandler.postMessage(DISPLAY_BOT_QUIZ, BOT_QUESTION_DISPLAY_TIME);

                    }

                }
            }
            else if(action.equals("plready")){

                // Brings the next bot question forward by replacing the pending 12 s message,
                // unless a question is already showing.
                if(!isQuestionDisplayed) {

                    quizPlayHandler.removeMessages(DISPLAY_BOT_QUIZ);
                    quizPlayHandler.postMessage(DISPLAY_BOT_QUIZ, 0);
                }
            }
            else if(action.equals("ac")){
                // at - attacker
                // ae - attack effect
                String attacker = params.getUtfString("at");
                String attackEffect = params.getUtfString("ae");
                int questionNumber = params.getInt("qn");
                // The attacker and effect are stored per question in the game logic before
                // RENDER_LEADERBOARD_ATTACK is queued.
                gamePlayLogic.setAttackers(questionNumber,attacker,attackEffect);
                Message msg = new Message();
                msg.what = RENDER_LEADERBOARD_ATTACK;
                msg.obj = params;
                quizPlayHandler.sendMessage(msg);
            }
            else if(action.equals("cas")){
                // as - attack success
                boolean isAttackSuccess = params.getBool("as");
                String attackEffect = params.getUtfString("ae");
                gamePlayLogic.setAttackSuccess(isAttackSuccess);
            }
            else if (action.equals("sp")){
                // Both end actions close the match; handleFinalResult runs only when the local
                // user is a player, so a spectator just leaves.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GameClient.getInstance().isPlayer())
                            leaderBoardHandlerClass.handleFinalResult(false);
                        leavingActivity();
                        finish();
                    }
                });
            }
            else if (action.equals("wn")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                Log.d("max","This is culprit");
                        if (GameClient.getInstance().isPlayer())
                            leaderBoardHandlerClass.handleFinalResult(true);
                        leavingActivity();
                        finish();
                    }
                });

            }
            else if (action.equals("bot_attack")){
                // Bot attacks are replayed through the handler: "bot_attack" becomes an "ac" event
                // after 2 s, and "bas" becomes "cas" then "ac" after 0.5 s.
                Message msg = new Message();
                msg.what = DISPLAY_BOT_ATTACK;
                msg.obj = params;
                quizPlayHandler.postMessage(msg,BOT_ATTACK_DELAY_TIME);
            }
            else if (action.equals("bas")){
                Message msg = new Message();
                msg.what = DISPLAY_BOT_ATTACK_SUCCESS;
                msg.obj = params;
                quizPlayHandler.postMessage(msg,BOT_ATTACK_SUCCESS_DELAY_TIME);
            }
        }
    }


    /**
     * Built during activity construction on the main thread, so every message it handles runs on
     * the UI thread.
     */
    private GameHandler quizPlayHandler = new GameHandler();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleClickEvents(view);
        }
    };

    /**
     * Handler that records the code of its last post and can be switched off; after clear() runs,
     * a message still delivered is ignored, so nothing reacts once the player has left.
     */
    class GameHandler extends Handler{
        private int lastMessage_What = -1;
        private boolean isHandlerEnabled = true;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any handled message hides a showing snackbar except the no-internet timeout itself.
            if((snackbar != null && snackbar.isShown()) && msg.what != CLOSE_NO_INTERNET){
                snackbar.dismiss();
            }

            if(isHandlerEnabled){
                handleHandlerMessageEvents(msg);
            }


        }

        private boolean postMessage(Message msg, long delay){
            boolean value = sendMessageDelayed(msg, delay);
            lastMessage_What = msg.what;
            return value;
        }

        private boolean postMessage(int msgWhat, long delay){
            boolean value = sendEmptyMessageDelayed(msgWhat, delay);
            lastMessage_What = msgWhat;
            return value;
        }

        private void clear(){
            isHandlerEnabled = false;
        }
    }






    /**
     * On a 200 response, marks the consume call as done and stores the returned "lives" balance
     * when the field is present; parse errors are printed and ignored.
     */
    private GamePlayHandler.GameContentListener gameContentListener = new GamePlayHandler.GameContentListener() {
        @Override
        public void handleContent(String url, Object result, int statusCode) {
            //update consume call success status
            if (statusCode == 200) {
                isPowerConsumedCallSuccess = true;
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if(!jsonObject.isNull("lives")) {
                        int lives = jsonObject.getInt("lives");
                        VirtualCurrencyHandler.setLivesBalance(getApplicationContext(),lives);
                    }
                    jsonObject.isNull("user");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };





    /**
     * Stops the countdown and score animations, then fills the bottom container with the scores of
     * the question just played. Cancelling the countdown runs its end listener, so a player who
     * has not answered yet submits "no_answer" at this point. Score arrays are keyed by
     * currentQuestionNumber - 1: after question 3 the array under "2" is shown.
     */
    private void displayLeaderBoard(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quizProgressAnim != null && quizProgressAnim.isRunning()) {
                    quizProgressAnim.cancel();
                }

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
                    JSONObject leaderBoardData =null;
                    // spectators of a friends match read the scores from the room variable
                    if(TournamentHandler.isRandomMatch(getApplicationContext()) || GameClient.getInstance().getMySelf().isPlayer()) {
                        leaderBoardData = gamePlayLogic.getScoreJson();
                    } else {
                        leaderBoardData = new JSONObject(GameClient.getInstance().getLastJoinedRoom().getVariable("ld").getStringValue());
                    }
                    JSONArray dataArray = leaderBoardData.getJSONArray(String.valueOf(currentQuestionNumber - 1));
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject temp = dataArray.getJSONObject(i);
                        scoreList.add(temp);
                    }
                    Log.i("dataarray", scoreList.toString());

                    // Cleared here so the next bot question can be scheduled.
                    isQuestionDisplayed = false;

                    FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(GameActivity.this).inflate(R.layout.leaderboard_instruction,null,false);
                    bottomContainer.removeAllViews();
                    bottomContainer.addView(frameLayout);
                    FrameLayout topLayout = (FrameLayout) frameLayout.findViewById(R.id.top_layout);
                    topLayout.setVisibility(View.VISIBLE);

                    // On the last question there is no next category, so "GENERAL" is shown; with
                    // 5 questions and the counter at 5, gameFinished is true.
                    boolean gameFinished = gamePlayLogic.getQuizCount() == currentQuestionNumber;
                    String nextQuestionCategory = !gameFinished?gamePlayLogic.getQuestionCategory(currentQuestionNumber):"GENERAL";
                    leaderBoardHandlerClass.renderLeaderBoard(scoreList,frameLayout, gameFinished,nextQuestionCategory);



                    TextView remainingQuestionText = frameLayout.findViewById(R.id.remaining_questions);
                    remainingQuestionText.setText(gamePlayLogic.getRemainingQuestion());

                } catch (Exception e) {
                    // A parse or view error is printed and the leaderboard is skipped, but the
                    // no-internet message below is still posted.
                    e.printStackTrace();
                }
            }
        });


        if (!isOpponentBot) {

            // abandon the game if the next question does not arrive in time
                quizPlayHandler.postMessage(CLOSE_NO_INTERNET, NO_INTERNET_DELAY_LEADERBOARD);

        }
    }

    /**
     * The payload sits under "a" with "qn", "u", "ao" and "d". For the power question number, "ao"
     * picks which effect to show and an unrecognised value does nothing.
     */
    private void handleOpponentAction(ISFSObject params){

        ISFSObject eventParams = params.getSFSObject("a");
        final int questionNumber = eventParams.getInt("qn");
        final String userName = eventParams.getUtfString("u");


        if(questionNumber == 500){  // question number 500 is reserved for power up
            String power = eventParams.getUtfString("ao");
            if(power.equals("one_by_one")){
                renderYorkerPower();
            }else if(power.equals("upside_down")){
                renderReversePower();
            }else if(power.equals("blink_all")){
                renderBouncerPower();
            }else if(power.equals("two_at_a_time")) {
                renderTrippyPower();
            }else if(power.equals("slider")) {
               renderSliderPower();
            }else if(power.equals("blink_1_by_1")) {
                renderDipperPower();
            }
        }else {

            // For a real answer the score is recorded in the game logic, the user's scoreboard
            // circle is coloured on the main thread, and the right or wrong sound plays.
            isWaitingForOpponentToAnswer = false;

            final String selectedOption = eventParams.getUtfString("ao");
            int delta = eventParams.getInt("d");
            int score = gamePlayLogic.submitAnswer(questionNumber,userName,selectedOption,delta);

            boolean isAnswerCorrect = GamePlayHandler.getInstance().getGamePlayLogic().decideIfAnsweredCorrectly(currentQuestionNumber, selectedOption);
            stopRunIndicator = true;
            isOpponentCorrect = isAnswerCorrect;
            // A reported delta longer than the time since options appeared on this device forces
            // isOpponentCorrect false; for example "d" = 4000 when only 2500 ms have passed here.
            if (delta > (System.currentTimeMillis() - optionsDisplayTime)) {
                isOpponentCorrect = false;

            }

            final boolean tempIsAnswerCorrect = isAnswerCorrect;
            final int finalScore = score;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderOpponentCircle(userName,tempIsAnswerCorrect,finalScore);
                }
            });


            if (isAnswerCorrect) {
                GameSound.getInstance().play("correct_option", false);

            } else {
                GameSound.getInstance().play("wrong_option", false);
            }

        }


    }

    /**
     * Finds the scoreboard item tagged with the user name; if it is not attached, nothing is
     * drawn. A positive score gets a plus sign, so 20 shows "+20" while 0 and -5 show as they are.
     * The border and the adapter both get the right or wrong colour.
     */
    private void renderOpponentCircle(String userName, boolean isCorrect, int score){

        int correctColor = getResources().getColor(R.color.correct_option);

        int color= correctColor;

        if(isCorrect){
            color = getResources().getColor(R.color.correct_option);
        }else{
            color = getResources().getColor(R.color.wrong_option);
        }

        View view = recyclerView.findViewWithTag(userName);
        if(view != null) {
            FrameLayout layout = view.findViewById(R.id.score_layout);
            TextView scoreText = view.findViewById(R.id.score);
            layout.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            if (score>0)
                scoreText.setText("+"+score);
            else scoreText.setText(String.valueOf(score));

            CircleImageView profileImage = view.findViewById(R.id.score_player_image);
            profileImage.setBorderColor(color);

            leaderBoardHandlerClass.renderOpponentCircle(userName,color);

        }

    }

    /**
     * Image and text layouts use separate ids ending in _i and _t; both map to the same handler,
     * and the first power slot is index 0, the second index 1.
     */
    private void handleClickEvents(View view){
        switch (view.getId()){


            case R.id.option_a_i:
            case R.id.option_b_i:
            case R.id.option_c_i:
            case R.id.option_d_i:
            case R.id.option_a_t:
            case R.id.option_b_t:
            case R.id.option_c_t:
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
     * Main-thread dispatcher for every queued step of a question.
     */
    private void handleHandlerMessageEvents(Message msg){
        switch (msg.what){


            // The question number is taken from the message before the question loads, so later
            // steps and answer checks all use it.
            case DISPLAY_QUIZ:
                ISFSObject sfsObject =(ISFSObject) msg.obj;
                currentQuestionNumber = sfsObject.getInt("qn");
                gamePlayLogic.retryNextQuestionImage(this,currentQuestionNumber);
                currentQuestionModel = gamePlayLogic.getQuestion(currentQuestionNumber);

                String questionType = currentQuestionModel.getQuestionType();
                renderQuestion(false,currentQuestionModel.getQuestion(),questionType);

                break;
            case DISPLAY_OPTIONS:

                renderOptions(currentQuestionModel.getOptions());
                break;
            case DISPLAY_CORRECT_OPTION:
                renderCorrectOption((ISFSObject)msg.obj);
                break;
            case DISPLAY_QUIZ_PROGRESS:
                startQuizTimer();
                break;
            case DISPLAY_LEADER_BOARD:
                displayLeaderBoard();

                break;
            case DISPLAY_BOT_QUIZ:
                displayBotQuestion(0);
                break;
            case DISPLAY_OPPONENT_SELECTED_OPTIONS:
                renderOpponentSelectedOption();
                break;
            case DISPLAY_BOT_ANSWER:
                handleBotAnswered();
                break;
            //trigger bot attack
            case DISPLAY_BOT_ATTACK:{
                // Bot attacks reuse the "ac" and "cas" paths of handleGameEvent as if the server
                // had sent them.
                ISFSObject params = (ISFSObject) msg.obj;
                gameListener.dispatchGameEvent("ac",params);
                break;
            }
            case DISPLAY_BOT_ATTACK_SUCCESS:{
                ISFSObject params = (ISFSObject) msg.obj;
                gameListener.dispatchGameEvent("cas",params);
                gameListener.dispatchGameEvent("ac",params);
                break;
            }
            // The next server event did not come in time.
            case CLOSE_NO_INTERNET:
                abandonGame();
                break;
            case RENDER_LEADERBOARD_ATTACK:{
                ISFSObject params = (ISFSObject) msg.obj;
                String attacker =  params.getUtfString("at");
                String attackEffect =  params.getUtfString("ae");
                break;
            }
        }
    }

    /**
     * Removes the listener first so no further events arrive, tears down, opens the result screen
     * with the flags false and true, then finishes.
     */
    private void abandonGame(){
        GameClient.getInstance().removeGameListener();
        leavingActivity();
        GameResultActivity.startGameResultActivity(this,false,true);
        finish();
    }



    /**
     * Counts the bar down from 500 to 0 linearly over GameConstant.ANSWER_TIME, passing the
     * elapsed play time in ms to setProgressColor each frame. When it ends or is cancelled, and
     * the player is still in the match, has not answered and is not a spectator, it locks the
     * options and both records and sends "no_answer" with a delta of 1000.
     */
    private void startQuizTimer() {
        quizProgressAnim = ValueAnimator.ofInt(QUESTION_PROGRESS_MAX, 0);
        quizProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();

                quizProgressbar.setProgress(val);
                setProgressColor(quizProgressbar, (int) animation.getCurrentPlayTime());

            }
        });
        quizProgressAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!gameLeft && !isSubmittedMyAnswer&&!isSpectator) {
                    // time is up without an answer
                    disableAnswering();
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
     * Answering is locked first so a second tap cannot submit again. The delta is the tap time
     * minus the moment options became clickable: options at 10000 ms and a tap at 12300 ms give
     * 2300. The answer is sent, scored locally, drawn on the player's own circle and button, and a
     * correct answer also plays a score animation.
     */
    private void handleOptionClick(View view){
        if(!isSpectator) {
            disableAnswering();
            answerSubmitTime = System.currentTimeMillis();
            int delta = calculateDelta();
            String selectedOption = view.getTag().toString();
            // The tag is the option key set in renderOptions, compared with the question's correct
            // key.
            boolean isCorrect = selectedOption.equals(currentQuestionModel.getCorrectOption());


            //send answer
            GameClient.getInstance().sendAnswerToOpponent(currentQuestionNumber, selectedOption, delta);

            //Add answer to local dp
            int score = gamePlayLogic.submitAnswer(currentQuestionNumber, myJid, selectedOption, delta);

            renderOpponentCircle(myJid, isCorrect, score);

            renderSelfAnswer((Button) view, isCorrect, currentQuestionModel.getQuestionType());
            if (isCorrect) {
                GameSound.getInstance().play("correct_option", false);
                scoreLottieAnimation(delta);

            } else {
                GameSound.getInstance().play("wrong_option", false);

            }

        }
        else{
            Toast.makeText(getApplicationContext(), R.string.spectate_option_click_msg,Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Binds the four score animations; views 1 to 4 load Score1, Score2, Score4 and Score6, and
     * scoreLottieAnimation picks one by answer speed.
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
     * Picks an animation by the time-rule band of the delta: up to rule 0 plays view 4, up to rule
     * 1 view 3, up to rule 2 view 2, and anything else, including a delta of 0 or above rule 2,
     * view 1. With rules 3000, 6000 and 9000 a delta of 4500 plays view 3. The question text and
     * image are hidden so the animation takes their place.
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


        }
        else {
            questionText.setVisibility(View.INVISIBLE);
            questionImage.setVisibility(View.INVISIBLE);
            lottieAnimationView1.setVisibility(View.VISIBLE);
            lottieAnimationView1.loop(false);
            lottieAnimationView1.playAnimation();


        }

    }




    /**
     * Fades the view from full to zero alpha and back every 500 ms; a count of -1 repeats forever.
     * The view is kept in animVIew so disableAnswering can stop and hide it.
     */
    private void startGlowing(ImageView animVIew,int repeateCount) {
        animVIew.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);

        anim.setRepeatCount(repeateCount);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);

        this.animVIew = animVIew;
        animVIew.startAnimation(anim);
    }



    /**
     * Maps an option key back to the button showing it after the shuffle; returns null when no
     * button carries that tag.
     */
    private Button getOptionButton(String option) {

        Button button = null;
        if (option.equals(optionA.getTag())) {
            button = optionA;
        } else if (option.equals(optionB.getTag())) {
            button = optionB;
        } else if (option.equals(optionC.getTag())) {
            button = optionC;
        } else if (option.equals(optionD.getTag())) {
            button = optionD;

        }


        return button;
    }

    /**
     * Plays the bot's precomputed answer for the current question when its timer fires, in the
     * same way handleOpponentAction treats a real opponent: checks it, records the score under the
     * bot's id and colours its circle.
     */
    private void handleBotAnswered() {
        // play right wrong sound
        AnswerModel botAnswerModel = gamePlayLogic.getBotAnswerModel(currentQuestionNumber);
        String selectedOption = botAnswerModel.getSelectedOption();
        boolean isAnswerCorrect = GamePlayHandler.getInstance().getGamePlayLogic().decideIfAnsweredCorrectly(currentQuestionNumber, selectedOption);
        stopRunIndicator = true;
        isOpponentCorrect = isAnswerCorrect;
        if (botAnswerModel.getDelta() > (System.currentTimeMillis() - optionsDisplayTime)) {
            isOpponentCorrect = false;

        }
        if (isAnswerCorrect) {
            GameSound.getInstance().play("correct_option", false);
        } else {
            GameSound.getInstance().play("wrong_option", false);
        }


        int score = gamePlayLogic.submitAnswer(currentQuestionNumber, gamePlayLogic.getBotJid(), botAnswerModel.getSelectedOption(), botAnswerModel.getDelta());
        renderOpponentCircle(gamePlayLogic.getBotJid(), isAnswerCorrect, score);

    }

    /**
     * The bot answers its own delta after the options became clickable, so a bot delta of 3000
     * lands 3 s into the countdown.
     */
    private void renderBotAnswer() {
        AnswerModel botAnswerModel = gamePlayLogic.getBotAnswerModel(currentQuestionNumber);
        quizPlayHandler.postMessage(DISPLAY_BOT_ANSWER, botAnswerModel.getDelta());

    }

    /**
     * Inflates a fresh question layout each time, so buttons, power slots and their clickable
     * state start new, and the old glow view is dropped with the old layout. Options appear after
     * GameConstant.DISPLAY_OPTION_INTERVAL, and server matches also post the 30 s no-internet
     * message.
     */
    private void renderQuestion(boolean isNewQuiz,String question,String quizType){


        topContainer.setVisibility(View.VISIBLE);
        // Answers from the last question are cleared before this question's answers arrive.
        gamePlayLogic.clearAnswerMap();
        animVIew = null;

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
        if(quizType.equalsIgnoreCase(QUIZ_TYPE_TEXT)){
            renderTextQuestion();
        }else{
            renderImageQuestion();
        }


        if(isSpectator){
            ImageView specPlaying = (ImageView) findViewById(R.id.spec_play);
            specPlaying.setVisibility(View.VISIBLE);
        }

        GameSound.getInstance().play("question_sound", false);

        quizPlayHandler.postMessage(DISPLAY_OPTIONS, GameConstant.DISPLAY_OPTION_INTERVAL);
        // Per-question flags reset here so the timer sound and the opponent checks start fresh.
        isTimerPlayed = false;
        stopRunIndicator = false;
        isOpponentCorrect = false;



        if(!isOpponentBot) {
            quizPlayHandler.postMessage(CLOSE_NO_INTERNET, NO_INTERNET_DELAY_QUESTION);

        }


    }

    /**
     * Puts the text a fifth of the space below the scoreboard down and the score animation a
     * twentieth below the scoreboard. A 1920 px screen with a 320 px scoreboard gives a 320 px
     * text margin and a 320 + 80 = 400 px animation margin. The _t buttons and power slots become
     * the current ones and the power slots get the click listener.
     */
    private void renderTextQuestion(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionText.getLayoutParams();
        params.topMargin = ((screenHeight - topContainer.getHeight())/5);


        FrameLayout.LayoutParams iParams = (FrameLayout.LayoutParams) lottieFrame.getLayoutParams();
        iParams.topMargin = topContainer.getHeight()+((screenHeight - topContainer.getHeight())/20);


        questionLayout = (LinearLayout) quizLayout.findViewById(R.id.layout_type_text);
        questionLayout.setVisibility(View.VISIBLE);
        questionImage.setVisibility(View.GONE);

        powerLayout = (LinearLayout) quizLayout.findViewById(R.id.power_up_t);
        optionLayout = (PowerLayout)quizLayout.findViewById(R.id.option_layout_t);

        optionA = (Button) quizLayout.findViewById(R.id.option_a_t);
        optionB = (Button) quizLayout.findViewById(R.id.option_b_t);
        optionC = (Button) quizLayout.findViewById(R.id.option_c_t);
        optionD = (Button) quizLayout.findViewById(R.id.option_d_t);

        optionLayout.setOptionButtons(optionA,optionB,optionC,optionD);


        power1 = (LinearLayout)  quizLayout.findViewById(R.id.power1_t);
        power1.setOnClickListener(clickListener);
        power2 = (LinearLayout)  quizLayout.findViewById(R.id.power2_t);
        power2.setOnClickListener(clickListener);
    }

    /**
     * The image layout puts the score animation a fifth below the scoreboard, 320 + 320 = 640 px
     * in the same example, and makes the _i buttons and power slots current.
     */
    private void renderImageQuestion(){
        questionLayout = (LinearLayout) quizLayout.findViewById(R.id.layout_type_image);
        questionLayout.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams iParams = (FrameLayout.LayoutParams) lottieFrame.getLayoutParams();
        iParams.topMargin = topContainer.getHeight()+((screenHeight - topContainer.getHeight())/5);



        powerLayout = (LinearLayout) quizLayout.findViewById(R.id.power_up_i);

        optionLayout = (PowerLayout)quizLayout.findViewById(R.id.option_layout_i);

        questionImage.setVisibility(View.VISIBLE);

        // A cached image is shown at once; otherwise Glide loads it and logs a
        // quiz_image_not_found analytics event on failure. Both listener methods return false so
        // Glide still updates the view itself.
        Bitmap image = gamePlayLogic.getImagesFromCache(currentQuestionModel.getImageUrl());
        if(image!= null){
            questionImage.setImageBitmap(image);
            CommonUtil.log("maxcache","IMAGE LOADED FROM CACHE IN GAME PLAY");
        }else{
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(Uri.parse(currentQuestionModel.getImageUrl())).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("status","failure_confirmed");
                    map.put("url",currentQuestionModel.getImageUrl());
                    FirebaseUtil.cleverTapPushEventswithProperties(
                            getApplicationContext(),
                            "quiz_image_not_found", map);
                    CommonUtil.log("maxcache","IMAGE FAILED IN GAME PLAY");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    CommonUtil.log("maxcache","IMAGE LOADED FROM GLIDE IN GAME PLAY");
                    return false;
                }
            }).dontAnimate();
            requestBuilder.into(questionImage);
        }


        optionA = (Button) quizLayout.findViewById(R.id.option_a_i);
        optionB = (Button) quizLayout.findViewById(R.id.option_b_i);
        optionC = (Button) quizLayout.findViewById(R.id.option_c_i);
        optionD = (Button) quizLayout.findViewById(R.id.option_d_i);

        optionLayout.setOptionButtons(optionA,optionB,optionC,optionD);

        power1 = (LinearLayout)  quizLayout.findViewById(R.id.power1_i);
        power1.setOnClickListener(clickListener);
        power2 = (LinearLayout)  quizLayout.findViewById(R.id.power2_i);
        power2.setOnClickListener(clickListener);
    }


    /**
     * Resets the submitted flag, fades the container in over 50 ms, shuffles the option keys and
     * assigns texts and tags in that order, so a key's position changes between questions. A
     * missing key stops the assignment at that button. A and C slide in from the right, B and D
     * from the left, and only D's slide unlocks answering.
     */
    private void renderOptions(JSONObject object){
        isSubmittedMyAnswer = false;
        optionLayout.setVisibility(View.VISIBLE);
        optionLayout.setAlpha(0);
        optionLayout.animate().alpha(1).setDuration(50).start();

        List<String> optArr = Arrays.asList(getResources().getStringArray(R.array.options));

        Collections.shuffle(optArr);

        try {
            optionA.setText(object.getString(optArr.get(0)));
            optionB.setText(object.getString(optArr.get(1)));
            optionC.setText(object.getString(optArr.get(2)));
            optionD.setText(object.getString(optArr.get(3)));

            optionA.setTag(optArr.get(0));
            optionB.setTag(optArr.get(1));
            optionC.setTag(optArr.get(2));
            optionD.setTag(optArr.get(3));


        } catch (Exception e) {
            e.printStackTrace();
        }



        translateAnimation(optionA,screenWidth(),0,0,0,600,false);
        translateAnimation(optionB,-screenWidth(),0,0,0,600,false);
        translateAnimation(optionC,screenWidth(),0,0,0,600,false);
        translateAnimation(optionD,-screenWidth(),0,0,0,600,true);

    }

    /**
     * Applies pending power effects once the options are clickable; the option layout decides
     * whether each one is needed.
     */
    private void usePowerIfRequired(){

        optionLayout.shouldUseYorkerPower();
        optionLayout.shouldUseTrippyPower();
        optionLayout.shouldUseDipperPower();

    }


    private void initiateBotAnswerIfOpponentIsBot(){

        if(isOpponentBot) {
            renderBotAnswer();
        }
    }



    /**
     * Locks all four buttons and the powers, marks the answer as submitted, pauses the timer sound
     * if it began, and stops and hides a glowing power background.
     */
    private void disableAnswering(){
        if(isTimerPlayed){
            GameSound.getInstance().pause("timer_sound");
        }
        optionA.setClickable(false);
        optionB.setClickable(false);
        optionC.setClickable(false);
        optionD.setClickable(false);
        optionLayout.setEnabled(false);
        optionLayout.disablePower();
        isSubmittedMyAnswer = true;

        if (animVIew != null) {
            animVIew.clearAnimation();
            animVIew.setAlpha(0f);
        }

    }

    /**
     * In a friends match a player's scores are sent here for the case where the "co" branch did
     * not send them. The correct button is found by key and gets the correct background for the
     * question type.
     */
    private void renderCorrectOption(ISFSObject object){
        if(TournamentHandler.isFriendsMatch(getApplicationContext()) && GameClient.getInstance().getMySelf().isPlayer()){
            GameClient.getInstance().sendLeaderBoardData(gamePlayLogic.getScoreJson().toString());
        }

        String correctOption = object.getUtfString("correct");

        Button correctButton = getOptionButton(correctOption);


        if(currentQuestionModel.getQuestionType().equals(QUIZ_TYPE_TEXT)){
            correctButton.setBackgroundResource(R.drawable.ic_correct_option_t);
        }else{
            correctButton.setBackgroundResource(R.drawable.ic_correct_option_i);
        }

    }

    /**
     * For every other player whose pick is a known option key, an avatar is added to the second
     * child of the picked button's grandparent frame. The user's "ui" variable gives the image
     * URL, with a placeholder until it loads, and the border shows whether the pick is correct.
     */
    private void renderOpponentSelectedOption(){

        HashMap<String, AnswerModel> answerMap = gamePlayLogic.getAnswerMap();
        for(User user:gamePlayLogic.getPlayers()){
            AnswerModel answerModel = answerMap.get(user.getName());
            if(answerModel != null && !user.getName().equals(myJid)) {
                String selectedOption = answerModel.getSelectedOption();
                if(!TextUtils.isEmpty(selectedOption)&&optionArray.contains(selectedOption)){
                    FrameLayout answerLayout = (FrameLayout) ((FrameLayout) getOptionButton(selectedOption).getParent()).getParent();
                    FrameLayout childAt1 = (FrameLayout) answerLayout.getChildAt(1);

                    LinearLayout usrImgLayout  = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.opponent_answer_layout,null,false);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    int margin = (int) getResources().getDimension(R.dimen.opponent_answer_image_margin);
                    // place up to four opponent images around the chosen option
                    if(childAt1.getChildCount() == 0){
                        // The first avatar goes left, the second right, the third and fourth on
                        // the same sides inset by the margin; a fifth keeps the default layout
                        // params.
                        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    }else if(childAt1.getChildCount() == 1){
                        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    }else if(childAt1.getChildCount() == 2){
                        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        params.setMargins(margin,0,0,0);
                    }else if(childAt1.getChildCount() == 3){
                        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        params.setMargins(0,0,margin,0);
                    }
                    childAt1.addView(usrImgLayout,params);
                    CircleImageView usrImgView = (CircleImageView) usrImgLayout.findViewById(R.id.usr_img);



                    Glide.with(getApplicationContext()).asBitmap().load(Uri.parse(user.getVariable("ui").getStringValue())).placeholder(R.drawable.ic_user).into(usrImgView);
                    // Setting border color according to the selected answer.
                    boolean isAnswerCorrect = GamePlayHandler.getInstance().getGamePlayLogic().decideIfAnsweredCorrectly(currentQuestionNumber, selectedOption);
                    if(isAnswerCorrect) {
                        usrImgView.setBorderColor(getResources().getColor(R.color.correct_option));
                    }
                    else{
                        usrImgView.setBorderColor(getResources().getColor(R.color.wrong_option));

                    }
                }
            }
        }

    }

    /**
     * Colours the tapped button right or wrong in the text or image variant.
     */
    private void renderSelfAnswer(Button resultButton, boolean isAnswerCorrect,String questionType){

        if(isAnswerCorrect){
            if(questionType.equals(QUIZ_TYPE_TEXT)){
                resultButton.setBackgroundResource(R.drawable.ic_correct_option_t);
            }else{
                resultButton.setBackgroundResource(R.drawable.ic_correct_option_i);
            }

        }else{
            if(questionType.equals(QUIZ_TYPE_TEXT)){
                resultButton.setBackgroundResource(R.drawable.ic_wrong_option_t);
            }else{
                resultButton.setBackgroundResource(R.drawable.ic_wrong_option_i);
            }

        }

    }

    /**
     * Called each frame with the elapsed play time in ms.
     */
    private void setProgressColor(ProgressBar progress, int progressValue) {

        if(!isSubmittedMyAnswer) {
            if (progressValue > 0 && progressValue <= gamePlayLogic.getTimeRules().get(0)) {
                gamePlayLogic.getPointRules().get(0).intValue();

            } else if (progressValue > gamePlayLogic.getTimeRules().get(0) && progressValue <= gamePlayLogic.getTimeRules().get(1)) {
                gamePlayLogic.getPointRules().get(1).intValue();

            } else if (progressValue > gamePlayLogic.getTimeRules().get(1) && progressValue <= gamePlayLogic.getTimeRules().get(2)) {
                gamePlayLogic.getPointRules().get(2).intValue();
            }


        }

        // The combined condition holds only once play time passes time rule 2, while the sound has
        // not started and the player has not answered. Question 1 starts the looping timer sound,
        // later questions resume it, since disableAnswering only pauses it.
        if (progressValue > gamePlayLogic.getTimeRules().get(0) &&
                (progressValue <= gamePlayLogic.getTimeRules().get(0) || progressValue > gamePlayLogic.getTimeRules().get(2)) && !isTimerPlayed && !isSubmittedMyAnswer) {
            if(currentQuestionNumber==1) {
                GameSound.getInstance().play("timer_sound", true);
            }
            else {
                GameSound.getInstance().resume("timer_sound");
            }
            isTimerPlayed = true;

        }
    }




    /**
     * Elapsed ms between options becoming clickable and the tap, cast to int.
     */
    private int calculateDelta(){
        return (int)(answerSubmitTime - optionsDisplayTime);
    }


    /**
     * Only the first power tap in a question takes effect: its slot is locked and glows, its icon
     * switches to the disabled image, and the other slot is hidden.
     */
    private void handlePowerUpClick(int selectedPower){
        if(!isPowerBall){
            PowerBall power = powers.get(selectedPower);

            isPowerBall = true;
            powerMap.put(power.getPower(),true);

            // The two slots keep their image frame at different child indexes, 1 in the first and
            // 0 in the second.
            if(selectedPower==0){
                powerUsed = power.getPowerName();
                power1.setClickable(false);
                power2.setVisibility(View.GONE);
                FrameLayout view = (FrameLayout) power1.getChildAt(1);
                ImageView background = (ImageView) view.getChildAt(0);
                startGlowing(background,-1);
                ImageView iView = (ImageView) view.getChildAt(1);
                iView.setImageResource(power.getDisabledImage());
            }else if(selectedPower==1){
                powerUsed = power.getPowerName();
                power2.setClickable(false);
                power1.setVisibility(View.GONE);
                FrameLayout view = (FrameLayout) power2.getChildAt(0);
                ImageView background = (ImageView) view.getChildAt(0);
                startGlowing(background,-1);
                ImageView iView = (ImageView) view.getChildAt(1);
                iView.setImageResource(power.getDisabledImage());
            }

            // A "50-50" power acts locally using the correct key; any other power is sent to the
            // opponent.
            if(power.getPower().equals("50-50")){
                optionLayout.useFiftyFiftyPower(currentQuestionModel.getCorrectOption());
            }else{
                GameClient.getInstance().sendPowerToOpponent(power.getPower());
            }

        }
        // The power_balls analytics event is logged on every tap, with the power name used this
        // question.
        HashMap<String, Object> map = new HashMap<>();
        map.put("powers", powerUsed);
        FirebaseUtil.cleverTapPushEventswithProperties(
                getApplicationContext(),
                "power_balls", map);
    }

    /**
     * An incoming power is shown only while the player can still answer; view work runs on the
     * main thread because this is reached from handleGameEvent.
     */
    private void renderBouncerPower(){

        if(optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall bouncerPowerBall = PowerModel.getBouncerPowerBall();
                    displayPowerToBatsman(bouncerPowerBall);
                    optionLayout.useBouncerPower();
                }
            });

        }
    }

    /**
     * Same pattern as the other incoming powers: announce it in the second slot, then apply the
     * effect to the options.
     */
    private void renderReversePower(){

        if(optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall rSwingPowerBall = PowerModel.getRSwingPowerBall();
                    displayPowerToBatsman(rSwingPowerBall);
                    optionLayout.useReversePower();
                }
            });

        }
    }

    /**
     * Shown only while answering is still possible, on the main thread.
     */
    private void renderYorkerPower(){

        if(optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall yorkerPowerBall = PowerModel.getYorkerPowerBall();
                    displayPowerToBatsman(yorkerPowerBall);
                    optionLayout.useYorkerPower();
                }
            });

        }
    }

    /**
     * Shown only while answering is still possible, on the main thread.
     */
    private void renderTrippyPower(){

        if(optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall trippyPowerBall = PowerModel.getTrippyPowerBall();
                    displayPowerToBatsman(trippyPowerBall);
                    optionLayout.useTrippyPower();
                }
            });

        }
    }

    /**
     * Shown only while answering is still possible, on the main thread.
     */
    private void renderSliderPower(){

        if(optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall sliderPowerBall = PowerModel.getSliderPowerBall();
                    displayPowerToBatsman(sliderPowerBall);
                    optionLayout.useSliderPower();
                }
            });

        }
    }
    /**
     * Shown only while answering is still possible, on the main thread.
     */
    private void renderDipperPower(){

        if(optionLayout.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerBall dipperPowerBall = PowerModel.getDipperPowerBall();
                    displayPowerToBatsman(dipperPowerBall);
                    optionLayout.useDipperPower();
                }
            });

        }
    }



    /**
     * Reuses the second power slot to announce the opponent's power: its detail layout at child 1
     * gets the name and description, its frame at child 0 gets a glowing background and the
     * enabled icon, and the slot is made unclickable.
     */
    private void displayPowerToBatsman(PowerBall power){
        powerLayout.setVisibility(View.VISIBLE);

        power2.setVisibility(View.VISIBLE);

        LinearLayout detailLayout = (LinearLayout) power2.getChildAt(1);
        TextView powerName = (TextView) detailLayout.getChildAt(0);
        TextView powerDesc = (TextView) detailLayout.getChildAt(1);

        powerName.setText(power.getPowerName());
        powerDesc.setText(power.getPowerDesc());

        power2.setClickable(false);
        FrameLayout view = (FrameLayout) power2.getChildAt(0);
        ImageView background = (ImageView) view.getChildAt(0);
        startGlowing(background,-1);
        ImageView icon = (ImageView)view.getChildAt(1);

        icon.setImageResource(power.getEnabledImage());

    }


    /**
     * Flips the stored game sound preference, logs a mute analytics event and passes the new value
     * to updateSoundIcon.
     */
    private void soundIcon() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("called_from", "match_sound");
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "mute", map);
        boolean isEnabled = !UserUtil.isNotificationGameSoundEnabled();
        UserUtil.setNotificationGameSoundEnabled(getApplicationContext(),isEnabled);
        updateSoundIcon(isEnabled);
    }

    private void updateSoundIcon(boolean isEnabled) {
    }

    /**
     * Shared teardown before every finish: marks the game as left, stops the timer sound, ends
     * game play in the logic and drops the keep-screen-on flag.
     */
    private void leavingActivity(){
        gameLeft = true;
        quizPlayHandler.clear();
        // The handler is switched off before its queue is emptied, so a message posted after this
        // point is still ignored.
        quizPlayHandler.removeCallbacksAndMessages(null);

        GameSound.getInstance().stop("timer_sound");
        leaderBoardHandlerClass.onDestroy();

        if( gamePlayLogic != null){
            gamePlayLogic.endingGamePlay();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A random match against a person closes the game client; otherwise a friends match calls
        // requestForSpectator, and a random bot match does neither.
        if (!isOpponentBot && TournamentHandler.isRandomMatch(getApplicationContext())) {
            GameClient.getInstance().onDestroy();
        }else if(TournamentHandler.isFriendsMatch(getApplicationContext())){
            GameClient.getInstance().requestForSpectator();
        }
    }




}
