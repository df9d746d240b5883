/*
 * Runs the waiting screen before an offline match that replays a friend's recorded answers.
 * onCreate registers a response listener and fetches the challenge by the key from the intent;
 * once the server's rules load into the shared game-play logic, it fills the player slots and
 * schedules the start. A main-thread handler cycles five banner layouts, and each banner message
 * schedules the next until removeAnimation or onDestroy cancels them. Server status codes choose
 * between starting the game, opening the detail screen, showing an error dialog or returning home;
 * error dialogs and the back button end in leavePage.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameDialogUtil;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sfs2x.client.entities.User;

public class OfflineSearchActivity extends CustomAppCompatActivity {

    private TextView topContainer, topContainer1, topContainer2;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourthLayout;
    private LinearLayout fifthLayout;
    private TextView textView;
    /**
     * Challenge key taken from the "g_key" extra. It is sent as "ID" on fetch and "unique_key" on
     * consumption, and becomes "match_id" when redirecting to the detail screen.
     */
    private String matchKey;
    /**
     * Tournament detail for the selected type, loaded in onCreate before any profile setup reads
     * its cash fee; the fee picks which banners the cycle shows.
     */
    private TournamentMetadata metadata;
    private Dialog dialog;
    /**
     * Milliseconds between a successful challenge fetch and START_GAME, so the fetched profiles
     * stay on screen for 6 seconds.
     */
    private long shortDelay = 6000;
    private String myJid = "";

    /**
     * Stays false until the first onResume, so that call does not resume sound and no pause
     * happens before it; each later onPause and onResume pauses and resumes the game sound.
     */
    private boolean isAutoPause = false;
    /**
     * Set to the number of consumed users each time a consumption request is built.
     */
    private int playerCount = 0;
    private int consumptionCounter = 0;

    /**
     * The five player slots in order f1_l to f5_l, rebuilt by initUserLayouts. Each view's tag
     * holds the player name, or "" for an empty slot; hideSearchViews reads the tag.
     */
    private ArrayList<View> userLayouts = new ArrayList<>();
    /**
     * Decides whether back press asks for confirmation in a leave dialog before leaving.
     */
    private boolean isLobbyLocked = false;
    private static final String SEARCHING_PAGE = "searching_page";
    private static final String LISTENER_KEY_GAME_SEARCH = "game_search_listener_key";

    private static final String REQUEST_TAG_FETCH_OFFLINE_CHALLENGE = "request_tag_fetch_offline_challenge";
    private static final String REQUEST_TAG_CALL_CONSUMPTION = "request_tag_call_consumption";

    /**
     * Message codes for the handler: each DISPLAY_ code slides in one banner, and START_GAME opens
     * the game.
     */
    private static final int DISPLAY_FIRST = 103;
    private static final int DISPLAY_SECOND = 104;
    private static final int DISPLAY_THIRD = 105;
    private static final int DISPLAY_FOURTH = 106;
    private static final int DISPLAY_FIFTH = 107;
    private static final int START_GAME = 201;
    /**
     * Counts challenge fetch attempts across retries; requestOfflineChallenge stops sending once
     * it reaches 4.
     */
    private int challengeFetchCounter;


    private void updateLogs(String log) {
    }

    /**
     * Bound to the main looper, so view changes and animations in handleMessage run on the UI
     * thread. Delayed messages from any caller land here in order.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISPLAY_FIRST:
                    // Hides the winnings panel that removeAnimation may have shown, so it does not
                    // overlap the banners.
                    final LinearLayout linearLayout = findViewById(R.id.winning_layout);
                    linearLayout.setVisibility(View.GONE);
                    // Whatever the cash fee, this step slides the fifth banner out to the right,
                    // shows only the first, slides it in from the left over 500 ms, and queues the
                    // next step 2.5 s later.
                    if (metadata.getCashFee() == 0) {
                        GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);//phase_5
                        hideView(1);
                        GameLifeUtil.translateAnimation(firstLayout, -screenWidth(), 0, 0, 0, 500);//phase_1
                    } else {
                        GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);//phase_5
                        hideView(1);
                        GameLifeUtil.translateAnimation(firstLayout, -screenWidth(), 0, 0, 0, 500);//phase_1
                    }
                    handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 2500);
                    break;
                case DISPLAY_SECOND:

                    // In the friends category the cycle runs SECOND to FIFTH when the fee is 0,
                    // otherwise SECOND, THIRD, FOURTH, FIFTH, then back to SECOND. The first
                    // banner is skipped after the start.
                    if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                        if (metadata.getCashFee() == 0) {
                            GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);//phase_5
                            hideView(2);
                            GameLifeUtil.translateAnimation(secondLayout, -screenWidth(), 0, 0, 0, 500);
                            handler.sendEmptyMessageDelayed(DISPLAY_FIFTH, 2500);
                        } else {
                            GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);//phase_5
                            hideView(2);
                            GameLifeUtil.translateAnimation(secondLayout, -screenWidth(), 0, 0, 0, 500);
                            handler.sendEmptyMessageDelayed(DISPLAY_THIRD, 2500);
                        }
                    } else {

                        // Outside friends, the banner shown before this step is the first. A zero
                        // fee jumps to FIFTH, skipping the third and fourth banners.
                        GameLifeUtil.translateAnimation(firstLayout, 0, screenWidth(), 0, 0, 500);//phase_1
                        hideView(2);
                        GameLifeUtil.translateAnimation(secondLayout, -screenWidth(), 0, 0, 0, 500);//phase_2
                        if (metadata.getCashFee() == 0) {
                            handler.sendEmptyMessageDelayed(DISPLAY_FIFTH, 2500);
                        } else {
                            handler.sendEmptyMessageDelayed(DISPLAY_THIRD, 2500);
                        }
                    }
                    break;
                case DISPLAY_THIRD:
                    // Runs only for a nonzero fee: slides out the second banner and brings in the
                    // third.
                    GameLifeUtil.translateAnimation(secondLayout, 0, screenWidth(), 0, 0, 500);//phase_2
                    hideView(3);
                    GameLifeUtil.translateAnimation(thirdLayout, -screenWidth(), 0, 0, 0, 500);//phase_3
                    handler.sendEmptyMessageDelayed(DISPLAY_FOURTH, 2500);
                    break;
                case DISPLAY_FOURTH:
                    GameLifeUtil.translateAnimation(thirdLayout, 0, screenWidth(), 0, 0, 500);//phase_3
                    hideView(4);
                    GameLifeUtil.translateAnimation(fourthLayout, -screenWidth(), 0, 0, 0, 500);//phase_4
                    handler.sendEmptyMessageDelayed(DISPLAY_FIFTH, 2500);
                    break;
                case DISPLAY_FIFTH:


                    // Slides out whichever banner came just before: the second on the zero-fee
                    // path, the fourth otherwise. Then it loops to SECOND for friends or FIRST for
                    // other categories.
                    if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                        if (metadata.getCashFee() == 0) {
                            GameLifeUtil.translateAnimation(secondLayout, 0, screenWidth(), 0, 0, 500);
                        } else {
                            GameLifeUtil.translateAnimation(fourthLayout, 0, screenWidth(), 0, 0, 500);
                        }
                        hideView(5);
                        GameLifeUtil.translateAnimation(fifthLayout, -screenWidth(), 0, 0, 0, 500);
                        handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 2500);

                    } else {
                        if (metadata.getCashFee() == 0) {
                            GameLifeUtil.translateAnimation(secondLayout, 0, screenWidth(), 0, 0, 500);
                        } else {
                            GameLifeUtil.translateAnimation(fourthLayout, 0, screenWidth(), 0, 0, 500);
                        }
                        hideView(5);
                        GameLifeUtil.translateAnimation(fifthLayout, -screenWidth(), 0, 0, 0, 500);
                        handler.sendEmptyMessageDelayed(DISPLAY_FIRST, 2500);

                    }
                    break;
                // Reached after a successful fetch plus shortDelay, or 3 s after a non-200
                // consumption reply. Either way it goes straight to the game screen.
                case START_GAME:
                    updateLogs("Consumption succes");
                    moveToGamePlay();
                    break;
            }
        }
    };

    /**
     * Handles replies for both request tags registered under LISTENER_KEY_GAME_SEARCH and routes
     * them by tag.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {

        @Override
        public void handleContent(String tag, String response, int statusCode) {

            if (tag.equals(REQUEST_TAG_FETCH_OFFLINE_CHALLENGE)) {
                // HTTP 200 means a body was received; its own "status" field then decides the
                // outcome. Any other HTTP code retries the fetch, and requestOfflineChallenge caps
                // the attempts.
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        int status = jsonObject.getInt("status");
                        if (status == 200) {

                            // Loads the challenge JSON into the shared game-play logic. The
                            // players it yields then fill the slots, and the game starts after
                            // shortDelay.
                            boolean isSuccess = GamePlayHandler.getInstance().getGamePlayLogic().setUpOfflineGameRules(jsonObject);

                            if (isSuccess) {
                                updateLogs("CHALLENGE FETCH COMPLETE");
                                setUpPlayerProfiles(GamePlayHandler.getInstance().getGamePlayLogic().getPlayers());
                                handler.sendEmptyMessageDelayed(START_GAME, shortDelay);
                            } else {
                                showConsumptionError("Something went wrong\n");
                            }

                        } else if (status == 150) {
                            String info = jsonObject.getString("info");
                            String message = "";
                            if (info.equals("Already Played")) {

                                // The detail screen gets JSON with "match_id" and "home" as its
                                // "ID" extra. If any step here throws, message stays empty and the
                                // error dialog below shows with no text.
                                JSONObject key = new JSONObject();
                                try {
                                    key.put("match_id", matchKey);
                                    key.put("home", true);

                                    Intent intent = new Intent(OfflineSearchActivity.this, OfflineDetailActivity.class);
                                    intent.putExtra("ID", key.toString());
                                    startActivity(intent);
                                    finish();
                                    return;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (info.equals("No Room Left")) {
                                message = "This challenge has been completed";
                            } else if (info.equals("Challenge Expired Or Not Created")) {
                                message = "This challenge has expired";
                            } else if (info.equals("Error In Consumption")) {
                                message = "You don't have enough lives";
                            } else {
                                message = "Something is wrong with this challenge. Try another";
                            }

                            // Kept in the field so the click handler can cancel this dialog before
                            // leaving the page.
                            dialog = GameDialogUtil.showChallengeErrorDialog(OfflineSearchActivity.this, message, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null) {
                                        dialog.cancel();
                                    }
                                    failedToInitiateGame();
                                }
                            });
                        } else if (status == 45) {
                            if (CustomAppCompatActivity.getActiveActivity() != null) {
                                JSONObject update = jsonObject.getJSONObject("update");
                                UserUtil.setAppUpdate(getApplicationContext(), update.toString());
                                failedToInitiateGame();
                            }
                        } else {
                            showConsumptionError("We are not able to start your challenge" + "\n" + "Try again later");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    requestOfflineChallenge(matchKey);
                }

            } else if (tag.equals(REQUEST_TAG_CALL_CONSUMPTION)) {
                if (statusCode == 200) {
                    try {
                        int status = new JSONObject(response).getInt("status");
                        // Both 200 and 150 count as a successful consumption and move on to the
                        // game.
                        if (status == 200 || status == 150) {
                            updateLogs("Consumption succes");
                            moveToGamePlay();
                        } else {
                            showConsumptionError("You can not play this challenge");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a non-200 HTTP reply the consumption is not re-sent; START_GAME fires
                    // after 3 s and opens the game directly.
                    handler.sendEmptyMessageDelayed(START_GAME, 3000);
                }
            }
        }
    };

    /**
     * NEW_TASK with CLEAR_TASK makes this screen the root of a fresh task, which is why leaving
     * starts HomeActivity explicitly.
     */
    public static void startOfflineSearch(Activity context, String key) {
        Intent intent = new Intent(context, OfflineSearchActivity.class);
        intent.putExtra("g_key", key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Hides the timer text, shows the loading indicator and hides every slot whose tag is empty.
     * It reads the textView field, which updateSearchTimer assigns; initGameSearch calls that
     * first, and from onCreate on the main thread runOnUiThread runs each block at once.
     */
    private void hideSearchViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                textView.setVisibility(View.INVISIBLE);
                ((AVLoadingIndicatorView) findViewById(R.id.avi)).setVisibility(View.VISIBLE);

                for (View view : userLayouts) {
                    if (TextUtils.isEmpty((String) view.getTag())) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Hides all five banners, then shows the one numbered 1 to 5; any other value leaves all five
     * hidden.
     */
    private void hideView(int toshow) {
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        fourthLayout.setVisibility(View.GONE);
        fifthLayout.setVisibility(View.GONE);
        if (toshow == 1) {
            firstLayout.setVisibility(View.VISIBLE);
        } else if (toshow == 2) {
            secondLayout.setVisibility(View.VISIBLE);
        } else if (toshow == 3) {
            thirdLayout.setVisibility(View.VISIBLE);
        } else if (toshow == 4) {
            fourthLayout.setVisibility(View.VISIBLE);
        } else if (toshow == 5) {
            fifthLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call sets the progress bar's maximum, and later calls set its progress. Both write
     * the number into the timer text, so a first call with 20 gives max 20 and text "20".
     */
    private void updateSearchTimer(final int timer, final boolean willSetupFirstTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar prgSearch = findViewById(R.id.progress_bar);

                if (willSetupFirstTime) {
                    prgSearch.setMax(timer);
                } else {
                    prgSearch.setProgress(timer);
                }

                textView = findViewById(R.id.timer);
                textView.setText("" + timer);
            }
        });
    }

    /**
     * This dialog is not stored, so its click only leaves the page.
     */
    private void showConsumptionError(String message) {
        GameDialogUtil.showChallengeErrorDialog(OfflineSearchActivity.this, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failedToInitiateGame();
            }
        });
    }

    /**
     * The counter rises before the check, so calls 1 to 3 send a request and the fourth shows
     * "Failed to fetch the challenge" instead.
     */
    private void requestOfflineChallenge(String matchKey) {
        challengeFetchCounter++;
        if (challengeFetchCounter < 4) {
            HashMap<String, String> paramsMap = CommonUtil.getDefaultParameters(getApplicationContext());
            paramsMap.put("ID", matchKey);
            ScoresContentHandler.getInstance().requestCall("FETCH_OFFLINE_CHALLENGE", paramsMap,
                    LISTENER_KEY_GAME_SEARCH, REQUEST_TAG_FETCH_OFFLINE_CHALLENGE);
        } else {
            showConsumptionError("Failed to fetch the challenge");
        }
    }

    /**
     * Builds the consumption request from the default parameters plus the match key, the
     * tournament type and a one-element JSON array holding only the user's own jid. The
     * consumed-user list is used only to set playerCount.
     */
    private void requestConsumptionCall() {

        HashMap<String, String> paramsMap = CommonUtil.getDefaultParameters(getApplicationContext());
        paramsMap.put("unique_key", matchKey);
        paramsMap.put("match_type", metadata.getType());

        List<User> users = GamePlayHandler.getInstance().getGamePlayLogic().getConsumedUsers();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(myJid);

        playerCount = users.size();

        paramsMap.put("usernames", jsonArray.toString());

        paramsMap.put("multi_bot_match", String.valueOf(GamePlayHandler.getInstance().getGamePlayLogic().isMultiBotMatch()));

        ScoresContentHandler.getInstance().requestCall("CALL_CONSUMPTION", paramsMap, LISTENER_KEY_GAME_SEARCH, REQUEST_TAG_CALL_CONSUMPTION);
    }

    /**
     * Resets all slots, then fills slot i with player i. There are exactly five slots, so more
     * than five players would throw on the index.
     */
    private void setUpPlayerProfiles(final List<User> users) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                initUserLayouts();

                for (int pos = 0; pos < users.size(); pos++) {
                    User user = users.get(pos);

                    LinearLayout userLayout = (LinearLayout) userLayouts.get(pos);
                    userLayout.setTag(user.getName());
                    userLayout.setVisibility(View.VISIBLE);

                    // Relies on the slot layout: child 0 is a FrameLayout wrapping the avatar
                    // ImageView, and child 1 is the name TextView.
                    FrameLayout frameLayout = (FrameLayout) userLayout.getChildAt(0);
                    ImageView userImageView = (ImageView) frameLayout.getChildAt(0);
                    // The avatar URL comes from the user variable "ui" and the name from "un".
                    // Glide shows the default user icon until the image loads.
                    String imageUrl = user.getVariable("ui").getStringValue();

                    Glide.with(getApplicationContext())
                            .load(Uri.parse(imageUrl))
                            .dontAnimate()
                            .placeholder(R.drawable.ic_user)
                            .into(userImageView);

                    String userNameFromUrl = user.getVariable("un").getStringValue();
                    TextView userNameTextView = (TextView) userLayout.getChildAt(1);

                    userNameTextView.setText(userNameFromUrl);

                    // Runs once, after the last slot, and only for paid matches. With more than
                    // one player it plays a sound and swaps the banners for the winnings panel;
                    // with one player the banner cycle starts after 500 ms, at SECOND for friends
                    // and FIRST otherwise.
                    if (metadata.getCashFee() > 0 && pos == users.size() - 1) {

                        if (users.size() > 1) {
                            GameSound.getInstance().play("player_found", false);
                            removeAnimation(users);
                        } else {
                            if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                                handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 500);
                            } else {
                                handler.sendEmptyMessageDelayed(DISPLAY_FIRST, 500);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Order matters here. Metadata must load before setUpPlayerProfiles reads the cash fee, the
     * banner fields must be bound by initView before the handler touches them, and the listener
     * must be registered before initGameSearch sends the fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);

        LottieAnimationView lottieAnimationView1 = findViewById(R.id.lottieAnimationView1);
        LottieAnimationView lottieAnimationView2 = findViewById(R.id.lottieAnimationView2);
        lottieAnimationView1.setAnimation("stars_moon_bg.json");
        lottieAnimationView1.loop(true);
        lottieAnimationView1.playAnimation();

        lottieAnimationView2.setAnimation("shootstar_planet_rocket.json");
        lottieAnimationView2.loop(true);
        lottieAnimationView2.playAnimation();

        LottieAnimationView progrssBar = findViewById(R.id.progress_lottie);
        progrssBar.setAnimation("spinner.json");
        progrssBar.loop(true);
        progrssBar.playAnimation();

        matchKey = getIntent().getStringExtra("g_key");
        String selectedType = TournamentHandler.getSelectedType(getApplicationContext());
        metadata = TournamentHandler.getTournamentDetail(getApplicationContext(), selectedType);

        myJid = TinyDB.getInstance(getApplicationContext()).getString("userjid");

        GamePlayHandler.getInstance().getGamePlayLogic().initGameSearch();
        String name = TinyDB.getInstance(this).getString("name");
        String url = TinyDB.getInstance(this).getString("image_url");

        // Marks the shared game-play logic as an offline match for this user, with the stored name
        // and image, before its player list is first read for the slots.
        GamePlayHandler.getInstance().getGamePlayLogic().setOfflineMatch(true, myJid, name, url);
        initView();
        setUpPlayerProfiles(GamePlayHandler.getInstance().getGamePlayLogic().getPlayers());

        GamePlayHandler.getInstance().getGamePlayLogic().setUpPlayerData(myJid, false);

        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY_GAME_SEARCH);

        initGameSearch();

        GameSound.getInstance().loadSoundForGamePlay(getApplicationContext());
        GameSound.getInstance().loadMediaSoundForSearch(this);
        GameSound.getInstance().startMediaSound(this, true);


        HashMap<String, Object> map = new HashMap();
        map.put("quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()));
        map.put("match_type ", TournamentHandler.getSelectedType(getApplicationContext()));

        // Reports a "searching" analytics event with the selected quiz type and match type.
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "searching", map);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isAutoPause) {
            GameSound.getInstance().resume();
        }
        isAutoPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAutoPause) {
            GameSound.getInstance().pause();
        }
    }

    /**
     * Drops every pending banner and START_GAME message, so none runs against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds the slots and banners, then shows the first banner with its fixed text. The local
     * textView here is the start_match label, not the timer field.
     */
    private void initView() {
        //Set up all the views.
        initUserLayouts();
        initToplayout();

        TextView textView = findViewById(R.id.start_match);

        firstLayout.setVisibility(View.VISIBLE);
        TextView textView1 = firstLayout.findViewById(R.id.first_textView);
        textView1.setText("Your friends recorded answers will be played in this match");
        textView.setText("STARTING MATCH");

    }

    private void initToplayout() {
        firstLayout = findViewById(R.id.first_layout);
        secondLayout = findViewById(R.id.second_layout);
        thirdLayout = findViewById(R.id.third_layout);
        fourthLayout = findViewById(R.id.fourth_layout);
        fifthLayout = findViewById(R.id.fifth_layout);
    }

    /**
     * Clears the list first so repeated calls keep exactly five entries. Each slot is reset to the
     * "searching" text, the default icon, an empty tag and GONE.
     */
    private void initUserLayouts() {

        userLayouts.clear();

        for (int pos = 0; pos < 5; pos++) {

            LinearLayout userLayout;
            ImageView flagImageView;
            TextView userNameTextView;

            switch (pos) {

                case 0:

                    userLayout = findViewById(R.id.f1_l);
                    FrameLayout frameLayout = (FrameLayout) userLayout.getChildAt(0);
                    flagImageView = (ImageView) frameLayout.getChildAt(0);
                    userNameTextView = (TextView) userLayout.getChildAt(1);

                    userNameTextView.setText(getString(R.string.searching));
                    flagImageView.setImageResource(R.drawable.ic_user);
                    userLayout.setTag("");

                    userLayout.setVisibility(View.GONE);
                    userLayouts.add(userLayout);
                    break;

                case 1:

                    userLayout = findViewById(R.id.f2_l);
                    FrameLayout frameLayout1 = (FrameLayout) userLayout.getChildAt(0);
                    flagImageView = (ImageView) frameLayout1.getChildAt(0);
                    userNameTextView = (TextView) userLayout.getChildAt(1);

                    userNameTextView.setText(getString(R.string.searching));
                    flagImageView.setImageResource(R.drawable.ic_user);
                    userLayout.setTag("");

                    userLayout.setVisibility(View.GONE);
                    userLayouts.add(userLayout);
                    break;

                case 2:

                    userLayout = findViewById(R.id.f3_l);
                    FrameLayout frameLayout2 = (FrameLayout) userLayout.getChildAt(0);
                    flagImageView = (ImageView) frameLayout2.getChildAt(0);
                    userNameTextView = (TextView) userLayout.getChildAt(1);

                    userNameTextView.setText(getString(R.string.searching));
                    flagImageView.setImageResource(R.drawable.ic_user);
                    userLayout.setTag("");

                    userLayout.setVisibility(View.GONE);
                    userLayouts.add(userLayout);
                    break;

                case 3:

                    userLayout = findViewById(R.id.f4_l);
                    FrameLayout frameLayout3 = (FrameLayout) userLayout.getChildAt(0);
                    flagImageView = (ImageView) frameLayout3.getChildAt(0);
                    userNameTextView = (TextView) userLayout.getChildAt(1);

                    userNameTextView.setText(getString(R.string.searching));
                    flagImageView.setImageResource(R.drawable.ic_user);
                    userLayout.setTag("");

                    userLayout.setVisibility(View.GONE);
                    userLayouts.add(userLayout);
                    break;

                case 4:

                    userLayout = findViewById(R.id.f5_l);
                    FrameLayout frameLayout4 = (FrameLayout) userLayout.getChildAt(0);
                    flagImageView = (ImageView) frameLayout4.getChildAt(0);
                    userNameTextView = (TextView) userLayout.getChildAt(1);

                    userNameTextView.setText(getString(R.string.searching));
                    flagImageView.setImageResource(R.drawable.ic_user);
                    userLayout.setTag("");

                    userLayout.setVisibility(View.GONE);
                    userLayouts.add(userLayout);
                    break;
            }
        }
    }

    /**
     * Pauses the timer sound, sets a 20-unit timer, hides empty slots and starts the first
     * challenge fetch.
     */
    private void initGameSearch() {
        GameSound.getInstance().pause("timer_sound");

        int searchTimer = 20;

        updateSearchTimer(searchTimer, true);
        hideSearchViews();
        updateLogs("Calling questions");

        requestOfflineChallenge(matchKey);
    }

    private void failedToInitiateGame() {
        leavePage();
    }

    /**
     * Removes a pending START_GAME, so the game cannot open after the user has been sent home.
     * Banner messages stay queued until onDestroy.
     */
    private void leavePage() {
        handler.removeMessages(START_GAME);
        GameSound.getInstance().pause("timer_sound");
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Logs a "match_begun" event whose forced-ghost value has "_" prepended. It then stops the
     * timer sound and unloads challenge sounds before opening the game screen and finishing.
     */
    private void moveToGamePlay() {

        HashMap<String, Object> map = new HashMap();
        map.put("quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()));
        map.put("playing_with", "friend_ghost");
        map.put("forced_ghost_match", "_" + WinPercentHandler.getGhostEnforced(getApplicationContext()));

        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "match_begun", map);

        GameSound.getInstance().pause("timer_sound");
        GameSound.getInstance().unloadSoundForGameChallenge();
        OfflineGameActivity.startActivity(this);
        finish();
    }

    /**
     * Cancels all five queued banner steps and their running animations, hides the banners, and
     * shows the prize for the current player count. For example, 3 users shows "₹" followed by
     * getCashForPlayers(3).
     */
    private void removeAnimation(List<User> users) {

        handler.removeMessages(DISPLAY_FIRST);
        handler.removeMessages(DISPLAY_SECOND);
        handler.removeMessages(DISPLAY_THIRD);
        handler.removeMessages(DISPLAY_FOURTH);
        handler.removeMessages(DISPLAY_FIFTH);

        firstLayout.clearAnimation();
        secondLayout.clearAnimation();
        thirdLayout.clearAnimation();
        fourthLayout.clearAnimation();
        fifthLayout.clearAnimation();

        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        fourthLayout.setVisibility(View.GONE);
        fifthLayout.setVisibility(View.GONE);

        //Show the winning cash for the current player count
        TextView winningCount = findViewById(R.id.winning_count);
        LinearLayout linearLayout = findViewById(R.id.winning_layout);
        linearLayout.setVisibility(View.VISIBLE);
        winningCount.setText("₹" + metadata.getCashForPlayers(users.size()));
        GameSound.getInstance().play("winning_sound", false);

    }

    /**
     * Returns twice the screen width, so banners slide that far. A 1080 px screen gives a 2160 px
     * offset, which starts or ends each banner fully off screen.
     */
    private int screenWidth(){
        return CommonUtil.getScreenWidth(this) * 2;
    }

    /**
     * Replaces the default back behaviour. setShouldPause(false) is called first on both paths.
     */
    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        if (isLobbyLocked) {
            // Reads the tournament detail again for the current selection, and passes its fee to
            // the leave dialog.
            String selectedType = TournamentHandler.getSelectedType(getApplicationContext());
            TournamentMetadata metadata = TournamentHandler.getTournamentDetail(getApplicationContext(), selectedType);
            this.dialog = FriendsTournamentDialogs.showLeaveMatchDialog(this, metadata.getCashFee(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm click plays the button sound, cancels the dialog and leaves to
                    // HomeActivity.
                    GameSound.getInstance().play("universal_button", false);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    failedToInitiateGame();
                }
            });
        } else {
            failedToInitiateGame();
        }
    }
}
