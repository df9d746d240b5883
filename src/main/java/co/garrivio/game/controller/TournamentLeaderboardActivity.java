/*
 * Shows a question layout in the bottom container and, one second later, replaces it with a
 * leaderboard built from four hard-coded player JSON objects through LeaderBoardHandlerClass. A
 * main-looper handler runs a per-second countdown from 10 on the timer text and progress bar. When
 * that countdown drops below zero, it resets and renders the question layout again. That call
 * restarts the one-second leaderboard step.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garrivio.LeaderBoardHandlerClass;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TournamentLeaderboardActivity extends CustomAppCompatActivity {

    private static final int DISPLAY_PROGRESS = 101;
    private static final int DISPLAY_RECYCLERVIEW = 102;

    private RelativeLayout questionLayout;
    private RelativeLayout leaderboardLayout;
    private TextView timer;
    private FrameLayout bottomContainer;
    private int countDown = 10;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    int count =0;
    LeaderBoardHandlerClass leaderBoardHandlerClass;


    /**
     * Bound to the main looper, so the timer and progress bar updates run on the UI thread
     * wherever the message is sent from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DISPLAY_PROGRESS) {
                // Trace from 10: the first message shows 9 and the tenth shows 0, each scheduling
                // the next. The eleventh shows -1, is not rescheduled, resets the count to 10 and
                // re-renders the question, so eleven messages make one cycle.
                countDown = countDown - 1;
                timer.setText(String.valueOf(countDown));
                progressBar.setProgress(countDown);

                if (countDown > -1) {
                    handler.sendEmptyMessageDelayed(DISPLAY_PROGRESS, 1000);
            }

                // The reset must come after the display update, otherwise the -1 step would never
                // reach renderQuestionLayout.
                if(countDown < 0){
                    countDown = 10;
                    renderQuestionLayout();
                }
        }
    }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_play_activity);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        leaderBoardHandlerClass = new LeaderBoardHandlerClass(TournamentLeaderboardActivity.this, null);
        renderQuestionLayout();
    }

    /**
     * Renders the question layout, then the leaderboard with sample data after a delay
     */
    public void renderQuestionLayout(){
        // The container is emptied first so it holds only the question layout. The same container
        // is later handed to renderLeaderboard.
        bottomContainer.removeAllViews();
        questionLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.game_play_question, null, false);
        bottomContainer.addView(questionLayout);

        // new Handler() uses the calling thread's looper. This method is called from onCreate and
        // from the main-looper handler, so the delayed build runs on the main thread after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<JSONObject> playersDetail = new ArrayList<>();
                // The first loop adds one entry, "abc0", and the second adds "abc0" to "abc2". The
                // list therefore has four objects, with "abc0" twice.
                for(int i =0 ; i < 1 ; i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("un", "abc"+i);
                        jsonObject1.put("ud", "adsasd");
                        jsonObject1.put("lt", 2);
                        jsonObject1.put("cs", 2);
                        jsonObject1.put("ct", 4);
                        jsonObject1.put("wa", false);
                        jsonObject1.put("aj", "");
                        jsonObject1.put("ic", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    playersDetail.add(jsonObject1);
                }
                for(int i =0 ; i < 3 ; i++) {

                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("un","abc"+i);
                        jsonObject1.put("ud" ,"adsasd");
                        jsonObject1.put("lt" ,2);
                        jsonObject1.put("cs" ,2);
                        jsonObject1.put("ct" ,4);
                        jsonObject1.put("wa" ,false);
                        jsonObject1.put("aj","");
                        jsonObject1.put("ic",true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    playersDetail.add(jsonObject1);
                }

                try {
                    // Any exception from rendering is printed and swallowed, so it does not escape
                    // the posted Runnable.
                    leaderBoardHandlerClass.renderLeaderboard(bottomContainer, playersDetail, true, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
}
