package co.garrivio.game.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GamePlayLogic;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;
import co.garrivio.util.network.FirebaseUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Post-match result: every player's final points, ranked, with a crown for the winners, and the
 * ways on (review the questions, play again, home). A match played to its end is reported to the
 * server; an abandoned one is only shown as abandoned.
 */
public class GameResultActivity extends CustomAppCompatActivity {

    private static final String LISTENER_KEY = "game_result_listener_key";
    private static final String REQUEST_TAG_MATCH_RESULT = "request_tag_match_result";
    private static final String REQUEST_TAG_MATCH_BUCKET = "request_tag_match_bucket";
    private static final String REQUEST_TAG_OFFLINE_CHALLENGE = "request_tag_offline_challenge";

    private GamePlayLogic gamePlayLogic;
    private FreedomPassCardFragment freedomPassCardFragment = null;

    /**
     * endedPrematurely: the opponents left and the player was declared winner. abandoned: the
     * player's own match broke off (connection lost or the watchdog fired).
     */
    public static void startGameResultActivity(Context context, boolean endedPrematurely, boolean abandoned) {
        Intent intent = new Intent(context, GameResultActivity.class);
        intent.putExtra(Constants.INTENT_KEY_GAME_ENDED_PREMATURELY, endedPrematurely);
        intent.putExtra(Constants.INTENT_KEY_GAME_ABANDONED, abandoned);
        // The leaderboard adapters may hold a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.review_quiz) {
                startActivity(new Intent(GameResultActivity.this, GameReviewQuestionActivity.class));
            } else if (v.getId() == R.id.play_again) {
                Intent intent = new Intent(GameResultActivity.this, GearUpActivity.class);
                intent.putExtra("re", true);
                startActivity(intent);
                finish();
            } else if (v.getId() == R.id.go_home) {
                Intent intent = new Intent(GameResultActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Nothing on this screen waits for the replies; a failed submission is only logged.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int statusCode) {
            if (statusCode != 200) {
                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "score_submit_call_failed", "reason", tag);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_result_layout);
        gamePlayLogic = GamePlayHandler.getInstance().getGamePlayLogic();

        boolean abandoned = getIntent().getBooleanExtra(Constants.INTENT_KEY_GAME_ABANDONED, false);
        boolean endedPrematurely = getIntent().getBooleanExtra(Constants.INTENT_KEY_GAME_ENDED_PREMATURELY, false);

        if (abandoned) {
            ((TextView) findViewById(R.id.result_title)).setText("MATCH ABANDONED");
        } else {
            showResult(endedPrematurely);
            ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
            submitResult(endedPrematurely);
            showFreedomPassCard();
        }

        findViewById(R.id.review_quiz).setOnClickListener(onClickListener);
        findViewById(R.id.play_again).setOnClickListener(onClickListener);
        findViewById(R.id.go_home).setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
    }

    /**
     * The rows are the scores after the last question played, best first. getScoreJson first
     * adds the players who gave no answer to that question.
     */
    private void showResult(boolean endedPrematurely) {
        ArrayList<JSONObject> scores = new ArrayList<>();
        try {
            JSONObject scoreJson = gamePlayLogic.getScoreJson();
            JSONArray finalScores = scoreJson.getJSONArray(String.valueOf(gamePlayLogic.getQuestionNo() - 1));
            for (int i = 0; i < finalScores.length(); i++) {
                scores.add(finalScores.getJSONObject(i));
            }
            gamePlayLogic.sortItems(scores);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.result_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new GameResultAdapter(this, scores));

        ArrayList<String> winnerList = gamePlayLogic.getWinnerList();
        String title;
        if (endedPrematurely) {
            title = "OPPONENTS LEFT, YOU WIN";
        } else if (winnerList.contains(gamePlayLogic.getMyJid())) {
            title = winnerList.size() > 1 ? "IT'S A TIE" : "YOU WIN";
        } else {
            title = "YOU LOSE";
        }
        ((TextView) findViewById(R.id.result_title)).setText(title);
        ((TextView) findViewById(R.id.result_rank)).setText("RANK " + CommonUtil.getNumberEndings(gamePlayLogic.getMyRank()));
    }

    /**
     * A friend's ghost challenge goes up with its creator's recorded score; every other match
     * (live, bot or multi-bot) with the full server data. A match played to the end also leaves
     * the player's answers behind: a friends match as a new ghost challenge for friends, a random
     * match in the bucket the system ghosts come from. getMatchBucketData gives null unless every
     * question was answered.
     */
    private void submitResult(boolean endedPrematurely) {
        Context context = getApplicationContext();
        boolean isFree = TournamentHandler.getTournamentDetail(context, TournamentHandler.getSelectedType(context)).isFreeMatch();

        if (gamePlayLogic.isOfflineMatch()) {
            ScoresContentHandler.getInstance().requestCall("SUBMIT_OFFLINE_MATCH_RESULT", null, LISTENER_KEY, REQUEST_TAG_MATCH_RESULT,
                    gamePlayLogic.getOfflineServerData(context, isFree));
            return;
        }
        ScoresContentHandler.getInstance().requestCall("SUBMIT_MATCH_RESULT", null, LISTENER_KEY, REQUEST_TAG_MATCH_RESULT,
                gamePlayLogic.getServerData(context, isFree));

        if (!endedPrematurely) {
            if (TournamentHandler.isFriendsMatch(context)) {
                ScoresContentHandler.getInstance().requestCall("CREATE_OFFLINE_CHALLENGE", null, LISTENER_KEY, REQUEST_TAG_OFFLINE_CHALLENGE,
                        gamePlayLogic.getCreateOfflineChallengeData(context, isFree));
            } else {
                String bucketData = gamePlayLogic.getMatchBucketData(context, isFree);
                if (bucketData != null) {
                    ScoresContentHandler.getInstance().requestCall("SUBMIT_MATCH_BUCKET", null, LISTENER_KEY, REQUEST_TAG_MATCH_BUCKET, bucketData);
                }
            }
        }
    }

    /**
     * The card sells the freedom pass, so it comes up only for a player without one, and only
     * when the metadata holds a pass (the card reads the first pass id).
     */
    private void showFreedomPassCard() {
        if (!FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext())
                && !FreedomPassMetadataHandler.getFreedomPassIds(getApplicationContext()).isEmpty()) {
            findViewById(R.id.freedom_pass_container).setVisibility(View.VISIBLE);
            freedomPassCardFragment = new FreedomPassCardFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.freedom_pass_container, freedomPassCardFragment).commit();
        }
    }

    /**
     * Called by the card's close buttons and by its "play now", which finishes this screen right
     * after: commit() keeps the card attached until then, commitNow() would detach it first.
     */
    public void removeFreedomPassFragment() {
        if (freedomPassCardFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(freedomPassCardFragment).commit();
            freedomPassCardFragment = null;
            findViewById(R.id.freedom_pass_container).setVisibility(View.GONE);
        }
    }
}
