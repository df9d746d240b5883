/*
 * Runs the matchmaking screen that sits between choosing a tournament and starting play. For the
 * "random" category it connects and logs in to the game server. Otherwise it reads the room that
 * was already joined. Server callbacks arrive through gameListener, and REST responses arrive
 * through contentListener. Between them they fetch and share the question set, lock the lobby,
 * record entry consumption and then hand off to GameActivity or OfflineGameActivity. The
 * main-thread handler runs the looping promo-card slideshow and the one-by-one reveal of bot
 * profiles. Shared flags such as isLobbyLocked and isMultiBotProfileStarted/Completed decide which
 * of these paths later callbacks take.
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

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameListener;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GamePlayLogic;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.gcm.GCMNotificationHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;

public class GameSearchActivity extends CustomAppCompatActivity {
    private static final String SEARCHING_PAGE = "searching_page";
    /**
     * Key under which contentListener is registered with ScoresContentHandler, and the key passed
     * with each request, so that responses to both calls below are delivered here.
     */
    private static final String LISTENER_KEY_GAME_SEARCH = "game_search_listener_key";
    /**
     * Request tags let handleContent tell a question-fetch response apart from a consumption
     * response, since both arrive on the same listener.
     */
    private static final String REQUEST_TAG_FETCH_QUESTION = "request_tag_fetch_question";

    /**
     * Handler message that launches the offline match. It re-posts itself every 500 ms until the
     * bot-profile reveal has finished.
     */
    private static final int START_OFFLINE_MATCH = 201;

    /**
     * Handler messages DISPLAY_FIRST to DISPLAY_FIFTH each slide one of the five top cards in and
     * schedule the next card 2500 ms later, which forms an endless carousel.
     */
    private static final int DISPLAY_FIRST = 103;
    private static final int DISPLAY_SECOND = 104;
    private static final int DISPLAY_THIRD = 105;
    private static final int DISPLAY_FOURTH = 106;
    private static final int DISPLAY_FIFTH = 107;
    /**
     * Handler message that reveals one more bot profile per tick until every player from the game
     * logic is shown.
     */
    private static final int ADD_PLAYERS = 202;
    private static final String REQUEST_TAG_CALL_CONSUMPTION = "request_tag_call_consumption";

    /**
     * Builds the launch intent by copying every extra from the caller's intent. It then writes
     * "re" and "random_match" explicitly, so that they read false when the caller did not set
     * them.
     */
    public static void startActivity(Activity activity, Intent intent) {
        Intent i = new Intent(activity, GameSearchActivity.class);
        // Every extra is carried over, such as an invite's room and event; "re" and
        // "random_match" default to false when missing.
        i.putExtras(intent);
        i.putExtra("re", intent.getBooleanExtra("re", false));
        i.putExtra("random_match", intent.getBooleanExtra("random_match", false));
        activity.startActivity(i);
    }

    /**
     * Tournament settings for the selected type, loaded in onCreate. Fee, player count, search
     * time and free/cash checks all read from here, so nothing that uses it may run before
     * onCreate sets it.
     */
    private TournamentMetadata metadata;

    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourthLayout;
    private LinearLayout fifthLayout;
    private TextView textView;
    private Dialog dialog;
    /**
     * Number of bot profiles currently revealed by ADD_PLAYERS. It starts at 1 because the local
     * player already fills the first slot.
     */
    private int addedSize = 1;
    /**
     * Local user's id, read from TinyDB in onCreate. Events whose "u" field equals it are the ones
     * this device must act on.
     */
    private String myJid = "";
    /**
     * False until the first onResume, so the first pause/resume pair around creation does not
     * touch sounds. From the second onResume on, pause and resume are passed to GameSound.
     */
    private boolean isAutoPause = false;
    /**
     * Consumed-player count captured by requestConsumptionCall and later sent to the server once
     * consumption succeeds.
     */
    private int playerCount = 0;
    /**
     * Set when a "cc" event arrives, so that a later connection failure reports a
     * consumption-failure analytics event.
     */
    private boolean isConsumptionCalled = false;
    /**
     * Room variable "mk" of the joined room. Used as the key for local match records and in
     * analytics.
     */
    private String matchKey = "";
    /**
     * isMultiBotProfileStarted guards against starting the reveal twice.
     * isMultiBotProfileCompleted tells START_OFFLINE_MATCH that the reveal is over.
     */
    private boolean isMultiBotProfileStarted = false;
    private boolean isMultiBotProfileCompleted = false;
    /**
     * Set only on the "st" path, so that the reveal started there ends by launching the offline
     * match. A reveal started from lobbyLocked waits for "st" instead.
     */
    private boolean canStartMatch = false;
    private TextView topContainer1, topContainer2,topContainer;
    /**
     * The five player slots in screen order. A slot's tag holds the user name shown in it, and an
     * empty tag means the slot is unused.
     */
    private ArrayList<View> userLayouts = new ArrayList<>();

    /**
     * Becomes true in lobbyLocked. After that, roster updates no longer rebuild the slots; they
     * only mark leavers, and the back button asks for confirmation.
     */
    private boolean isLobbyLocked = false;

    /**
     * Bound to the main looper, so every case can touch views directly even when posted from
     * server callback threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Both fee branches do the same thing: slide the fifth card out to the right, show
                // only the first card and slide it in from the left. A 2x screen-width offset
                // keeps the card fully off screen at the start.
                case DISPLAY_FIRST:

                    View winLayout = findViewById(R.id.winning_layout);
                    winLayout.setVisibility(View.GONE);

                    if (metadata.getCashFee() == 0) {
                        GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);
                        hideView(1);
                        GameLifeUtil.translateAnimation(firstLayout, -screenWidth(), 0, 0, 0, 500);

                    } else {
                        GameLifeUtil.translateAnimation(fifthLayout,0, screenWidth(), 0, 0,500);
                        hideView(1);
                        GameLifeUtil.translateAnimation(firstLayout, -screenWidth(), 0, 0, 0, 500);

                    }

                    handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 2500);
                    break;

                case DISPLAY_SECOND:
                    // The carousel order depends on category and fee. Friends games skip the first
                    // card, so the card leaving here is the fifth. Elsewhere the first card
                    // leaves. Free matches jump straight to the fifth card; paid ones go on to the
                    // third. For example, a paid random match cycles FIRST, SECOND, THIRD, FOURTH,
                    // FIFTH, FIRST.
                    if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                        if (metadata.getCashFee() == 0) {
                            GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);
                            hideView(2);
                            GameLifeUtil.translateAnimation(secondLayout, -screenWidth(), 0, 0, 0, 500);
                            handler.sendEmptyMessageDelayed(DISPLAY_FIFTH, 2500);
                        } else {
                            GameLifeUtil.translateAnimation(fifthLayout, 0, screenWidth(), 0, 0, 500);
                            hideView(2);
                            GameLifeUtil.translateAnimation(secondLayout, -screenWidth(), 0, 0, 0, 500);
                            handler.sendEmptyMessageDelayed(DISPLAY_THIRD, 2500);
                        }
                    } else {
                        GameLifeUtil.translateAnimation(firstLayout, 0, screenWidth(), 0, 0, 500);
                        hideView(2);
                        GameLifeUtil.translateAnimation(secondLayout, -screenWidth(), 0, 0, 0, 500);
                        if (metadata.getCashFee() == 0) {
                            handler.sendEmptyMessageDelayed(DISPLAY_FIFTH, 2500);
                        } else {
                            handler.sendEmptyMessageDelayed(DISPLAY_THIRD, 2500);
                        }
                    }

                    break;

                // Only reached in paid matches. It replaces the second card with the third, then
                // queues the fourth.
                case DISPLAY_THIRD:
                    GameLifeUtil.translateAnimation(secondLayout, 0, screenWidth(), 0, 0, 500);
                    hideView(3);
                    GameLifeUtil.translateAnimation(thirdLayout, -screenWidth(), 0, 0, 0, 500);
                    handler.sendEmptyMessageDelayed(DISPLAY_FOURTH, 2500);
                    break;

                case DISPLAY_FOURTH:
                    GameLifeUtil.translateAnimation(thirdLayout, 0, screenWidth(), 0, 0, 500);
                    hideView(4);
                    GameLifeUtil.translateAnimation(fourthLayout, -screenWidth(), 0, 0, 0, 500);
                    handler.sendEmptyMessageDelayed(DISPLAY_FIFTH, 2500);
                    break;

                case DISPLAY_FIFTH:
                    // The card sliding out is the one shown before: the second card in free
                    // matches, the fourth in paid ones. Friends games loop back to SECOND and
                    // others to FIRST. For example, a free friends match alternates SECOND and
                    // FIFTH every 2.5 seconds.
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

                // Waits for the reveal to finish so the user sees every bot before play starts.
                // Once done, it stops the timer sound, unloads challenge sounds, opens the offline
                // game and closes this screen.
                case START_OFFLINE_MATCH:
                    if (isMultiBotProfileCompleted) {
                        GameSound.getInstance().pause("timer_sound");
                        GameSound.getInstance().unloadSoundForGameChallenge();
                        OfflineGameActivity.startActivity(GameSearchActivity.this);
                        finish();
                    } else {
                        handler.sendEmptyMessageDelayed(START_OFFLINE_MATCH, 500);
                    }
                    break;

                // Each tick grows addedSize by one and redraws the slots with that many players.
                // With 4 players and addedSize 1, the next tick shows 2, then 3, then 4, and the
                // following tick marks the reveal complete. The redraw and sound happen inside the
                // inner loop, so they repeat for each shown player.
                case ADD_PLAYERS:
                    List<User> onlyPlayersList = GamePlayHandler.getInstance().getGamePlayLogic().getPlayers();
                    List<User> tempList = new ArrayList<>();
                    if (addedSize < onlyPlayersList.size()) {
                        addedSize = addedSize + 1;
                        for (int i = 0; i < addedSize; i++) {
                            tempList.add(onlyPlayersList.get(i));
                            GameSound.getInstance().play("player_found", false);
                            setUpPlayerProfiles(tempList);
                        }

                        // nextInt(800) returns 0 to 799, so the next reveal comes 200 to 999 ms
                        // later, which staggers how bots appear.
                        long delay = new Random().nextInt(800) + 200L;
                        handler.sendEmptyMessageDelayed(ADD_PLAYERS, delay);
                    } else {
                        isMultiBotProfileCompleted = true;

                        if (canStartMatch) {
                            handler.sendEmptyMessageDelayed(START_OFFLINE_MATCH, 100);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives game-server callbacks. Those that touch views go through runOnUiThread,
     * setUpPlayerProfiles or the handler, since callbacks may arrive off the main thread.
     */
    private GameListener gameListener = new GameListener() {
        @Override
        public void connected(boolean connected) {
            // A failed connection reports a disconnection event (only if consumption had started)
            // and then leaves the screen.
            if (connected) {
                updateLogs("Connected");
            } else {
                updateLogs("Connection failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendConsumptionForCleverTap();
                        failedToInitiateGame();
                    }
                });
            }
        }

        @Override
        public void loggedIn() {
            super.loggedIn();
            updateLogs("Logged IN");
            GamePlayHandler.getInstance().getOwnGameProfile(getBaseContext());
            GameClient.getInstance().pushProfile(GameSearchActivity.this, metadata.getCashFee());
            // When ghost matches are enforced, the match group id is replaced by the user's own id
            // before the random-game request is sent.
            String grpId = metadata.getMatchGroupId();
            if (WinPercentHandler.getGhostEnforced(getApplicationContext())) {
                grpId = myJid;
            }
            // An accepted invite joins the inviter's room in place of the random request.
            String roomName = getIntent().getStringExtra("ROOM_NAME");
            if (roomName != null) {
                GameClient.getInstance().joinRoom(roomName);
            } else {
                GameClient.getInstance().requestRandomGame(getApplicationContext(), myJid, metadata.getCashFee(), metadata.getMaxPlayers(), metadata.getSearchTime(), grpId);
            }
        }

        @Override
        public void roomJoined(Room room) {
            super.roomJoined(room);
            updateLogs("Room Joined");
            // Captured here so that the local match record and leave-dialog status update can find
            // this match later.
            matchKey = GameClient.getInstance().getLastJoinedRoom().getVariable("mk").getStringValue();
            List<User> users = room.getPlayerList();
            setUpPlayerProfiles(users);
            // Free matches start the carousel here. Paid ones start it from setUpPlayerProfiles
            // while only one player is present. The friends category starts at the second card
            // because its cycle never shows the first.
            if (metadata.getCashFee() == 0) {
                if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                    handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 500);
                } else {
                    handler.sendEmptyMessageDelayed(DISPLAY_FIRST, 500);
                }
            }

            // Room variable "lt" is the initial search time. It sets the progress bar's maximum,
            // and later updateSearchTime ticks move the progress.
            int searchTime = room.getVariable("lt").getIntValue();
            updateSearchTimer(searchTime, true);
            // If the room already carries "rq", the rules are built from it locally. Otherwise
            // this device requests questions over REST. A malformed "rq" is only printed and
            // leaves the rules unset.
            if (room.containsVariable("rq")) {
                String resoponse = room.getVariable("rq").getStringValue();
                try {
                    updateLogs("Question Complete");
                    JSONObject questionObj = new JSONObject(resoponse);
                    GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(questionObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                updateLogs("Calling questions");
                requestQuestionCall(room);
            }
        }

        @Override
        public void userUpdate(boolean added, Room room, User user) {
            List<User> players = room.getPlayerList();

            // Before the lock, every join or leave redraws all slots from the room list. After the
            // lock, only departures matter: they are recorded as left users and get their slot's
            // overlay shown.
            if (!isLobbyLocked) {
                setUpPlayerProfiles(players);
            } else {
                if (!added) {
                    try {
                        updateUser(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void playerStateChanged(User user, boolean isPlaying) {
            super.playerStateChanged(user, isPlaying);

            List<User> players = GameClient.getInstance().getLastJoinedRoom().getPlayerList();
            if (!isLobbyLocked) {
                setUpPlayerProfiles(players);
            } else {
                // Mirrors userUpdate, but takes the roster from the last joined room. After the
                // lock, a player who stops playing is treated as having left.
                if (!isPlaying) {
                    updateUser(user);
                }
            }
        }

        @Override
        public void lobbyLocked() {
            super.lobbyLocked();
            isLobbyLocked = true;
            List<User> players = GameClient.getInstance().getLastJoinedRoom().getPlayerList();
            GamePlayLogic gamePlayLogic = GamePlayHandler.getInstance().getGamePlayLogic();
            // The room list at lock time becomes the consumed-user list, which the "cc" handling
            // and requestConsumptionCall read later.
            gamePlayLogic.setConsumedUsers(players);
            // A lone player gets bots only if the questions loaded. A multi-bot match reveals bot
            // profiles one by one, unless the user is the ghost. A single-bot free match shows the
            // bot at once. With two or more players, the room list simply becomes the match
            // roster.
            if (players.size() == 1) {
                if (gamePlayLogic.isQuestionCallSuccess()) {
                    if (gamePlayLogic.isMultiBotMatch()) {
                        gamePlayLogic.setPlayers(players);
                        if (gamePlayLogic.setUpMultiBotGameRules()) {
                            addedSize = 1;
                            isMultiBotProfileStarted = true;
                            if (!gamePlayLogic.isSelfGhost()) {
                                handler.sendEmptyMessageDelayed(ADD_PLAYERS, 200);
                            }
                        }
                    } else {
                        // The bot is shown as a synthetic SFSUser with id 2 and the bot's id as
                        // its name. Its "un" and "ui" variables carry the name and image that
                        // setUpPlayerProfiles reads.
                        if (gamePlayLogic.isOpponentBot() && metadata.isFreeMatch()) {
                            User user = new SFSUser(2, gamePlayLogic.getBotJid());
                            List<UserVariable> uservars = Arrays.asList((UserVariable) new SFSUserVariable("un", gamePlayLogic.getBotName()),
                                    (UserVariable) new SFSUserVariable("ui", gamePlayLogic.getBotImage()));
                            user.setVariables(uservars);
                            players.add(user);
                            setUpPlayerProfiles(players);
                            gamePlayLogic.setPlayers(players);
                        }
                    }
                }
            } else {
                gamePlayLogic.setPlayers(players);
            }

            // Runs for every lock, whatever path above was taken, so the timer is hidden and
            // unfilled slots disappear.
            hideSearchViews();
            updateLogs("Lobby Locked");
        }

        @Override
        public void updateSearchTime(int searchTimer) {
            super.updateSearchTime(searchTimer);
            updateSearchTimer(searchTimer, false);

        }

        @Override
        public void updatePlayerCount(int playerCount) {
            super.updatePlayerCount(playerCount);
            // The server's count is passed to the game logic only; it does not change the slots
            // shown here.
            GamePlayHandler.getInstance().getGamePlayLogic().setPlayerCount(playerCount);
        }

        @Override
        public void dispatchGameEvent(String key, ISFSObject params) {
            super.dispatchGameEvent(key, params);
            // Only the user named in "u" decides whether to consume entry. A free match, more than
            // one consumed user, or a multi-bot match means yes. A lone paid player in a
            // single-bot match gets the no-player screen. Example: a paid match with 3 consumed
            // users calls consumption.
            if (key.equalsIgnoreCase("cc")) {
                String userName = params.getUtfString("u");
                List<User> players = GamePlayHandler.getInstance().getGamePlayLogic().getConsumedUsers();
                GamePlayLogic gamePlayLogic = GamePlayHandler.getInstance().getGamePlayLogic();
                isConsumptionCalled = true;
                if (userName.equals(myJid)) {
                    boolean isCallConsumption = metadata.isFreeMatch() || (players.size() != 1) || gamePlayLogic.isMultiBotMatch();
                    if (players.size() == 1) {
                        // If "cc" comes before any multi-bot setup, the rules are rebuilt here
                        // from room "rq" so the multi-bot and self-ghost checks below see current
                        // data. Any failure is ignored.
                        if (!isMultiBotProfileStarted) {
                            String rules = GameClient.getInstance().getLastJoinedRoom().getVariable("rq").getStringValue();
                            try {
                                JSONObject questionObj = new JSONObject(rules);
                                List<User> playerList = GameClient.getInstance().getLastJoinedRoom().getPlayerList();
                                GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(questionObj);
                                gamePlayLogic.setPlayers(playerList);
                                gamePlayLogic.setUpMultiBotGameRules();

                            } catch (Exception e) {
                            }
                        }
                        if (gamePlayLogic.isMultiBotMatch() && gamePlayLogic.isSelfGhost()) {
                            updateLogs("SELF GHOST");
                            FirebaseUtil.cleverTapLogEventWithoutProperties(getApplicationContext(), "self_ghost_match_detected");
                            isCallConsumption = false;
                        }

                    }
                    // Friends games always consume, overriding even the self-ghost case above.
                    if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                        isCallConsumption = true;
                    }

                    if (isCallConsumption) {
                        updateLogs("Calling Consumption");
                        requestConsumptionCall(GameClient.getInstance().getLastJoinedRoom());
                    } else {
                        updateLogs("NO PLAYER FOUND");
                        HashMap<String, Object> data = gamePlayLogic.getNoMatchFoundData();
                        data.put("cash_match_count", WinPercentHandler.getCashMatchCount(getApplicationContext()));
                        data.put("entry_fee", metadata.getCashFee());
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "no_match_found", data);
                        showNoPlayerFound();
                    }

                }
                // Runs for every device, not just the one named in "u". Paid matches record a
                // local entry when real opponents exist or a non-ghost multi-bot match runs. The
                // stored conversion id is removed except in a single-user multi-bot match.
                if (!metadata.isFreeMatch()) {
                    boolean createEntry = (players.size() != 1) || (gamePlayLogic.isMultiBotMatch() && !gamePlayLogic.isSelfGhost());
                    if (createEntry) {
                        GameDBHelper.getInstance(getApplicationContext()).createMatchEntry(matchKey, System.currentTimeMillis(),
                                metadata.getType(), metadata.getCashFee(), 0, players.size() == 1, players.size());

                        // canRemove ends up false only for a multi-bot match with one consumed
                        // user. One user in a non-multi-bot match gives true, and three users give
                        // true.
                        int playersCount = GamePlayHandler.getInstance().getGamePlayLogic().getConsumedUsers().size();
                        boolean canRemove = playersCount == 1;
                        canRemove = !GamePlayHandler.getInstance().getGamePlayLogic().isMultiBotMatch() || !canRemove;
                        if (canRemove) {
                            removeReverseConversion();
                        }
                    }
                }
            } else if (key.equalsIgnoreCase("cq")) {
                // Only the user named in "u" fetches the question set, so one device makes the
                // REST call for the room.
                String userName = params.getUtfString("u");
                if (userName.equals(myJid)) {
                    updateLogs("Calling Questions");
                    requestQuestionCall(GameClient.getInstance().getLastJoinedRoom());
                }
            } else if (key.equalsIgnoreCase("st")) {
                // Before branching, the rules are refreshed from room "rq" and the room's "mk" is
                // set as the unique match key. A failure here is only printed.
                GamePlayLogic gamePlayLogic = GamePlayHandler.getInstance().getGamePlayLogic();
                boolean isBot = params.getBool("bt");
                try {
                    String rules = GameClient.getInstance().getLastJoinedRoom().getVariable("rq").getStringValue();
                    JSONObject questionObj = new JSONObject(rules);
                    GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(questionObj);
                    String uniqueKey = GameClient.getInstance().getLastJoinedRoom().getVariable("mk").getStringValue();
                    GamePlayHandler.getInstance().getGamePlayLogic().setUpUniqueMatchKey(uniqueKey);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                HashMap<String, Object> data = new HashMap<>();
                // "bt" selects a bot start. A multi-bot match either begins the reveal, with
                // canStartMatch set so it ends by launching the offline game, or polls
                // START_OFFLINE_MATCH if lobbyLocked already began the reveal. If the multi-bot
                // rules fail, the screen is left.
                if (isBot) {
                    GamePlayHandler.getInstance().getGamePlayLogic().setUpPlayerData(myJid, true);
                    updateLogs("STARTING GAME WITH BOT");
                    if (gamePlayLogic.isMultiBotMatch()) {
                        updateLogs("STARTING MULTI BOT MATCH");
                        gamePlayLogic.setPlayers(GameClient.getInstance().getLastJoinedRoom().getPlayerList());
                        if (gamePlayLogic.setUpMultiBotGameRules()) {
                            if (!isMultiBotProfileStarted) {
                                isMultiBotProfileStarted = true;
                                addedSize = 1;
                                canStartMatch = true;
                                handler.sendEmptyMessageDelayed(ADD_PLAYERS, 200);
                            } else {
                                handler.sendEmptyMessageDelayed(START_OFFLINE_MATCH, 500);
                            }
                            data.put("playing_with", "system_ghost");
                        } else {
                            failedToInitiateGame();
                        }
                    } else {

                        // A single-bot match adds the same synthetic bot user as lobbyLocked,
                        // shuffles questions for the bot and opens GameActivity directly.
                        List<User> players = GameClient.getInstance().getLastJoinedRoom().getPlayerList();
                        User user = new SFSUser(2, gamePlayLogic.getBotJid());
                        List<UserVariable> uservars = Arrays.asList((UserVariable) new SFSUserVariable("un", gamePlayLogic.getBotName()),
                                (UserVariable) new SFSUserVariable("ui", gamePlayLogic.getBotImage()));
                        user.setVariables(uservars);
                        players.add(user);
                        GamePlayHandler.getInstance().getGamePlayLogic().setPlayers(players);
                        setUpPlayerProfiles(players);
                        updateLogs("STARTING NORMAL BOT MATCH");
                        data.put("reward", "_" + metadata.getCashForPlayers(players.size()));
                        data.put("playing_with", "bot");
                        GamePlayHandler.getInstance().getGamePlayLogic().shuffleQuestionAndSetupBotRulesForBot();
                        moveToGamePlay();
                    }

                    data.put("quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()));
                    data.put("forced_ghost_match", "_" + WinPercentHandler.getGhostEnforced(getApplicationContext()));
                    if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext())) {
                        data.put("card_type", FreedomPassGamePlayHandler.getCurrentFreedomPassId(getApplicationContext()));
                    }
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "match_begun", data);
                    // For any bot start, the "match_begun" event is sent and then the game client
                    // is shut down.
                    GameClient.getInstance().onDestroy();
                } else {
                    // A start with real players clears the multi-bot flag, reports the roster
                    // size's reward and opens GameActivity. The client stays connected.
                    GamePlayHandler.getInstance().getGamePlayLogic().setUpPlayerData(myJid, false);
                    GamePlayHandler.getInstance().getGamePlayLogic().setMultiBotMatch(false);
                    updateLogs("START GAME");
                    data.put("playing_with", TournamentHandler.getSelectedCategory(getApplicationContext()));
                    List<User> players = GamePlayHandler.getInstance().getGamePlayLogic().getPlayers();
                    data.put("quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()));
                    data.put("reward", "_" + metadata.getCashForPlayers(players.size()));
                    data.put("forced_ghost_match", "_" + WinPercentHandler.getGhostEnforced(getApplicationContext()));
                    if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext())) {
                        data.put("card_type", FreedomPassGamePlayHandler.getCurrentFreedomPassId(getApplicationContext()));
                    }
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "match_begun", data);
                    moveToGamePlay();

                }
            } else if (key.equalsIgnoreCase("fl")) {
                // The failure event closes the screen from the UI thread, since leavePage finishes
                // the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedToInitiateGame();
                    }
                });
            }
        }
    };

    /**
     * While a challenge ("IC") waits in its room, the friend's declining the invite ends the wait.
     */
    private GCMNotificationHandler.NotificationListener challengeListener = new GCMNotificationHandler.NotificationListener() {
        @Override
        public void notify(HashMap<String, Object> map) {
            // Other notification events are ignored. Only "GII" closes the screen, on the UI
            // thread.
            if ("GII".equals(map.get("EVENT"))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedToInitiateGame();
                    }
                });
            }
        }
    };

    /**
     * Called after the lobby lock. It swaps the countdown text for the R.id.avi view and hides
     * slots whose tag is still empty, meaning no player was placed there.
     */
    private void hideSearchViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView = (TextView) findViewById(R.id.timer);
                textView.setVisibility(View.INVISIBLE);
                findViewById(R.id.avi).setVisibility(View.VISIBLE);

                for (View layout : userLayouts) {
                    String userName = (String) layout.getTag();
                    if (TextUtils.isEmpty(userName)) {
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Hides all five cards and then shows the one numbered 1 to 5. Any other number leaves every
     * card hidden.
     */
    private void hideView(int show) {
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        fourthLayout.setVisibility(View.GONE);
        fifthLayout.setVisibility(View.GONE);

        if (show == 1) {
            firstLayout.setVisibility(View.VISIBLE);
        } else if (show == 2) {
            secondLayout.setVisibility(View.VISIBLE);
        } else if (show == 3) {
            thirdLayout.setVisibility(View.VISIBLE);
        } else if (show == 4) {
            fourthLayout.setVisibility(View.VISIBLE);
        } else if (show == 5) {
            fifthLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call (init true) sets the bar's maximum from the room. Later ticks set its
     * progress. The text always shows the raw value. Example: init with 30 sets max 30; a tick of
     * 12 fills the bar to 12/30.
     */
    private void updateSearchTimer(final int searchTimer, final boolean init) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar timer = (ProgressBar) findViewById(R.id.progress_bar);
                if (init) {
                    timer.setMax(searchTimer);
                } else {
                    timer.setProgress(searchTimer);
                }
                textView = (TextView) findViewById(R.id.timer);
                textView.setText(String.valueOf(searchTimer));

            }
        });

    }

    /**
     * Removing the stored conversion id is idempotent. It may run both when the match entry is
     * created and after consumption succeeds.
     */
    private void removeReverseConversion() {
        if (TinyDB.getInstance(getApplicationContext()).contains("auto_conversion_transaction_id")) {
            TinyDB.getInstance(getApplicationContext()).remove("auto_conversion_transaction_id");
        }
    }

    /**
     * Non-200 HTTP responses are ignored entirely. Within a 200 response, the JSON "status" field
     * selects the outcome, and parse errors are only printed.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int statusCode) {
            if (statusCode == 200) {
                if (tag.equals(REQUEST_TAG_FETCH_QUESTION)) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        int status = responseObj.getInt("status");
                        // Once the rules are built, the raw response and quiz count are sent
                        // through the game client. If the rules fail to set up, nothing is sent.
                        if (status == 200) {
                            boolean isSuccess = GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(responseObj);
                            // Share the questions with the room once the rules are set up
                            if (isSuccess) {
                                updateLogs("QuestionComplete");
                                GameClient.getInstance().sendQuestionsToSmartfox(responseObj.toString(), GamePlayHandler.getInstance().getGamePlayLogic().getQuizCount());
                            }
                        } else if (status == 45) {
                            // Status 45 stores the response's "update" object through UserUtil,
                            // detaches and shuts down the game client, and finishes whichever
                            // activity is currently active.
                            Activity activity = CustomAppCompatActivity.getActiveActivity();
                            if (activity != null) {
                                JSONObject object = responseObj.getJSONObject("update");
                                UserUtil.setAppUpdate(getApplicationContext(), object.toString());
                                GameClient.getInstance().removeGameListener();
                                GameClient.getInstance().onDestroy();
                                activity.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (tag.equals(REQUEST_TAG_CALL_CONSUMPTION)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        // Statuses 200 and 150 both count as success. The player count saved by
                        // requestConsumptionCall is sent to the server, and the stored conversion
                        // id is removed.
                        if (status == 200 || status == 150) {
                            GameClient.getInstance().sendConsumptionToSmartfox(playerCount);
                            removeReverseConversion();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Builds a JSON body with the user's stored credentials, device id, the room's "mk" key, game
     * type and quiz type. A free or cash history picks which win statistics are added. The
     * response comes back through contentListener under REQUEST_TAG_FETCH_QUESTION.
     */
    private void requestQuestionCall(Room room) {
        GamePlayHandler.getInstance().getOwnGameProfile(getApplicationContext());
        String matchKey = room.getVariable("mk").getStringValue();
        String category = TournamentHandler.getSelectedQuizType(getApplicationContext());
        // Only the exact value "quiz_type_gk" maps to "gk"; every other quiz type is sent as
        // "cricket".
        String cat = "cricket";
        if (category.equals("quiz_type_gk")) {
            cat = "gk";
        }
        JSONObject params = new JSONObject();
        try {
            params.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
            params.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
            params.put("apk_version", CommonUtil.getBuildConfig());
            params.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
            params.put("unique_key", matchKey);
            params.put("game_type", metadata.getType());
            params.put("quiz_type", cat);
            params.put("platform", "android");
            // Cash matches also send stakes, winnings and match-type history, which free matches
            // omit.
            if (metadata.isFreeMatch()) {
                params.put("win_percent", WinPercentHandler.getFreeMatchWinPercent(getApplicationContext()));
                params.put("match_count", WinPercentHandler.getFreeMatchCount(getApplicationContext()));
                params.put("match_type", "free");
            } else {
                params.put("win_percent", WinPercentHandler.getCashMatchWinPercent(getApplicationContext()));
                params.put("match_count", WinPercentHandler.getCashMatchCount(getApplicationContext()));
                params.put("match_type", "cash");
                params.put("stakes_played", WinPercentHandler.getStakesPlayed(getApplicationContext()));
                params.put("match_winnings", WinPercentHandler.getMatchWinnings(getApplicationContext()));
                params.put("match_type_history", WinPercentHandler.getMatchTypeHistory(getApplicationContext()));
            }

        } catch (Exception e) {

        }
        // A JSON error above is swallowed, so the request is still sent with whatever fields were
        // added before it.
        ScoresContentHandler.getInstance().requestCall("GAME_QUESTIONS", null, LISTENER_KEY_GAME_SEARCH, REQUEST_TAG_FETCH_QUESTION, params.toString());
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "question_fetch_call", "status", "initiated");
    }

    /**
     * Sends the consumed users' names as a JSON array string, together with the room key and match
     * type. It also saves the count in playerCount for the success handler.
     */
    private void requestConsumptionCall(Room room) {
        String matchKey = room.getVariable("mk").getStringValue();
        HashMap<String, String> params = CommonUtil.getDefaultParameters(getApplicationContext());
        params.put("unique_key", matchKey);
        params.put("match_type", metadata.getType());
        List<User> players = GamePlayHandler.getInstance().getGamePlayLogic().getConsumedUsers();
        JSONArray userNames = new JSONArray();
        for (User user : players) {
            userNames.put(user.getName());
        }
        playerCount = players.size();
        // multi_bot_match is true only when exactly one user was consumed and the logic marks the
        // match multi-bot. For example, 1 user in a multi-bot match sends true plus the multi-bot
        // key; 3 users send false.
        boolean isMultiBotMatch = playerCount == 1;
        params.put("usernames", userNames.toString());
        isMultiBotMatch = GamePlayHandler.getInstance().getGamePlayLogic().isMultiBotMatch() && isMultiBotMatch;
        params.put("multi_bot_match", String.valueOf(isMultiBotMatch));
        if (isMultiBotMatch) {
            params.put("multi_bot_match_key", GamePlayHandler.getInstance().getGamePlayLogic().getMultiBotMatchKey());
        }

        ScoresContentHandler.getInstance().requestCall("CALL_CONSUMPTION", params, LISTENER_KEY_GAME_SEARCH, REQUEST_TAG_CALL_CONSUMPTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);
        LottieAnimationView star = (LottieAnimationView) findViewById(R.id.lottieAnimationView1);
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieAnimationView2);
        star.setAnimation("stars_moon_bg.json");
        star.loop(true);
        star.playAnimation();
        animationView.setAnimation("shootstar_planet_rocket.json");
        animationView.loop(true);
        animationView.playAnimation();

        LottieAnimationView  progress = (LottieAnimationView) findViewById(R.id.progress_lottie);
        progress.setAnimation("spinner.json");
        progress.loop(true);
        progress.playAnimation();

        // metadata and myJid must be set before initView and initGameSearch, because the player
        // slots, carousel and server requests all read them.
        String tournamentType = TournamentHandler.getSelectedType(getApplicationContext());

        metadata = TournamentHandler.getTournamentDetail(getApplicationContext(), tournamentType);
        myJid = TinyDB.getInstance(getApplicationContext()).getString("userjid");
        GamePlayHandler.getInstance().getGamePlayLogic().initGameSearch();
        GamePlayHandler.getInstance().getGamePlayLogic().setMyJid(myJid);
        initView();

        initGameSearch();
        // Only screens opened from an "IC" event listen for challenge notifications. onDestroy
        // removes the listener either way.
        if ("IC".equals(getIntent().getStringExtra("EVENT"))) {
            GCMNotificationHandler.addNotificationListener(GCMNotificationHandler.KEY_GAME_CHALLENGE_SCREEN, challengeListener);
        }
        // Response listener registration; sounds for search and play are loaded next and search
        // music starts.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY_GAME_SEARCH);
        GameSound.getInstance().loadSoundForGamePlay(getApplicationContext());
        GameSound.getInstance().loadMediaSoundForSearch(this);
        GameSound.getInstance().startMediaSound(this, true);
        HashMap<String, Object> data = new HashMap<>();
        data.put("quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()));
        data.put("match_type ", TournamentHandler.getSelectedType(getApplicationContext()));
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "searching", data);

    }

    /**
     * The first onResume only arms isAutoPause, so sounds resume only when returning to an already
     * shown screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isAutoPause) {
            GameSound.getInstance().resume();
        }
        isAutoPause = true;
    }

    /**
     * Before the first onResume, isAutoPause is false, so no pause is sent to GameSound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isAutoPause) {
            GameSound.getInstance().pause();
        }
    }

    /**
     * Dropping all pending handler messages stops the carousel, reveal and offline-launch loop
     * from running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GCMNotificationHandler.removeNotificationListener(GCMNotificationHandler.KEY_GAME_CHALLENGE_SCREEN, challengeListener);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets the player slots, binds the five carousel cards and wires the back button to the same
     * path as the system back key.
     */
    private void initView() {
        initUserLayouts();
        initToplayout();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.back:
                        onBackPressed();
                        break;
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(onClickListener);
    }

    private void initToplayout() {
        firstLayout = (LinearLayout) findViewById(R.id.first_layout);
        secondLayout = (LinearLayout) findViewById(R.id.second_layout);
        thirdLayout = (LinearLayout) findViewById(R.id.third_layout);
        fourthLayout = (LinearLayout) findViewById(R.id.fourth_layout);
        fifthLayout = (LinearLayout) findViewById(R.id.fifth_layout);
    }

    /**
     * Each slot is expected to hold a FrameLayout with the avatar at child 0 and a label at child
     * 1. Each slot is reset to the placeholder avatar and "searching" text, given an empty tag and
     * hidden, so a redraw starts from blank slots.
     */
    private void initUserLayouts() {
        userLayouts.clear();
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0:
                    LinearLayout f1_l = findViewById(R.id.f1_l);
                    ImageView imageView = (ImageView) ((FrameLayout) f1_l.getChildAt(0)).getChildAt(0);
                    ((TextView) f1_l.getChildAt(1)).setText(getString(R.string.searching));
                    imageView.setImageResource(R.drawable.ic_user);
                    f1_l.setTag("");
                    f1_l.setVisibility(View.GONE);
                    userLayouts.add(f1_l);
                    break;

                case 1:
                    LinearLayout f2_l = findViewById(R.id.f2_l);
                    ImageView imageView1 = (ImageView) ((FrameLayout) f2_l.getChildAt(0)).getChildAt(0);
                    ((TextView) f2_l.getChildAt(1)).setText(getString(R.string.searching));
                    imageView1.setImageResource(R.drawable.ic_user);
                    f2_l.setTag("");
                    f2_l.setVisibility(View.GONE);
                    userLayouts.add(f2_l);


                    break;
                case 2:
                    LinearLayout f3_l = findViewById(R.id.f3_l);
                    ImageView imageView2 = (ImageView) ((FrameLayout) f3_l.getChildAt(0)).getChildAt(0);
                    ((TextView) f3_l.getChildAt(1)).setText(getString(R.string.searching));
                    imageView2.setImageResource(R.drawable.ic_user);
                    f3_l.setTag("");
                    f3_l.setVisibility(View.GONE);
                    userLayouts.add(f3_l);

                    break;
                case 3:
                    LinearLayout f4_l = findViewById(R.id.f4_l);
                    ImageView imageView3 = (ImageView) ((FrameLayout) f4_l.getChildAt(0)).getChildAt(0);
                    ((TextView) f4_l.getChildAt(1)).setText(getString(R.string.searching));
                    imageView3.setImageResource(R.drawable.ic_user);
                    f4_l.setTag("");
                    f4_l.setVisibility(View.GONE);
                    userLayouts.add(f4_l);

                    break;
                case 4:
                    LinearLayout f5_l = findViewById(R.id.f5_l);
                    ImageView imageView4 = (ImageView) ((FrameLayout) f5_l.getChildAt(0)).getChildAt(0);
                    ((TextView) f5_l.getChildAt(1)).setText(getString(R.string.searching));
                    imageView4.setImageResource(R.drawable.ic_user);
                    f5_l.setTag("");
                    f5_l.setVisibility(View.GONE);
                    userLayouts.add(f5_l);

            }
        }
    }

    /**
     * The timer sound is paused and the listener added before connecting, so no early callback is
     * missed.
     */
    private void initGameSearch() {
        GameSound.getInstance().pause("timer_sound");
        GameClient.getInstance().addGameListener(gameListener);
        // Only the "random" category connects here; its flow continues in loggedIn and roomJoined.
        if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("random")) {
            GameClient.getInstance().connectAndLogin(myJid);
        } else {
            // Other categories arrive with a room already joined. This mirrors roomJoined: it
            // shows players, restarts the carousel at the second card, sets the timer and loads or
            // fetches the rules.
            Room room = GameClient.getInstance().getLastJoinedRoom();
            List<User> users = room.getPlayerList();
            setUpPlayerProfiles(users);
            findViewById(R.id.winning_layout).setVisibility(View.GONE);
            handler.removeMessages(DISPLAY_SECOND);
            handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 500);
            int searchTime = room.getVariable("lt").getIntValue();
            updateSearchTimer(searchTime, true);
            if (room.containsVariable("rq")) {
                String resoponse = room.getVariable("rq").getStringValue();
                try {
                    updateLogs("Question Complete");
                    JSONObject questionObj = new JSONObject(resoponse);
                    GamePlayHandler.getInstance().getGamePlayLogic().setUpGameRules(questionObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                updateLogs("Calling questions");
                requestQuestionCall(room);
            }
        }
    }

    /**
     * Every failure path ends here and leaves the screen.
     */
    private void failedToInitiateGame() {
        leavePage();
    }

    /**
     * Random searches shut the game client down. Other categories call requestForSpectator
     * instead. Either way the screen closes.
     */
    private void leavePage() {
        GameSound.getInstance().pause("timer_sound");
        if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("random")) {
            GameClient.getInstance().onDestroy();
        } else {

            GameClient.getInstance().requestForSpectator();

        }
        finish();
    }

    /**
     * Stops the search timer sound and unloads challenge sounds before opening the game screen and
     * closing this one.
     */
    private void moveToGamePlay() {
        GameSound.getInstance().pause("timer_sound");
        GameSound.getInstance().unloadSoundForGameChallenge();
        GameActivity.startActivity(this);
        finish();

    }

    /**
     * Redraws all slots on the UI thread from a reset state, filling them in list order. The list
     * must hold at most five users, one per slot. Each filled slot's tag is set to the user name,
     * which hideSearchViews and updateUser look up.
     */
    private void setUpPlayerProfiles(final List<User> players) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initUserLayouts();
                for (int index = 0; index < players.size(); index++) {
                    User user = players.get(index);
                    LinearLayout v = (LinearLayout) userLayouts.get(index);
                    v.setTag(user.getName());
                    v.setVisibility(View.VISIBLE);
                    ImageView image = (ImageView) ((FrameLayout) v.getChildAt(0)).getChildAt(0);
                    String url;
                    // Variable "ui" is loaded with Glide as the avatar, with the placeholder shown
                    // meanwhile. A missing or empty value keeps the placeholder. Variable "un" is
                    // expected on every user and becomes the label.
                    if (user.containsVariable("ui")) {
                        url = user.getVariable("ui").getStringValue();
                        if (!TextUtils.isEmpty(url)) {
                            Glide.with(getApplicationContext()).load(Uri.parse(url)).dontAnimate().placeholder(R.drawable.ic_user).into(image);

                        } else {
                            image.setImageResource(R.drawable.ic_user);
                        }
                    } else {
                        image.setImageResource(R.drawable.ic_user);
                    }
                    String userName = user.getVariable("un").getStringValue();

                    ((TextView) v.getChildAt(1)).setText(userName);
                    // For paid matches this check runs once per filled slot. Two or more players
                    // stop the carousel and show the prize. A lone player restarts the carousel
                    // from its first card for the category.
                    if (metadata.getCashFee() > 0) {
                        if (players.size() > 1) {
                            removeAnimation(players);
                        } else {
                            handler.removeMessages(DISPLAY_FIRST);
                            handler.removeMessages(DISPLAY_SECOND);
                            handler.removeMessages(DISPLAY_THIRD);
                            handler.removeMessages(DISPLAY_FOURTH);
                            handler.removeMessages(DISPLAY_FIFTH);
                            if (TournamentHandler.getSelectedCategory(getApplicationContext()).equals("friends")) {
                                handler.sendEmptyMessageDelayed(DISPLAY_SECOND, 500);
                            } else {
                                handler.sendEmptyMessageDelayed(DISPLAY_FIRST, 500);
                            }
                        }
                    } else {
                        // Free matches play the "player_found" sound when more than one player is
                        // shown, but only before the lobby locks.
                        if (players.size() > 1) {
                            if (!isLobbyLocked)
                                GameSound.getInstance().play("player_found", false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the user as left in the game logic, then finds the slot tagged with that name and
     * shows its overlay (the FrameLayout's second child). If no slot has the tag, only the record
     * changes.
     */
    private void updateUser(final User user) {
        GamePlayHandler.getInstance().getGamePlayLogic().addLeftUser(user);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout users = findViewById(R.id.user_container);
                LinearLayout v = (LinearLayout) users.findViewWithTag(user.getName());
                if (v != null) {
                    FrameLayout frameLayout = (FrameLayout) v.getChildAt(0);
                    View progressBar = frameLayout.getChildAt(1);

                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Cancels every queued carousel step and any running slide, and hides all five cards. It then
     * shows the prize for the current player count with a rupee sign. Example: 3 players show "₹"
     * plus getCashForPlayers(3).
     */
    private void removeAnimation(List<User> players) {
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

        findViewById(R.id.winning_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.winning_count)).setText("\u20b9" + metadata.getCashForPlayers(players.size()));
        GameSound.getInstance().play("winning_sound", false);
    }

    /**
     * Twice the screen width, so a slide that starts or ends at this offset keeps the card fully
     * off screen.
     */
    private int screenWidth() {
        return CommonUtil.getScreenWidth(this) * 2;
    }

    /**
     * After the lobby locks, leaving needs confirmation. Confirming marks a paid match's local
     * record with status 2 and closes the dialog before leaving. Before the lock, back leaves at
     * once.
     */
    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        if (isLobbyLocked) {
            dialog = FriendsTournamentDialogs.showLeaveMatchDialog(this, metadata.getCashFee(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameSound.getInstance().play("universal_button", false);
                    if (!metadata.isFreeMatch()) {
                        GameDBHelper.getInstance(getApplicationContext())
                                .updateMatchStatus(matchKey, 2);
                    }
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

    /**
     * Reports a disconnection event only when a "cc" event was already received. Exceptions are
     * printed so that reporting cannot block leaving the screen.
     */
    private void sendConsumptionForCleverTap() {
        try {
            if (isConsumptionCalled) {

                HashMap<String, Object> data = new HashMap<>();
                data.put("consumption_fail", "initiated");
                data.put("match_key", " " + matchKey);
                data.put("entry_fee", "_" + metadata.getCashFee());

                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "disconnection", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shuts down the game client and replaces the player and timer area with the no-player layout
     * on the UI thread.
     */
    private void showNoPlayerFound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the lock flag makes the back button leave at once instead of showing
                // the leave-match dialog.
                isLobbyLocked = false;
                GameClient.getInstance().onDestroy();
                LottieAnimationView progress = (LottieAnimationView) findViewById(R.id.progress_lottie);
                progress.pauseAnimation();
                findViewById(R.id.player_layout).setVisibility(View.GONE);
                findViewById(R.id.timer_layout).setVisibility(View.GONE);
                findViewById(R.id.start_match).setVisibility(View.GONE);
                findViewById(R.id.no_player_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    // Status logging is disabled.
    private void updateLogs(String message) {
    }

}
