/*
 * Runs a scripted three-question demo match before a real one. Demo questions from
 * DemoQuestionsData are shown, and the player's correct tap sets off canned opponent results,
 * showcase overlays, score flips and point count-ups. The end screen offers a real one-on-one
 * match. Nearly all control passes through delayed messages on a main-looper Handler, where each
 * step posts the next, so the delays in those posts set the pacing. Shared state is
 * questionNumber, which indexes questions and advances only from the leaderboard's next button,
 * plus view fields that are reassigned each time a question layout is inflated.
 */
package co.garrivio.onboarding;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garrivio.DemoQuestionsData;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.GearUpActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.PowerLayout;
import co.garrivio.game.model.QuestionModel;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.github.florent37.tutoshowcase.TutoShowcase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingTournamentActivity extends CustomAppCompatActivity {
    private TextView attackText, firstPoints, secondPoints, thirdPoints, firstScore, secondScore, thirdScore, youGotText, questionText;
    private LinearLayout textQuestionLayout, imageQuestionLayout, topContainer, scoreBoardContainer;
    private CircleImageView firstPlayerProfile;
    private CircleImageView secondPlayerProfile, thirdPlayerProfile, dialogPlayerImage;
    private Button optionA;
    private Button optionB;
    private Button optionC;
    private Button optionD;
    private ImageView questionImage, dialogProfileGlow;
    private FrameLayout bottomContainer, mainLayout, progressFrame, leaderboardLayout, postMatchLayout, firstScoreLayout, secondScoreLayout, thirdScoreLayout, lottieFrame, startInningLayout, bounsCardLayout;
    private RelativeLayout questionLayout;
    private LinearLayout powerLayout;
    private TextView nextQuestion;
    private PowerLayout optionLayout;
    private ProgressBar progressBar;
    private LottieAnimationView lottieAnimationView1, lottieAnimationView2;
    private TutoShowcase tutoShowcase;

    /**
     * Demo questions are loaded once in renderStartInningLayout. questionNumber is the index of
     * the question on screen, and handleOptionClick reads it to pick a scripted branch; only 0, 1
     * and 2 have one.
     */
    ArrayList<QuestionModel> questions = new ArrayList<>();
    int questionNumber = 0;
    private boolean isSubmittedMyAnswer = false;
    private Dialog alertDialog = null;
    private static final int QUESTION_PROGRESS_MAX = 500;
    private static final int WINNER_PROGRESS_MAX = 201;
    /**
     * Message codes for handler. Each must be distinct because handleMessage switches on msg.what.
     * Most cases post the next code with a delay, which chains the demo's steps together.
     */
    private static final int DISPLAY_QUESTION_1 = 101;
    private static final int DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_1 = 102;
    private static final int DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_2 = 103;
    private static final int DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_3 = 114;
    private static final int DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_2 = 104;
    private static final int DISPLAY_OPPONENT_ANSWER_1_1 = 105;
    private static final int DISPLAY_OPPONENT_ANSWER_1_2 = 106;
    private static final int DISPLAY_OPPONENT_ANSWER_2_1 = 107;
    private static final int DISPLAY_OPPONENT_ANSWER_2_2 = 108;
    private static final int DISPLAY_OPPONENT_ANSWER_3_1 = 109;
    private static final int DISPLAY_OPPONENT_ANSWER_3_2 = 110;
    private static final int DISPLAY_LEADERBOARD_FOR_QUESTION_1 = 111;
    private static final int DISPLAY_LEADERBOARD_FOR_QUESTION_2 = 112;
    private static final int DISPLAY_LEADERBOARD_FOR_QUESTION_3 = 113;
    private static final int DISPLAY_LEADERBOARD_WINNER_AND_CROWN = 130;
    private static final int HIDE_TUTO_ANSWER_1_2 = 132;
    private static final int POINT_ANIMATION_1 = 141;
    private static final int POINT_ANIMATION_2 = 142;
    private static final int POINT_ANIMATION_3 = 143;
    private int progressCount = 0;
    /**
     * Guards the showcase proceed tap so that a second tap cannot post the follow-up message
     * twice. displayTuto resets it for each new overlay.
     */
    private boolean isTutoClicked = false;
    /**
     * Bound to the main looper, so every scripted step, including its view changes, runs on the UI
     * thread, and a step fires only after the previous step's delay has passed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The first question appears 1500 ms after renderStartInningLayout posts this. The
                // demo list is already filled by then, because the load follows the post in the
                // same synchronous call.
                case DISPLAY_QUESTION_1:
                    renderQuestionLayout();
                    break;
                case DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_1:
                    displayTuto(0, "SUPERB SPEED!\n YOU SCORED 6 POINTS", R.id.lottieAnimationView1, "");
                    break;
                case DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_2:
                    displayTuto(1, "RAVI ALSO ANSWERED CORRECT", R.id.second_player_profile, "top");
                    break;
                case DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_3:
                    displayTuto(2, "AMIT'S ANSWER IS WRONG", R.id.third_player_profile, "right");
                    break;
                case DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_2:
                    displayTuto(3, "A BIT SLOW!\n YOU SCORED 4 POINTS", R.id.lottieAnimationView2, "");
                    break;
                // Question 1 script: after the player's overlay is tapped, the second opponent
                // turns green. A non-tappable overlay on that profile follows 500 ms later, and
                // HIDE_TUTO_ANSWER_1_2 closes it.
                case DISPLAY_OPPONENT_ANSWER_1_1:
                    secondPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.green));
                    GameSound.getInstance().play("correct_option", false);
                    handler.sendEmptyMessageDelayed(DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_2, 500);
                    break;
                // The third opponent turns red. The last question 1 overlay follows 500 ms later,
                // and tapping it leads to the first leaderboard.
                case DISPLAY_OPPONENT_ANSWER_1_2:
                    thirdPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.brick_red));
                    GameSound.getInstance().play("wrong_option", false);
                    handler.sendEmptyMessageDelayed(DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_3, 500);
                    break;
                // The tuto is closed from here for step 1 because its proceed control is hidden.
                // The script then continues with the third opponent 500 ms later.
                case HIDE_TUTO_ANSWER_1_2:
                    tutoShowcase.dismiss();
                    handler.sendEmptyMessageDelayed(DISPLAY_OPPONENT_ANSWER_1_2, 500);
                    break;

                // Question 2 script: both opponents turn red 1000 ms apart, and the leaderboard
                // follows 300 ms after the second. There is no overlay to tap.
                case DISPLAY_OPPONENT_ANSWER_2_1:
                    secondPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.brick_red));
                    GameSound.getInstance().play("wrong_option", false);
                    handler.sendEmptyMessageDelayed(DISPLAY_OPPONENT_ANSWER_2_2, 1000);
                    break;
                case DISPLAY_OPPONENT_ANSWER_2_2:
                    thirdPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.brick_red));
                    GameSound.getInstance().play("wrong_option", false);
                    handler.sendEmptyMessageDelayed(DISPLAY_LEADERBOARD_FOR_QUESTION_2, 300);
                    break;
                // Question 3 script: both opponents turn green 1000 ms apart, and the final
                // leaderboard follows another 1000 ms later.
                case DISPLAY_OPPONENT_ANSWER_3_1:
                    secondPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.green));
                    GameSound.getInstance().play("correct_option", false);
                    handler.sendEmptyMessageDelayed(DISPLAY_OPPONENT_ANSWER_3_2, 1000);
                    break;
                case DISPLAY_OPPONENT_ANSWER_3_2:
                    thirdPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.green));
                    GameSound.getInstance().play("correct_option", false);
                    handler.sendEmptyMessageDelayed(DISPLAY_LEADERBOARD_FOR_QUESTION_3, 1000);
                    break;
                case DISPLAY_LEADERBOARD_FOR_QUESTION_1:
                    displayLeaderboard(1);
                    break;
                case DISPLAY_LEADERBOARD_FOR_QUESTION_2:
                    displayLeaderboard(2);
                    break;
                case DISPLAY_LEADERBOARD_FOR_QUESTION_3:
                    displayLeaderboard(3);
                    break;

                case WINNER_PROGRESS_MAX:
                    progressCount = progressCount + 1;
                    progressBar.setProgress(progressCount);
                    if (progressCount < 8) {
                        handler.sendEmptyMessageDelayed(WINNER_PROGRESS_MAX, 100);
                    }
                    break;
                // End of the demo, reached 2000 ms after the last count-up starts. The
                // "tutorial_completed" event is logged and the top container's content is replaced
                // by the post-match layout.
                case DISPLAY_LEADERBOARD_WINNER_AND_CROWN:
                    FirebaseUtil.cleverTapLogEventWithoutProperties(getApplicationContext(), "tutorial_completed");
                    topContainer.removeAllViews();
                    // Inflated without a parent and then added to topContainer after clearing it,
                    // so the score board row is replaced rather than overlaid.
                    postMatchLayout = (FrameLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.onboarding_post_match_layout, null, false);
                    topContainer.addView(postMatchLayout);
                    ImageView myImage = (ImageView) postMatchLayout.findViewById(R.id.my_img);
                    String url = TinyDB.getInstance(getApplicationContext()).getString("image_url");
                    if (!TextUtils.isEmpty(url)) {
                        Glide.with(getApplicationContext())
                                .load(url)
                                .dontAnimate()
                                .placeholder(R.drawable.ic_user)
                                .into(myImage);
                    }
                    // Stores "display_onboarding_match" as false in TinyDB only once the demo
                    // reaches its end screen. Leaving the demo earlier does not change the stored
                    // value.
                    TinyDB.getInstance(OnBoardingTournamentActivity.this).putBoolean("display_onboarding_match", false);
                    TextView playNow = (TextView) postMatchLayout.findViewById(R.id.play_now);
                    GameLifeUtil.startGlowing(playNow);
                    playNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes the first id from the multiplayer matches TournamentHandler
                            // returns. The list must hold at least one entry, since get(0) on an
                            // empty list throws IndexOutOfBoundsException. The dialog's confirm
                            // button dismisses the dialog first and then starts the match.
                            ArrayList<String> matches = new ArrayList<>();
                            matches.addAll(TournamentHandler.getMultiPlayerMatches(getApplicationContext()));
                            String matchID = matches.get(0);
                            final TournamentMetadata metadata = TournamentHandler.getTournamentDetail(getApplicationContext(), matchID);
                            alertDialog = FriendsTournamentDialogs.one_on_oneEntry_dialog(OnBoardingTournamentActivity.this, metadata, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GameSound.getInstance().play("universal_button", false);
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }
                                    startOneOnOneMatch(metadata);
                                }
                            });
                        }
                    });

                    // Plays the confetti animation once, reading its images from the
                    // imagesConfetti assets folder. The view is looked up in the activity layout,
                    // not in postMatchLayout.
                    LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.onboarding_lottieAnimationView);
                    lottieAnimationView.setImageAssetsFolder("imagesConfetti/");
                    lottieAnimationView.setAnimation("single_winner_with_confetti.json");
                    lottieAnimationView.loop(false);
                    lottieAnimationView.playAnimation();

                    // The aura turns one full circle every 5000 ms about its own centre, at
                    // constant speed, with no end to the repeats.
                    final ImageView auraImg = (ImageView) postMatchLayout.findViewById(R.id.winner_aura);
                    RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(5000);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.INFINITE);
                    auraImg.startAnimation(anim);
                    break;
                // The count-ups after leaderboard 1 take the shown totals to 6, 6 and 0. Each
                // later case starts from the end values of the case before, so the three cases
                // must keep matching numbers. For example, the first player goes 0 to 6, then 6 to
                // 10, then 10 to 16.
                case POINT_ANIMATION_1:
                    pointsAnimation(0, 6, firstPoints);
                    pointsAnimation(0, 6, secondPoints);
                    pointsAnimation(0, 0, thirdPoints);
                    break;
                case POINT_ANIMATION_2:
                    pointsAnimation(6, 10, firstPoints);
                    pointsAnimation(6, 6, secondPoints);
                    pointsAnimation(0, 0, thirdPoints);
                    break;
                case POINT_ANIMATION_3:
                    pointsAnimation(10, 16, firstPoints);
                    pointsAnimation(6, 10, secondPoints);
                    pointsAnimation(0, 4, thirdPoints);
                    // The winner screen follows 2000 ms later, after the 1000 ms count-ups have
                    // finished.
                    handler.sendEmptyMessageDelayed(DISPLAY_LEADERBOARD_WINNER_AND_CROWN, 2000);
                    break;
            }

        }
    };
    /**
     * Shared by all four option buttons. renderOptions attaches it each time a question is
     * rendered.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickEvents(v);
        }
    };

    /**
     * Starts a real match after the demo. It stores "checkbox_check" as true, sends the
     * "intiate_match" event with the tournament's type and fee, and records the entry through
     * TournamentHandler. It then launches HomeActivity with GearUpActivity on top and finishes
     * this activity, so back from GearUpActivity lands on HomeActivity rather than on the demo.
     */
    private void startOneOnOneMatch(TournamentMetadata tournamentMetadata) {
        TinyDB.getInstance(getApplicationContext()).putBoolean("checkbox_check", true);
        HashMap props = new HashMap<>();
        props.put("match_type ", tournamentMetadata.getType());
        props.put("tournament_category", "random");
        props.put("called_from", "tutorial_completed");
        // Concatenating with an underscore turns the value into a string; for example, a fee of 10
        // is sent as "_10".
        props.put("entry_fee", "_" + tournamentMetadata.getCashFee());
        props.put("forced_ghost_match", "_" + WinPercentHandler.getGhostEnforced(getApplicationContext()));
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "intiate_match", props);
        TournamentHandler.eventEnterTournament(getApplicationContext(), "random", tournamentMetadata.getType(), tournamentMetadata.getGameType(), null);
        Intent landingRef = new Intent(OnBoardingTournamentActivity.this, HomeActivity.class);
        Intent gearUpRef = new Intent(OnBoardingTournamentActivity.this, GearUpActivity.class);
        // startActivities builds a back stack: the last intent is the one shown, and the first
        // sits beneath it.
        startActivities(new Intent[]{landingRef, gearUpRef});
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_tournament);
        GameSound.getInstance().loadMediaSoundForGame(this);
        GameSound.getInstance().unloadSoundForGameChallenge();
        initView();
        loadLottieAnimation();

    }

    @Override
    protected void onPause() {
        // Background media sound is paused while the demo is not in front, and onResume starts it
        // again through the same GameSound instance.
        super.onPause();
        GameSound.getInstance().setMute(false, OnBoardingTournamentActivity.this);
        GameSound.getInstance().pauseMediaSound(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().startMediaSound(getApplicationContext(), true);
    }


    /**
     * Binds the score board views and loads the player's stored image into the first profile; if
     * "image_url" is empty, the layout's own image stays. renderStartInningLayout is called before
     * the point and score views are looked up. That works because it only posts the first question
     * with a delay, and those views are first used after a question is answered.
     */
    private void initView() {
        scoreBoardContainer = (LinearLayout) findViewById(R.id.score_board_container);
        topContainer = (LinearLayout) findViewById(R.id.top_container);
        firstPlayerProfile = (CircleImageView) findViewById(R.id.first_player_profile);
        secondPlayerProfile = (CircleImageView) findViewById(R.id.second_player_profile);
        thirdPlayerProfile = (CircleImageView) findViewById(R.id.third_player_profile);

        String url = TinyDB.getInstance(getApplicationContext()).getString("image_url");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getApplicationContext())
                    .load(url)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user)
                    .into(firstPlayerProfile);
        }
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        renderStartInningLayout();
        GameSound.getInstance().loadSoundForGameResult(getApplicationContext());
        firstPoints = (TextView) findViewById(R.id.first_points);
        secondPoints = (TextView) findViewById(R.id.second_points);
        thirdPoints = (TextView) findViewById(R.id.third_points);
        firstScoreLayout = (FrameLayout) findViewById(R.id.first_score_layout);
        secondScoreLayout = (FrameLayout) findViewById(R.id.second_score_layout);
        thirdScoreLayout = (FrameLayout) findViewById(R.id.third_score_layout);
        firstScore = (TextView) findViewById(R.id.first_score);
        secondScore = (TextView) findViewById(R.id.second_score);
        thirdScore = (TextView) findViewById(R.id.third_score);
    }


    /**
     * Shows a dimmed overlay that highlights view id with the given text. counter selects the
     * step: for 0, 2 and 3, tapping proceed posts the next step 1000 ms later; for 1, the proceed
     * control is hidden and the overlay closes itself. where sets the message placement: "top" and
     * "right" change gravity, "right" also offsets the indicator, and any other value keeps the
     * layout defaults.
     */
    private void displayTuto(final int counter, String text, int id, String where) {
        isTutoClicked = false;
        tutoShowcase = TutoShowcase.from(OnBoardingTournamentActivity.this)
                .setContentView(R.layout.onboarding_tournament_showcase_layout)
                .setBackgroundColor(getResources().getColor(R.color.showcase_black_transparent))
                .onClickContentView(R.id.showcase_click_proceed, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tutoShowcase.dismiss();
                        // The overlay is dismissed on every tap, but only the first tap per
                        // overlay hides both score animations and posts the next step.
                        if (!isTutoClicked) {
                            lottieAnimationView1.setVisibility(View.GONE);
                            lottieAnimationView2.setVisibility(View.GONE);
                            isTutoClicked = true;
                            if (counter == 0) {
                                handler.sendEmptyMessageDelayed(DISPLAY_OPPONENT_ANSWER_1_1, 1000);
                            } else if (counter == 2) {
                                handler.sendEmptyMessageDelayed(DISPLAY_LEADERBOARD_FOR_QUESTION_1, 1000);
                            } else if (counter == 3) {
                                handler.sendEmptyMessageDelayed(DISPLAY_OPPONENT_ANSWER_2_1, 1000);
                            }
                        }
                    }
                });
        // For step 1 the proceed control is hidden, and HIDE_TUTO_ANSWER_1_2 closes the overlay
        // 2000 ms later, which continues the question 1 script.
        if (counter == 1) {
            ((TextView) findViewById(R.id.showcase_click_proceed)).setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(HIDE_TUTO_ANSWER_1_2, 2000);
        }
        tutoShowcase.on(id).addRoundRect();
        ImageView imageView = (ImageView) findViewById(R.id.showcase_image_indicator);
        TextView textView = (TextView) findViewById(R.id.showcase_text_msg);
        LinearLayout showcaseLayout = (LinearLayout) findViewById(R.id.showcase_linear_layout);
        if (where.equals("top")) {
            showcaseLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            showcaseLayout.invalidate();
        } else if (where.equals("right")) {
            showcaseLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these are 170 px left and 70 px top, not density-scaled
            // values.
            params.setMargins(170, 70, 0, 0);
            imageView.setLayoutParams(params);
            showcaseLayout.invalidate();
        }
        textView.setText(text);
        // swallow clicks on the screen behind the showcase
        ((FrameLayout) findViewById(R.id.main_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tutoShowcase.show();
    }

    /**
     * Returns all three profile borders to ColorPrimary, so the green or red marks from the
     * previous question do not carry over.
     */
    private void resetImageBorderColor() {
        firstPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.ColorPrimary));
        secondPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.ColorPrimary));
        thirdPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.ColorPrimary));
    }

    /**
     * Shows the opening screen in the bottom container, schedules the first question 1500 ms
     * later, and fills questions from DemoQuestionsData. If that throws JSONException, the trace
     * is printed and nothing is added to the list.
     */
    private void renderStartInningLayout() {
        startInningLayout = (FrameLayout) LayoutInflater.from(OnBoardingTournamentActivity.this).inflate(R.layout.onboarding_leaderboard_layout, null, false);
        bottomContainer.addView(startInningLayout);
        handler.sendEmptyMessageDelayed(DISPLAY_QUESTION_1, 1500);
        try {
            questions.addAll(DemoQuestionsData.getQuestions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  render question on screen from question list
    private void renderQuestionLayout() {
        resetImageBorderColor();
        GameSound.getInstance().play("question_sound", false);
        // The leaderboard is removed first and then every remaining child, so the newly inflated
        // question layout is the only thing left in the bottom container.
        bottomContainer.removeView(leaderboardLayout);
        bottomContainer.removeAllViews();
        questionLayout = (RelativeLayout) LayoutInflater.from(OnBoardingTournamentActivity.this).inflate(R.layout.game_play_question, null, false);
        questionText = (TextView) questionLayout.findViewById(R.id.question_text);
        bottomContainer.addView(questionLayout);
        GameSound.getInstance().setMax_Media_Sound(getApplicationContext());
        // The type code "t" selects the text layout; any other value falls through to the image
        // layout.
        QuestionModel question = questions.get(questionNumber);
        if (question.getQuestionType().equals("t")) {
            renderTextQuestion(questionLayout, question);
        } else {
            renderImageQuestion(questionLayout, question);
        }
    }

    // render question as  type is text
    private void renderTextQuestion(RelativeLayout questionLayout, QuestionModel question) {
        textQuestionLayout = (LinearLayout) questionLayout.findViewById(R.id.layout_type_text);
        textQuestionLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionText.getLayoutParams();
        // The question text sits a fifth of the way down the space below the score board. The
        // score animation frame sits one board height plus a twentieth of that space from the top.
        // For example, a 1920 px screen with a 420 px board gives margins of 300 and 420 + 75 =
        // 495.
        int height = screenHeight() - scoreBoardContainer.getHeight();
        params.topMargin = (height / 5);

        FrameLayout.LayoutParams lottie = (FrameLayout.LayoutParams) lottieFrame.getLayoutParams();
        lottie.topMargin = scoreBoardContainer.getHeight() + ((screenHeight() - scoreBoardContainer.getHeight()) / 20);
        Log.d("TAG", scoreBoardContainer.getHeight() + "h");
        questionText.setText(question.getQuestion());
        questionImage = (ImageView) questionLayout.findViewById(R.id.question_image);
        questionImage.setVisibility(View.GONE);
        powerLayout = (LinearLayout) questionLayout.findViewById(R.id.power_up_t);
        optionLayout = (PowerLayout) questionLayout.findViewById(R.id.option_layout_t);
        optionA = (Button) questionLayout.findViewById(R.id.option_a_t);
        optionB = (Button) questionLayout.findViewById(R.id.option_b_t);
        optionC = (Button) questionLayout.findViewById(R.id.option_c_t);
        optionD = (Button) questionLayout.findViewById(R.id.option_d_t);
        GameLifeUtil.translateAnimation(optionA, +1200, 0, 0, 0, 200);
        optionLayout.setOptionButtons(optionA, optionB, optionC, optionD);
        renderOptions(question.getOptions());
    }

    // render question as  type is image
    private void renderImageQuestion(RelativeLayout questionLayout, QuestionModel question) {
        imageQuestionLayout = (LinearLayout) questionLayout.findViewById(R.id.layout_type_image);
        imageQuestionLayout.setVisibility(View.VISIBLE);
        questionText = (TextView) questionLayout.findViewById(R.id.question_text);
        questionText.setText(question.getQuestion());
        powerLayout = (LinearLayout) questionLayout.findViewById(R.id.power_up_i);
        optionLayout = (PowerLayout) questionLayout.findViewById(R.id.option_layout_i);
        questionImage = (ImageView) questionLayout.findViewById(R.id.question_image);
        questionImage.setVisibility(View.VISIBLE);
        // Only indexes 6 and 7 get a picture set here; other image questions keep whatever the
        // layout supplies.
        if (questionNumber == 6) {
            questionImage.setImageResource(R.drawable.cricket_equipment);
        } else if (questionNumber == 7) {
            questionImage.setImageResource(R.drawable.msdhoni);
        }
        optionA = (Button) questionLayout.findViewById(R.id.option_a_i);
        optionB = (Button) questionLayout.findViewById(R.id.option_b_i);
        optionC = (Button) questionLayout.findViewById(R.id.option_c_i);
        optionD = (Button) questionLayout.findViewById(R.id.option_d_i);
        optionLayout.setOptionButtons(optionA, optionB, optionC, optionD);
        renderOptions(question.getOptions());
    }

    // render options
    private void renderOptions(JSONObject options) {
        // Each button slides in over 600 ms, A and C from the right and B and D from the left,
        // across the doubled width from screenWidth. vibrtaeAnimation then hooks each slide so
        // that a short shake follows it.
        isSubmittedMyAnswer = false;
        GameLifeUtil.translateAnimation(optionA, screenWidth(), 0, 0, 0, 600);
        GameLifeUtil.translateAnimation(optionB, -screenWidth(), 0, 0, 0, 600);
        GameLifeUtil.translateAnimation(optionC, screenWidth(), 0, 0, 0, 600);
        GameLifeUtil.translateAnimation(optionD, -screenWidth(), 0, 0, 0, 600);
        vibrtaeAnimation(optionA);
        vibrtaeAnimation(optionB);
        vibrtaeAnimation(optionC);
        vibrtaeAnimation(optionD);
        // Option keys are the first four entries of R.array.options, in order, looked up in the
        // question's JSON. If a key is missing, getString throws, the catch prints it, and every
        // text and click listener after that point stays unset. The option layout is made visible
        // either way.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.options));
        try {
            optionA.setText(options.getString(list.get(0)));
            optionB.setText(options.getString(list.get(1)));
            optionC.setText(options.getString(list.get(2)));
            optionD.setText(options.getString(list.get(3)));

            optionA.setOnClickListener(onClickListener);
            optionB.setOnClickListener(onClickListener);
            optionC.setOnClickListener(onClickListener);
            optionD.setOnClickListener(onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        optionLayout.setVisibility(View.VISIBLE);
    }

    // handle click events
    private void handleClickEvents(View v) {
        // Only the eight option button ids, text and image variants, are handled; clicks from any
        // other view do nothing.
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
        }
    }

    /**
     * Needs the slide-in animation to be on the view already, because getAnimation() returns null
     * otherwise. When that animation ends, the view moves 10 px right and back, 50 ms per run with
     * one repeat, so it shakes twice.
     */
    private void vibrtaeAnimation(final View view) {
        view.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
                shake.setRepeatCount(1);
                shake.setDuration(50);
                view.startAnimation(shake);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Two score animations are prepared. lottieAnimationView1 serves questions 1 and 3, and
     * lottieAnimationView2 serves question 2, matching the 6 and 4 points named in the overlays.
     */
    private void loadLottieAnimation() {
        lottieFrame = (FrameLayout) findViewById(R.id.lottie_frame);
        lottieAnimationView1 = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        lottieAnimationView1.setAnimation("Score6.json");
        lottieAnimationView2 = (LottieAnimationView) findViewById(R.id.lottieAnimationView2);
        lottieAnimationView2.setAnimation("Score4.json");
    }

    // handle event onoption click events
    private void handleOptionClick(View v) {
        // Each option button must carry its option key as its tag, which is compared with the
        // question's correct option. For indexes 0, 1 and 2, a right answer hides the question
        // text, plays a score animation, turns the player's border green and posts the next
        // scripted step. A wrong answer shakes the right button, found by its tag, and leaves the
        // question open.
        String answer = (String) v.getTag();
        QuestionModel question = questions.get(questionNumber);
        if (answer.equals(question.getCorrectOption())) {
            if (questionNumber == 0) {
                v.setBackgroundResource(R.drawable.ic_self_correct_option);
                questionText.setVisibility(View.INVISIBLE);
                lottieAnimationView1.setVisibility(View.VISIBLE);
                lottieAnimationView1.loop(false);
                lottieAnimationView1.playAnimation();
                GameSound.getInstance().play("correct_option", false);
                firstPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.green));
                // Question 1 waits 2000 ms before its overlay; the other two questions wait 1000
                // ms before their next step.
                handler.sendEmptyMessageDelayed(DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_1_1, 2000);
            } else if (questionNumber == 1) {
                questionText.setVisibility(View.INVISIBLE);
                lottieAnimationView2.setVisibility(View.VISIBLE);
                lottieAnimationView2.loop(false);
                lottieAnimationView2.playAnimation();
                v.setBackgroundResource(R.drawable.ic_self_correct_option);
                GameSound.getInstance().play("correct_option", false);
                firstPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.green));
                handler.sendEmptyMessageDelayed(DISPLAY_SHOWCASE_VIEW_FOR_QUESTION_2, 1000);
            } else if (questionNumber == 2) {
                questionText.setVisibility(View.INVISIBLE);
                lottieAnimationView1.setVisibility(View.VISIBLE);
                lottieAnimationView1.loop(false);
                lottieAnimationView1.playAnimation();
                v.setBackgroundResource(R.drawable.ic_self_correct_option);
                GameSound.getInstance().play("correct_option", false);
                firstPlayerProfile.setBorderColor(getApplicationContext().getResources().getColor(R.color.green));
                handler.sendEmptyMessageDelayed(DISPLAY_OPPONENT_ANSWER_3_1, 1000);
            }
            // Disabling the tapped correct button stops a repeat tap from posting the same
            // scripted step again.
            v.setClickable(false);
        } else {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate);
            Button button = (Button) optionLayout.findViewWithTag(question.getCorrectOption());
            button.startAnimation(shake);
        }
    }

    /**
     * Adds a leaderboard layout over the question in the bottom container; i is the round just
     * finished. It flips each profile to show that round's points (round 1: +6, +6, 0; round 2:
     * +4, 0, 0; round 3: +6, +4, +4) and starts the matching count-up 1500 ms later. In rounds 1
     * and 2 the next button advances questionNumber and renders the next question. Round 3 hides
     * that button and ends at the winner screen.
     */
    private void displayLeaderboard(int i) {
        leaderboardLayout = (FrameLayout) LayoutInflater.from(OnBoardingTournamentActivity.this).inflate(R.layout.onboarding_leaderboard_layout, null, false);
        bottomContainer.addView(leaderboardLayout);
        TextView leaderboardMsg = (TextView) leaderboardLayout.findViewById(R.id.inning_start_msg);
        ImageView imageView = (ImageView) leaderboardLayout.findViewById(R.id.categoary_image);
        LinearLayout bottomLayout = (LinearLayout) leaderboardLayout.findViewById(R.id.bottom_layout);
        nextQuestion = (TextView) leaderboardLayout.findViewById(R.id.next_question);
        nextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionNumber++;
                renderQuestionLayout();
            }
        });


        if (i == 1) {
            flipAnimation(firstPlayerProfile, firstScore, 6);
            flipAnimation(secondPlayerProfile, secondScore, 6);
            flipAnimation(thirdPlayerProfile, thirdScore, 0);
            leaderboardMsg.setText("Next Question From\nIndian Geography");
            imageView.setImageResource(R.drawable.a21);
            bottomLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(POINT_ANIMATION_1, 1500);
        } else if (i == 2) {
            flipAnimation(firstPlayerProfile, firstScore, 4);
            flipAnimation(secondPlayerProfile, secondScore, 0);
            flipAnimation(thirdPlayerProfile, thirdScore, 0);
            leaderboardMsg.setText("Next Question From\nIndian History");
            imageView.setImageResource(R.drawable.a20);
            bottomLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(POINT_ANIMATION_2, 1500);
        } else if (i == 3) {
            bottomLayout.setVisibility(View.GONE);
            flipAnimation(firstPlayerProfile, firstScore, 6);
            flipAnimation(secondPlayerProfile, secondScore, 4);
            flipAnimation(thirdPlayerProfile, thirdScore, 4);
            lottieAnimationView1.setVisibility(View.GONE);
            leaderboardMsg.setText("Calculating Result");
            imageView.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(POINT_ANIMATION_3, 1500);
        }
    }

    /**
     * Counts textView from value to to over 1000 ms, shown as two digits; for example, 6 to 10
     * shows 06, 07 and so on up to 10. The evaluator rounds start + (end − start) × fraction, so
     * at fraction 0.5 from 10 to 16 it shows 13. The point sound plays only when the total rises,
     * so an unchanged total such as 6 to 6 stays silent.
     */
    private void pointsAnimation(int value, int to, TextView textView) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(value, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.format("%02d", (int) animation.getAnimatedValue()));
            }
        });
        valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round((startValue + (endValue - startValue) * fraction));
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
        if (to > value) {
            GameSound.getInstance().play("point_increase", false);
        }
    }

    /**
     * Turns the profile 180 degrees about its vertical axis and back, 500 ms each way. The round's
     * points appear while the image is edge-on and are hidden again on the return turn. A positive
     * value is labelled with a plus, so 4 becomes "+4"; zero shows "0".
     */
    private void flipAnimation(ImageView imageView, TextView score, int i) {
        android.animation.ObjectAnimator obAnim = android.animation.ObjectAnimator.ofFloat(imageView, "rotationY", 0f, 180f);
        obAnim.setDuration(500);
        obAnim.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // The reveal happens while the angle is between 85 and 95 degrees. All three score
                // layouts are shown together because the three flips run at the same time.
                if (cVal > 85 && cVal < 95) {
                    firstScoreLayout.setVisibility(View.VISIBLE);
                    secondScoreLayout.setVisibility(View.VISIBLE);
                    thirdScoreLayout.setVisibility(View.VISIBLE);
                    score.setVisibility(View.VISIBLE);
                    if (i > 0) {
                        score.setText("+" + i);
                    } else {
                        score.setText(String.valueOf(i));
                    }
                }
            }
        });

        android.animation.ObjectAnimator obAnimEnd = android.animation.ObjectAnimator.ofFloat(imageView, "rotationY", 180f, 0f);
        obAnimEnd.setDuration(500);
        obAnimEnd.setStartDelay(500);
        obAnimEnd.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // On the return turn, the score hides once the angle is below 90 and still above
                // 80.
                if (cVal < 90 && cVal > 80) {
                    firstScoreLayout.setVisibility(View.GONE);
                    secondScoreLayout.setVisibility(View.GONE);
                    thirdScoreLayout.setVisibility(View.GONE);
                    score.setVisibility(View.GONE);
                }
            }
        });

        android.animation.AnimatorSet tour = new android.animation.AnimatorSet();
        // playSequentially starts obAnimEnd after obAnim ends, and obAnimEnd's own 500 ms start
        // delay comes on top of that, so one flip takes about 1500 ms.
        tour.playSequentially(obAnim, obAnimEnd);
        tour.start();
    }

    private int screenHeight() {
        return CommonUtil.getScreenHeight(this);
    }

    /**
     * Twice the width from CommonUtil, used as the slide-in start offset; for example, a 1080 px
     * screen gives 2160.
     */
    private int screenWidth() {
        return CommonUtil.getScreenWidth(this) * 2;
    }

    @Override
    public void onBackPressed() {

    }
}
