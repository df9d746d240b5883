/*
 * Drives a RecyclerView leaderboard of game players between questions. Before any leaderboard data
 * arrives, rows come from the player list of GamePlayLogic; once renderLeaderBoard has run, rows
 * come from JSON score objects sorted by previous total. A single Handler sequences the rest:
 * after 500 ms a rebind animates each row from its old to its new total and flips a badge showing
 * the question's points, each finished count posts a re-sort by new total, and the last row clears
 * the update flag 1500 ms later. In parallel, a three-second countdown ticks once per second on
 * the container's progress bar and text, and at zero signals that the player is ready.
 */
package co.garrivio.game.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GamePlayLogic;
import co.garrivio.game.model.GameSound;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.User;

public class GameLeaderBoardAdapter extends RecyclerView.Adapter<GameLeaderBoardAdapter.CustomViewHolder>  {

    /**
     * Used for Glide loads, resource colors and starting the result activity.
     */
    private Context context;
    /**
     * Message codes handled by leaderBoardHandler; NO_DELAY is not referenced below.
     */
    private static final int START_LEADERBOARD_TIMER =101;
    private static final int UPDATE_POINTS_FOR_USERS =106;
    private static final int NO_DELAY = 0;
    private static final int SHORT_DELAY_IN_MILLIS=500;
    private static final int LONG_DELAY_IN_MILLIS=1500;
    /**
     * Seconds left on the leaderboard timer; each START_LEADERBOARD_TIMER tick lowers it, and it
     * is set back to 3 at zero so the next renderLeaderBoard starts again from 3.
     */
    private int countDown = 3;
    /**
     * Rows shown after the first question, in display order; binding reads the keys "lt", "ct",
     * "cs", "ud", "ui", "ic" and "is_left" from each object.
     */
    private ArrayList<JSONObject> dataArray = new ArrayList<>();
    /**
     * While true, binding a row that has not left starts its points animation; sortItems and
     * onFinishUpdatingPoints set it back to false.
     */
    private boolean updatePoints = false;
    private List<User> playerList;
    /**
     * Chooses the data source for getItemCount and onBindViewHolder; only the initializer sets it
     * true, and renderLeaderBoard clears it.
     */
    private boolean isFirstQuestion = true; private RecyclerView.LayoutManager manager;
    private GamePlayLogic gamePlayLogic;
    private static final int SORT_LIST_ACCORDING_TO_POINTS = 107;
    private FrameLayout container; private boolean isLatQuestion;
    private String questionCategory;
    /**
     * Lets the point-increase sound play once per render even though every animated row reaches
     * the check.
     */
    private boolean soundForPointsAlreadyPlaying = false;
    private static final int RE_RENDER_LEADERBOARD = 100;
    private Animation bounce;
    /**
     * When set, rebinding restores default borders instead of animating and skips the bounce on
     * first-question rows.
     */
    private boolean resetImages = false;
    int offset=250;

    /**
     * Keeps the list returned by getPlayers for first-question rows; the single bounce animation,
     * with its custom interpolator and 250 ms start offset, is shared by every row.
     */
    public GameLeaderBoardAdapter(Context context, GamePlayLogic gamePlayLogic, RecyclerView.LayoutManager manager) {
        this.context = context;
        this.playerList = gamePlayLogic.getPlayers();
        this.gamePlayLogic = gamePlayLogic;
        MyBounceInterpolator animation = new MyBounceInterpolator(0.2, 25.0);
        bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        bounce.setInterpolator(animation);  bounce.setStartOffset(offset);
        this.manager = manager;
    }

    /**
     * In-place bubble sort, highest "lt" first; swapping only on strictly less keeps equal totals
     * in their original order. Example: lt values [5, 9, 7] become [9, 5, 7] and then [9, 7, 5] in
     * the first pass.
     */
    private void sortArrayList(ArrayList<JSONObject> sortArray) throws JSONException {
        int n = sortArray.size();
        JSONObject temp = null;
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                temp = sortArray.get(j);
                JSONObject nextObject = sortArray.get(j - 1);
                if (nextObject.getInt("lt") < temp.getInt("lt")) {
                    sortArray.set(j - 1, temp);
                    sortArray.set(j, nextObject);
                }
            }
        }
    }

    /**
     * Sorts the caller's list in place and copies it into dataArray, then schedules the points
     * update after 500 ms and the first timer tick after one second. The container must hold the
     * progress_bar, timer, timer_text and category_image views that the timer steps look up.
     */
    public void renderLeaderBoard(ArrayList<JSONObject> data, FrameLayout container, boolean isLatQuestion,String category) {
        resetImages = false;
        isFirstQuestion = false;
        this.isLatQuestion = isLatQuestion;
        soundForPointsAlreadyPlaying = false;
        try{
            // A missing "lt" key stops the sort partway, so the rows keep whatever order the sort
            // had reached.
            sortArrayList(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataArray.clear();
        dataArray.addAll(data);
        leaderBoardHandler.sendEmptyMessageDelayed(UPDATE_POINTS_FOR_USERS,SHORT_DELAY_IN_MILLIS);
        this.container = container;
        ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.progress_bar);
        TextView timeElapsed = (TextView) container.findViewById(R.id.timer);
        timeElapsed.setText(String.valueOf(countDown));
        // The bar starts full at countDown out of countDown and empties as the ticks lower
        // progress.
        progressBar.setProgress(countDown);
        progressBar.setMax(countDown);
        leaderBoardHandler.sendEmptyMessageDelayed(START_LEADERBOARD_TIMER, 1000L);
        questionCategory=category;
    }

    public void renderLeftUser(String userJid){
    }

    /**
     * Sets the reset flag and rebinds every row so borders and left-overlays are redrawn from the
     * current data.
     */
    public void resetImages(){
        resetImages = true;
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_play_profile_item, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Runs three animators together: a 500 ms count from "lt" to "ct" in the points text, a 500 ms
     * flip of the score frame that reveals "cs", and a reverse flip starting 1400 ms later that
     * hides it. Example: lt 40, ct 55, cs 15 counts 40 to 55 and shows "+15"; a cs of 0 shows "0"
     * and a negative value such as -5 shows "-5".
     */
    private void addPointsForUsers(JSONObject currentObject, final CustomViewHolder holder) throws JSONException {
        final int oldPoints = currentObject.getInt("lt");
        final int newPoints = currentObject.getInt("ct");
        final int questionPoints = currentObject.getInt("cs");
        final ObjectAnimator scoreAnimator = ObjectAnimator.ofFloat(holder.scoreFrame, "rotationY", 0, 180);
        scoreAnimator.setDuration(500);
        scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // Update callbacks arrive once per frame, so an exact 90 degrees may never be
                // seen; the band around it changes the text while the frame is edge-on.
                if ((animatedValue > 85) && (animatedValue < 95)) {
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    holder.score.setVisibility(View.VISIBLE);
                    if (questionPoints > 0) {
                        holder.score.setText("+" + questionPoints);
                    } else
                        holder.score.setText(String.valueOf(questionPoints));
                }
            }
        });


        final ObjectAnimator reverseScoreAnimator = ObjectAnimator.ofFloat(holder.scoreFrame, "rotationY", 180, 0);
        reverseScoreAnimator.setDuration(500);
        reverseScoreAnimator.setStartDelay(1400);
        reverseScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // Hides the badge while the frame turns back through edge-on, before the back face
                // returns.
                if ((animatedValue < 90) && (animatedValue > 80)) {
                    holder.scoreLayout.setVisibility(View.GONE);
                }
            }
        });

        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(oldPoints, newPoints);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                holder.playerPoints.setText(String.valueOf(valueAnimator.getAnimatedValue()));
            }
        });
        // Interpolates whole numbers so the text never shows fractions; from 40 to 55 at fraction
        // 0.5 gives round(47.5) = 48.
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // No sound for rows whose total did not change.
                if (newPoints != oldPoints && !soundForPointsAlreadyPlaying) {
                    GameSound.getInstance().play("point_increase", false);
                    soundForPointsAlreadyPlaying = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each row that finishes counting posts a sort, so sortItems may run once per
                // animated row; the first run already clears updatePoints.
                leaderBoardHandler.sendEmptyMessage(SORT_LIST_ACCORDING_TO_POINTS);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(scoreAnimator).with(reverseScoreAnimator);
        animatorSet.start();
        // The border colour shows whether this row's answer was correct.
        displayRelevantProfileBorderAccordingToAnswer(currentObject, holder);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int i) {
        try {
            if (isFirstQuestion) {
                User player = playerList.get(i);

                if(!resetImages) {
                    holder.imageFrame.startAnimation(bounce);
                }
                // Rows are tagged with the player's name here and with "ud" in the later branch.
                holder.itemView.setTag(player.getName());
                Glide.with(context)
                        .load(player.getVariable("ui").getStringValue())
                        .placeholder(R.drawable.ic_user)
                        .dontAnimate()
                        .into(holder.playerImage);   offset=offset+250;
            } else {
                JSONObject object = dataArray.get(i);
                boolean isLeft = object.getBoolean("is_left");  holder.itemView.setTag(object.getString("ud"));
                holder.scoreLayout.setVisibility(View.GONE);
                // Reset mode only restores rows for players who have not left; left rows keep
                // their dimmed border.
                if(resetImages){
                    if (!isLeft) {
                        holder.playerImage.setBorderColor(context.getResources().getColor(R.color.ColorPrimary));
                        holder.leftLayout.setVisibility(View.GONE);
                    }
                }  else  if(object != null){
                    if(updatePoints && !isLeft) {
                        addPointsForUsers(object, holder);
                        // Binding the last row schedules the end of the update phase 1500 ms
                        // later; this depends on that row actually being bound.
                        if(i == dataArray.size()-1){
                            leaderBoardHandler.sendEmptyMessageDelayed(RE_RENDER_LEADERBOARD,LONG_DELAY_IN_MILLIS);
                        }
                        holder.leftLayout.setVisibility(View.GONE);
                    }else{
                        // Outside the update phase the row shows the previous total without
                        // animation.
                        holder.playerPoints.setText(object.getString("lt"));
                        displayRelevantProfileBorderAccordingToAnswer(object, holder);
                    }

                    // Own user is never marked as left, even if the data says so.
                    if(isLeft && !object.getString("ud").equals(gamePlayLogic.getMyJid())) {
                        holder.leftLayout.setVisibility(View.VISIBLE);
                        holder.playerImage.setBorderColor(context.getResources().getColor(R.color.semi_black));
                    }
                }

                if(object != null){
                    // The left-players list from GamePlayLogic decides the overlay last,
                    // overriding the visibility set above in every branch.
                    if(gamePlayLogic.getLeftPlayersName().contains(object.getString("ud"))){
                        holder.leftLayout.setVisibility(View.VISIBLE);
                        holder.playerImage.setBorderColor(context.getResources().getColor(R.color.semi_black));
                    } else {
                        holder.leftLayout.setVisibility(View.GONE);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the avatar URL from "ui" and colours the border by "ic": correct_option when true,
     * wrong_option when false.
     */
    private void displayRelevantProfileBorderAccordingToAnswer(JSONObject currentObject, CustomViewHolder customViewHolder) throws JSONException {
        Glide.with(context)
                .load(currentObject.getString("ui"))
                .placeholder(R.drawable.ic_user)
                .dontAnimate()
                .into(customViewHolder.playerImage);

        if(currentObject.getBoolean("ic")) {
            customViewHolder.playerImage.setBorderColor(context.getResources().getColor(R.color.correct_option));
        } else {
            customViewHolder.playerImage.setBorderColor(context.getResources().getColor(R.color.wrong_option));
        }
    }

    @Override
    public int getItemCount() {
        if (isFirstQuestion){
            return this.playerList.size();
        }
        else
            return dataArray.size();
    }

    /**
     * Rebinding with the flag set starts addPointsForUsers for each bound row that has not left.
     */
    public void updatePointsForUsers() {
        updatePoints = true;
        notifyDataSetChanged();
    }

    /**
     * Bubble sort by "ct", highest first, reporting each adjacent swap with notifyItemMoved so
     * rows slide into place, and playing the rearrange sound per swap. Clearing updatePoints first
     * keeps moved rows from restarting their animation when rebound. Example: ct [10, 30, 20]
     * swaps to [30, 10, 20] and then [30, 20, 10], two moves and two sounds.
     */
    public void sortItems() throws JSONException {
        updatePoints = false;
        int n = dataArray.size();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                JSONObject nextObject = dataArray.get(j);
                JSONObject currentObject = dataArray.get(j - 1);
                String firstPlace = nextObject.getString("ud");
                String secondPlace = currentObject.getString("ud");
                if (currentObject.getInt("ct") < nextObject.getInt("ct")) {
                    GameSound.getInstance().play("player_rearrange", false);
                    dataArray.set(j - 1, nextObject);
                    dataArray.set(j, currentObject);
                    notifyItemMoved(j - 1, j);
                }
            }
        }
    }

    /**
     * Ends the update phase so later binds show the stored total.
     */
    public void onFinishUpdatingPoints() {
        updatePoints = false;
    }

    /**
     * Caches the view lookups from game_play_profile_item so binding does not search the layout
     * again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView playerImage;
        public ImageView crownImage;
        public TextView playerPoints;
        public FrameLayout leftLayout;
        public FrameLayout imageFrame;
        public FrameLayout scoreFrame;
        public TextView score;
        public FrameLayout scoreLayout;

        public CustomViewHolder(View view) {
            super(view);
            playerImage = (CircleImageView) view.findViewById(R.id.player_image);
            crownImage = (ImageView) view.findViewById(R.id.crown);
            playerPoints = (TextView) view.findViewById(R.id.player_points);
            leftLayout = (FrameLayout) view.findViewById(R.id.left_layout);
            imageFrame = (FrameLayout) view.findViewById(R.id.frame);
            scoreFrame = (FrameLayout) view.findViewById(R.id.score_frame);
            scoreLayout = (FrameLayout) view.findViewById(R.id.score_layout);
            score = (TextView) view.findViewById(R.id.score);
        }
    }

    /**
     * Against a bot or in an offline match readiness is set locally; otherwise it is sent through
     * GameClient.
     */
    private void clickEventReady(){
        if (gamePlayLogic.isOpponentBot() || gamePlayLogic.isOfflineMatch()) {
            gamePlayLogic.setPlayerReady();
        } else {
            GameClient.getInstance().sendReady();
        }
    }

    /**
     * Cancels pending timer and sort messages first so none fire after the result screen opens.
     * When the player left, they are made winner; otherwise the winner list and rank are updated,
     * and a JSON error there is only logged before the result screen still starts.
     */
    public void handleFinalResult(boolean leftGame) {
        onDestroy();
        if(leftGame){
            gamePlayLogic.setSelfWinner();
            GameClient.getInstance().removeGameListener();
            GameResultActivity.startGameResultActivity(context,true,false);
        } else {
            try {
                gamePlayLogic.updateWinnerListAndRank();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameClient.getInstance().removeGameListener();
            GameResultActivity.startGameResultActivity(context,false,false);
        }
    }

    public void renderOpponentCircle(String userJid, int userState) {
    }

    /**
     * Drops every pending message of leaderBoardHandler, stopping the countdown and the points
     * sequence.
     */
    public void onDestroy(){
        leaderBoardHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to the looper of the thread that creates the adapter, so every step below runs on that
     * thread.
     */
    private Handler leaderBoardHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SORT_LIST_ACCORDING_TO_POINTS:
                    try {
                        sortItems();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case RE_RENDER_LEADERBOARD:
                    onFinishUpdatingPoints();
                    break;
                case START_LEADERBOARD_TIMER:
                    // From 3, ticks at one, two and three seconds give 2, 1 and 0; the tick that
                    // reaches 2 swaps the header text, and the one that reaches 0 resets to 3 and
                    // signals ready without posting another tick.
                    countDown--;
                    if (countDown >= 0) {
                        ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.progress_bar);
                        TextView timeElapsed = (TextView) container.findViewById(R.id.timer);
                        timeElapsed.setText(String.valueOf(countDown));
                        progressBar.setProgress(countDown);
                        if (countDown > 0) {
                            leaderBoardHandler.sendEmptyMessageDelayed(START_LEADERBOARD_TIMER, 1000L);
                            if (countDown == 2) {
                                TextView renderText = (TextView) container.findViewById(R.id.timer_text);
                                ImageView categoryImage = (ImageView) container.findViewById(R.id.category_image);
                                categoryImage.setVisibility(View.GONE);
                                // On the last question the header announces results instead of the
                                // next question's category.
                                if(!isLatQuestion) {
                                    renderText.setText("Next Question From" + '\n' + questionCategory);
                                } else {
                                    renderText.setText("Calculating Result");
                                    categoryImage.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            countDown=3;
                            clickEventReady();
                        }
                    }
                    break;
                case UPDATE_POINTS_FOR_USERS:
                    updatePointsForUsers();
                    break;
            }
        }
    };
}
