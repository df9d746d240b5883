/*
 * Runs the friend-match lobby screen: it switches the game client to the friend zone, connects and
 * logs in, and once a room is joined it shows the local player's profile and the other
 * participants with ready or in-game markers. Callbacks from the GameListener drive most screen
 * updates and post their UI work through runOnUiThread, while fields such as isLobbyLocked,
 * isLocked, isConnected and roomName carry state between callbacks, click handling and the server
 * responses. Pressing play may first fetch the user's cash rating and then the currency balance
 * through ScoresContentHandler. The result decides whether the user joins directly, confirms an
 * entry fee, converts winnings into energy drinks, or is told the balance or lives are too low.
 * Inviting builds a short dynamic link and a composed share image and sends both to a messaging
 * app, with a text-only share chooser as the fallback.
 */
package co.garrivio.game.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.DigitalClock;
import co.garrivio.game.model.EnergyPackModel;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameKeyGenerator;
import co.garrivio.game.model.GameListener;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.ZoneChanger;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameDialogUtil;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bumptech.glide.Glide;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;

public class FriendLobbyActivity extends CustomAppCompatActivity {

    /**
     * Tag for the USER_CURRENCY request; the response listener matches it with contains, so any
     * tag holding this text is routed to the currency branch.
     */
    private static final String REQUEST_TAG_CURRENCY = "_FRIEND_LOBBY_CURRENCY_TAG";
    /**
     * participantLayout wraps the six participant frames; inviteFriends is only visible while
     * someone else is in the room; timerLayout shows either the search countdown or the
     * in-progress message.
     */
    private LinearLayout participantLayout, inviteFriends,inviteFriendsCr, timerLayout;
    private TextView timerText, gameStartText;

    /**
     * Prefix of the transaction ids built in requestConsumptionUsingSUWinnings.
     */
    private static final String WINNING_PURCHASE_IDENTIFIER = "WP";
    /**
     * Intent extra key; when the extra is true, the back button leads to HomeActivity instead of
     * the previous screen.
     */
    private static final String BACK_TO_HOME = "back_to_home";

    /**
     * dialog holds the disconnection or room-full dialog and alertDialog holds the entry
     * confirmation, so their click handlers can close them.
     */
    private Dialog dialog, alertDialog;
    private String myJid = "";
    private boolean isAutoPause = false;

    private int playerCount = 0;
    /**
     * Filled by initUserLayouts in the fixed order pf1 to pf6; the participant at index i of the
     * filtered user list is drawn into layout i.
     */
    private ArrayList<View> userLayouts = new ArrayList<>();
    private TextView playNow;

    /**
     * Room name taken from the intent; it decides ownership in initViews and is passed to
     * requestFriendsGame after login.
     */
    private String roomName = null;
    /**
     * Set to true only in initSetUp, so checkIfStillConnected does nothing on the first onResume,
     * before any room has been joined.
     */
    private boolean isConnected = false;
    private boolean goBackToHome = false;
    /**
     * True while the selected tournament is locked for this user, meaning total runs are still
     * below the unlock level. It is computed in setUpMyProfile, forces the SPECTATE label, and
     * makes play go straight to GameSearchActivity.
     */
    private boolean isLocked = false;
    /**
     * Mirrors the room variable "ll" when the room is set up, and is then flipped by the
     * lobbyLocked and lobbyUnlocked callbacks.
     */
    private boolean isLobbyLocked = false;
    /**
     * Id of the pending winnings-to-drinks purchase. It is reused across retries and only replaced
     * after an HTTP 200 response to that request.
     */
    private String transationID = null;
    /**
     * Tournament details for the selected type, read once in onCreate and used for fees, lives,
     * player limits and the lock rule.
     */
    private TournamentMetadata metadata;
    private ProgressDialog progressDialog;

    /**
     * Key under which gameResultListener is registered. The currency, winnings purchase, rating
     * and reverse-conversion requests all share it, and only the tag tells their responses apart.
     */
    private static final String LISTENER_KEY_GAME_LOBBY = "FRIEND_LOBBY_REQUEST_KEY";
    private static final String REQUEST_TAG_USING_SU_TAG = "FRIEND_LOBBY_ENTRY_USING_SU_TAG";
    private static final String WHATSAPP_PACKAGE_NAME ="com.whatsapp";
    private static final String LISTENER_TAG_ELO = "ELO_LISTENER_TAG";

    private static final String ARENA="arena";
    /**
     * True when the room name starts with this user's jid; it changes the invite texts, the
     * empty-room message and the analytics property.
     */
    private boolean isOwner = false;

    /**
     * Builds the lobby intent. With newTask set, the existing task is cleared, so the lobby
     * becomes the only activity in it.
     */
    public static void startLobbyActivity(Context context,String roomName,boolean newTask,boolean backToHome) {
        Intent intent = new Intent(context,FriendLobbyActivity.class);
        intent.putExtra("g_room_name",roomName);
        intent.putExtra(BACK_TO_HOME,backToHome);

        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lobby_layout);

        // The friend-match zone is selected before initGameSearch starts the connection.
        ZoneChanger.getInstance().setFriendMatchZone();

        String tournamentType = TournamentHandler.getSelectedType(getApplicationContext());
        metadata = TournamentHandler.getTournamentDetail(getApplicationContext(),tournamentType);
        // myJid must be loaded before initViews, which uses it for the owner check, and before
        // initGameSearch, which logs in with it.
        myJid = TinyDB.getInstance(getApplicationContext()).getString("userjid");

        goBackToHome = getIntent().getBooleanExtra(BACK_TO_HOME,false);

        initViews();
        initGameSearch();


        // Hides both messaging-app icons when the package named by WHATSAPP_PACKAGE_NAME is not
        // installed.
        if (!appInstalledOrNot(WHATSAPP_PACKAGE_NAME)) {
            findViewById(R.id.whatsapp_img1).setVisibility(View.GONE);
            findViewById(R.id.whatsapp_img).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The response listener is registered here and removed in onPause, so it is only attached
        // while the screen is in the foreground.
        ScoresContentHandler.getInstance().addResponseListener(gameResultListener, LISTENER_KEY_GAME_LOBBY);

        GameSound.getInstance().setShouldPause(true);
        // The game listener is added again on every resume so room events update this screen.
        GameClient.getInstance().addGameListener(gameListener);
        // After coming back from another screen, this redraws from the last joined room, or leaves
        // the lobby if the connection or room is gone.
        checkIfStillConnected();
        // Resolves any winnings conversion whose transaction id is still stored from an earlier
        // attempt.
        requestReverseConversion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY_GAME_LOBBY);
    }

    /**
     * Only acts once a room has been set up. If still connected, it redraws from the last joined
     * room, or goes home when there is none. If disconnected, it shows a dialog whose button sends
     * the user home.
     */
    private void checkIfStillConnected() {
        if (isConnected) {
            if (GameClient.getInstance().isConnected()) {
                Room room = GameClient.getInstance().getLastJoinedRoom();
                if (room != null) {
                    initSetUp(room);
                }
                else {
                    failedToInitiateGame();
                }
            }
            else {
                dialog = GameDialogUtil.showLobbyDisconnectionDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        failedToInitiateGame();
                    }
                });
            }
        }
    }

    private void initViews() {
        // A room key is generated first, before the owner check and the layout setup below.
        GameKeyGenerator.getInstance().generateRoomKey();

        roomName = getIntent().getStringExtra("g_room_name");
        GameDBHelper.getInstance(getApplicationContext()).getLobbyOwnerName(roomName);
        // Ownership is a prefix test on the room name: with jid "u1@host", a room named
        // "u1@host_42" makes this user the owner, while "u2@host_42" does not.
        isOwner = roomName.startsWith(myJid);

        initUserLayouts();

        participantLayout = (LinearLayout) findViewById(R.id.participant_layout);
        playNow = (TextView) findViewById(R.id.play_now);
        playNow.setOnClickListener(itemClickListener);

        inviteFriends = (LinearLayout) findViewById(R.id.invite_frnds);
        inviteFriends.setOnClickListener(itemClickListener);

        inviteFriendsCr = (LinearLayout) findViewById(R.id.invite_frnds_cr);
        inviteFriendsCr.setOnClickListener(itemClickListener);
        // Child 1 of the invite row is its label; guests see the tell_friends text instead of the
        // owner's wording.
        if (!isOwner) {
            ((TextView)inviteFriendsCr.getChildAt(1)).setText(getString(R.string.tell_friends));
        }

        TextView matchFee = (TextView) findViewById(R.id.match_fee);
        // The fee is shown with a rupee sign, for example a cash fee of 10 shows as "₹10".
        String requiredFee = "₹" + metadata.getCashFee();
        matchFee.setText(requiredFee);

        TextView matchLife = (TextView) findViewById(R.id.match_life);
        matchLife.setText(String.valueOf(metadata.getRequiredLife()));

        timerLayout = (LinearLayout) findViewById(R.id.lobby_timer_layout);
        timerText = (TextView) findViewById(R.id.game_start_time);
        gameStartText = (TextView) findViewById(R.id.game_start_msg);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(itemClickListener);

        LinearLayout drinkLayout = (LinearLayout) findViewById(R.id.energy_drink_layout);
        LinearLayout lifeLayout = (LinearLayout) findViewById(R.id.life_layout);

        // A free match hides the drink balance and fee and shows the life requirement. A paid
        // match hides the life row and makes the drink balance open the purchase screen.
        if (metadata.isFreeMatch()) {
            drinkLayout.setVisibility(View.INVISIBLE);
            LinearLayout feesLayout = (LinearLayout) findViewById(R.id.match_fee_layout);
            feesLayout.setVisibility(View.GONE);
            lifeLayout.setVisibility(View.VISIBLE);
        } else {
            matchFee.setVisibility(View.VISIBLE);
            lifeLayout.setVisibility(View.GONE);
            drinkLayout.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Stops the timer sound and starts connecting. The progress dialog shown here stays up until
     * initSetUp dismisses it once a room is joined.
     */
    private void initGameSearch() {
        GameSound.getInstance().pause("timer_sound");
        GameClient.getInstance().connectAndLogin(myJid);
        showInDeterminateProgress("Please wait...");
    }

    /**
     * Opens HomeActivity before tearing down the game client and finishing, so the user lands on
     * home rather than on an empty back stack.
     */
    private void failedToInitiateGame() {
        startActivity(new Intent(FriendLobbyActivity.this,HomeActivity.class));
        leavePage();
    }

    /**
     * Stops the timer sound, shuts down the game client and closes this screen.
     */
    private void leavePage() {
        GameSound.getInstance().pause("timer_sound");
        GameClient.getInstance().onDestroy();
        finish();
    }

    /**
     * Single dispatcher for every clickable view that uses itemClickListener, chosen by view id.
     */
    private void handleItemClick(View view) {
        switch (view.getId()) {
            case R.id.play_now:
                // If the tournament is locked for this user, or the room's "ll" variable is true,
                // play skips all fee checks and opens GameSearchActivity with this screen's
                // intent. setShouldPause(false) is called before leaving.
                if (isLocked || GameClient.getInstance().getLastJoinedRoom().getVariable("ll").getBoolValue()) {
                    GameSound.getInstance().setShouldPause(false);
                    GameSearchActivity.startActivity(FriendLobbyActivity.this,getIntent());
                }
                else {
                    // Users who already hold the player role only see a waiting toast; everyone
                    // else goes through the rating and balance checks.
                    if (!GameClient.getInstance().getMySelf().isPlayer()) {
                        TournamentMetadata metadata = TournamentHandler.getTournamentDetail(getApplicationContext(),TournamentHandler.getSelectedType(getApplicationContext()));
                        // Paid matches need a cached cash rating for the current quiz type before
                        // the balance check. "quiz_type_gk" looks up the key "cash_elo_rating_gk",
                        // and any other type looks up "cash_elo_rating_cricket".
                        if (metadata.getCashFee() > 0) {
                            String eloRating = TinyDB.getInstance(getApplicationContext()).getString("elo_rating");
                            try {
                                if (!TextUtils.isEmpty(eloRating)) {
                                    JSONObject jsonObject = new JSONObject(eloRating);
                                    String quizType = TournamentHandler.getSelectedQuizType(getApplicationContext()).equals("quiz_type_gk") ? "gk" : "cricket";
                                    // isNull is true both when the key is missing and when it
                                    // holds JSON null; either case fetches the rating first, and
                                    // the rating response then triggers the currency request.
                                    if (jsonObject.isNull("cash_elo_rating_"+quizType)) {
                                        requestUserElo();
                                    }else {
                                        requestUserCurrency();
                                    }
                                }
                                else {
                                    requestUserElo();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            // Free matches skip the rating step and go straight to the balance
                            // check.
                            requestUserCurrency();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),"Waiting for your friends to start the match",Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.invite_frnds:
            case R.id.invite_frnds_cr:
                inviteFriendsInGame();
                break;

            case R.id.back:
                onBackPressed();
                break;

            case R.id.energy_drink_layout:
                BuyEarnActivity.startActivity(FriendLobbyActivity.this,true);
                break;
            case R.id.q_info:
                GameLifeUtil.showQRatingDialog(this);
                break;
        }
    }

    /**
     * Joins the match as a player, or shows the in-progress state if the lobby is already locked.
     */
    private void startGame() {
        // If the lobby is open, this asks the server for the player role, and playerStateChanged
        // later confirms it. If the game has already started, the screen is switched to the
        // spectate and in-progress state instead.
        if (!isLobbyLocked) {
            GameClient.getInstance().requestForPlayer();
        }
        else {
            TextView startGame = (TextView) findViewById(R.id.play_now);
            startGame.setText("SPECTATE");
            timerLayout.setVisibility(View.VISIBLE);
            gameStartText.setText("THE GAME IS IN");
            timerText.setText("PROGRESS");
            timerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all six participant frames and rebuilds the list each time, so a redraw starts from
     * blank and frames of users who left stay hidden.
     */
    private void initUserLayouts() {
        userLayouts.clear();
        for (int i=0;i<6;i++) {
            switch (i){
                case 0:
                    FrameLayout f1 = (FrameLayout) findViewById(R.id.pf1);
                    f1.setVisibility(View.GONE);
                    userLayouts.add(f1);
                    break;
                case 1:
                    FrameLayout f2 = (FrameLayout) findViewById(R.id.pf2);
                    f2.setVisibility(View.GONE);
                    userLayouts.add(f2);
                    break;
                case 2:
                    FrameLayout f3 = (FrameLayout) findViewById(R.id.pf3);
                    f3.setVisibility(View.GONE);
                    userLayouts.add(f3);
                    break;
                case 3:
                    FrameLayout f4 = (FrameLayout) findViewById(R.id.pf4);
                    f4.setVisibility(View.GONE);
                    userLayouts.add(f4);
                    break;
                case 4:
                    FrameLayout f5 = (FrameLayout) findViewById(R.id.pf5);
                    f5.setVisibility(View.GONE);
                    userLayouts.add(f5);
                    break;
                case 5:
                    FrameLayout f6 = (FrameLayout) findViewById(R.id.pf6);
                    f6.setVisibility(View.GONE);
                    userLayouts.add(f6);
                    break;
            }
        }
    }

    private void setUpPlayerProfiles(final List<User> userList) {
        // Removes the local user from the given list, so the list holds only the other
        // participants for the counts and frames below.
        userList.remove(GameClient.getInstance().getMySelf());
        initUserLayouts();

        // The button and invite states are set from the number of other participants: with 0 the
        // play button is disabled and the invite row is hidden.
        updatePlayButtonState(userList);
        updateInviteFriendState(userList);

        LinearLayout noPlayer = (LinearLayout) findViewById(R.id.waiting_layout);
        TextView emptyMsg = (TextView) findViewById(R.id.lobby_empty_msg);

        // When at least one other user is present, the participant area replaces the waiting view;
        // guests also lose the empty-room message.
        if (userList.size()>=1) {
            participantLayout.setVisibility(View.VISIBLE);
            noPlayer.setVisibility(View.GONE);
            if (!isOwner) {
                emptyMsg.setVisibility(View.GONE);
            }
            // Each participant i fills frame i. The frame is tagged with the user's name so later
            // callbacks can find it with findViewWithTag.
            for (int i=0;i<userList.size();i++) {
                User user = userList.get(i);
                FrameLayout layout = (FrameLayout) userLayouts.get(i);

                layout.setTag(user.getName());
                setUserData(user,layout);
            }
        }
        else {
            noPlayer.setVisibility(View.VISIBLE);
            if (!isOwner) {
                emptyMsg.setVisibility(View.VISIBLE);
            }
            participantLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Child 0 of a participant frame is the status icon: players get the in-game icon while the
     * lobby is locked and the ready icon otherwise; non-players have it hidden.
     */
    private void changeUserStatus(User user,FrameLayout layout) {
        ImageView stateLayout = (ImageView) layout.getChildAt(0);
        if (user.isPlayer()) {
            if (isLobbyLocked)
                stateLayout.setImageResource(R.drawable.ic_ingame);
            else
                stateLayout.setImageResource(R.drawable.ic_ready);
            stateLayout.setVisibility(View.VISIBLE);

        }
        else {
            stateLayout.setImageResource(R.drawable.ic_ready);
            stateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the status icons after a lock change. Users without a tagged frame, such as the
     * local user, are skipped through the null check.
     */
    private void updateUserGameState() {
        List<User> userList = GameClient.getInstance().getLastJoinedRoom().getUserList();

        for (User user : userList) {
            FrameLayout layout = (FrameLayout) participantLayout.findViewWithTag(user.getName());
            if (layout != null) {
                ImageView stateLayout = (ImageView) layout.getChildAt(0);
                if (user.isPlayer()) {
                    stateLayout.setVisibility(View.VISIBLE);
                    if (isLobbyLocked)
                        stateLayout.setImageResource(R.drawable.ic_ingame);
                    else
                        stateLayout.setImageResource(R.drawable.ic_ready);
                }
                else {
                    stateLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills one participant frame from the user's server variables: the rating flag "uru", the
     * rating "qer", the badge data "ubd", the name "un" and the image "ui".
     */
    private void setUserData(User user,FrameLayout layout) {

        // how decides whether the rating is shown. It is forced to false when "qer" is missing, so
        // a default rating of 0 is never displayed as real.
        boolean how = user.getVariable("uru").getBoolValue();
        int qRating = 0;
        if(user.containsVariable("qer")){
            qRating = user.getVariable("qer").getIntValue();
        }else{
            how=false;
        }

        String qBadgeData;
        // Badge data arrives in two forms. When the variable's type is 4 it is read as a string;
        // otherwise its SFS object fields are copied into a JSON string, so setUserBadgeData
        // always parses the same format.
        UserVariable qBadgeDataUserVar = user.getVariable("ubd");
        if (qBadgeDataUserVar.getType() == 4) {
            qBadgeData = user.getVariable("ubd").getStringValue();
        }
        else {
            ISFSObject obj = qBadgeDataUserVar.getSFSObjectValue();
            int upperBound = obj.getInt("upper");
            int lowerBound = obj.getInt("lower");
            String badgeName = obj.getUtfString("name");
            int badgeId = obj.getInt("id");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("upper",upperBound);
                jsonObject.put("lower",lowerBound);
                jsonObject.put("name",badgeName);
                jsonObject.put("id",badgeId);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            qBadgeData = jsonObject.toString();
        }

        // Frame layout: child 0 is the status icon and child 1 a wrapper holding the badge frame,
        // the name and the rating text, in that order.
        layout.setVisibility(View.VISIBLE);
        ImageView stateLayout = (ImageView) layout.getChildAt(0);
        if (user.isPlayer()) {
            stateLayout.setVisibility(View.VISIBLE);
            if (isLobbyLocked)
                stateLayout.setImageResource(R.drawable.ic_ingame);
            else
                stateLayout.setImageResource(R.drawable.ic_ready);
        }
        else {
            stateLayout.setVisibility(View.GONE);
        }

        LinearLayout innerWrapperLayout = (LinearLayout) layout.getChildAt(1);

        FrameLayout badgeLayout = (FrameLayout) innerWrapperLayout.getChildAt(0);
        ImageView qBadge = (ImageView) badgeLayout.getChildAt(0);

        TextView userName = (TextView) innerWrapperLayout.getChildAt(1);
        String name = user.getVariable("un").getStringValue();
        userName.setText(name);

        TextView qRatingTV = (TextView) innerWrapperLayout.getChildAt(2);

        // A hidden rating shows the "Locked" text and replaces the badge image with the lock
        // badge.
        if(how){
            qRatingTV.setText("Q-Rating - " + qRating);
        } else {
            qRatingTV.setText("Q-Rating - Locked");
            qBadge.setImageResource(R.drawable.ic_lock_badge);
        }

        // Child 2 of the badge frame is the profile picture, loaded by Glide with a placeholder
        // while it loads or if the load fails.
        ImageView pImage = (ImageView) badgeLayout.getChildAt(2);
        String profileImage = user.getVariable("ui").getStringValue();
        Glide.with(getApplicationContext()).load(Uri.parse(profileImage)).dontAnimate().placeholder(R.drawable.ic_user).into(pImage);

        // The badge image and progress are only drawn when badge data exists and the rating is
        // visible, so locked users keep the lock badge.
        if (!TextUtils.isEmpty(qBadgeData) && how) {
            setUserBadgeData(qBadgeData,qRating,badgeLayout);
        }
    }

    /**
     * Draws the badge image and progress within the current badge band. With lower 1000, upper
     * 1500 and rating 1200, the bar max is 500 and progress is 200, so it is 40% full. Parse
     * errors are caught, and the frame keeps its previous content.
     */
    private void setUserBadgeData(String data,int qRating,FrameLayout layout) {
        try {
            JSONObject obj = new JSONObject(data);
            int upperBound = obj.getInt("upper");
            int lowerBound = obj.getInt("lower");
            String badgeName = obj.getString("name");
            int badgeId = obj.getInt("id");

            ProgressBar badgeProgress = (ProgressBar) layout.getChildAt(1);
            badgeProgress.setMax(upperBound-lowerBound);
            int progress = qRating - lowerBound;
            badgeProgress.setProgress(progress);

            ImageView badgeImage = (ImageView) layout.getChildAt(0);
            badgeImage.setImageResource(CommonUtil.getQbadge(badgeId));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The play button is enabled only when at least one other participant is present, so a lone
     * user cannot start.
     */
    private void updatePlayButtonState(List<User> roomList) {
        if (roomList.size()>=1) {
            playNow.setBackgroundResource(R.drawable.bg_card_refresh);
            playNow.setTextColor(getResources().getColor(R.color.app_theme_blue));
            playNow.setClickable(true);
            playNow.setEnabled(true);
        }
        else {
            playNow.setBackgroundResource(R.drawable.bg_edittext_invite);
            playNow.setTextColor(getResources().getColor(R.color.partial_black));
            playNow.setClickable(false);
            playNow.setEnabled(false);
        }
    }

    /**
     * Shown after the server confirms this user as a player in the lobby.
     */
    private void updatePlayBttonStateOnReady() {
        playNow.setBackgroundResource(R.drawable.bg_play_ready);
        playNow.setTextColor(getResources().getColor(R.color.app_theme_blue));
        playNow.setText(getResources().getString(R.string.you_ready));
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space in the layout while nobody else is in the
     * room.
     */
    private void updateInviteFriendState(List<User> roomList) {
        if (roomList.size()>=1) {
            inviteFriends.setVisibility(View.VISIBLE);
        }
        else {
            inviteFriends.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a JSON invite payload with the tournament type, quiz type, room name, owner and
     * tracking fields. It URL-encodes the payload into a long dynamic link and asks Firebase
     * Dynamic Links to shorten it. The share happens in the completion callback, which is bound to
     * this activity.
     */
    private void inviteFriendsInGame() {
        try {
            final JSONObject invite_object = new JSONObject();
            final String ownerGroupName = GameDBHelper.getInstance(getApplicationContext()).getLobbyOwnerName(GameClient.getInstance().getLastJoinedRoomName());
            invite_object.put("g_metadata",TournamentHandler.getSelectedType(getApplicationContext()));
            invite_object.put("g_quiz_type",TournamentHandler.getSelectedQuizType(getApplicationContext()));
            invite_object.put("g_room_name",GameClient.getInstance().getLastJoinedRoomName());
            invite_object.put("g_owner",ownerGroupName);
            invite_object.put("utm_source","organic");
            invite_object.put("utm_term",TinyDB.getInstance(getApplicationContext()).getString("refferal_code_key"));
            invite_object.put("utm_medium","friend_arena");
            HashMap<String, Object> map = new HashMap<>();
            // The analytics event records whether the owner or a guest sent the invite.
            if (isOwner) {
                map.put("inviter","group_owner");
            }
            else {
                map.put("inviter","guest");
            }
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(),"invite_friend_from_arena",map);
            // The payload is encoded for use in a query string, so for example {"a":1} becomes
            // %7B%22a%22%3A1%7D.
            final String invite_code = URLEncoder.encode(invite_object.toString(), "UTF-8");
            String fullLink = "https://invite.example/?link=https://" + getResources().getString(R.string.sportsunity_co) + "/games/?" + invite_code;
            Log.d("max", "http://" + getResources().getString(R.string.sportsunity_co) + "/games/?" + invite_code);
            // The progress dialog stays up until the short-link task completes; the callback
            // dismisses it on both success and failure.
            showInDeterminateProgress("Please wait...");
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(Uri.parse(fullLink))
                    .buildShortDynamicLink()
                    .addOnCompleteListener(FriendLobbyActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            // On success, the short link is appended to a message whose wording
                            // depends on whether this user owns the room.
                            if (task.isSuccessful()) {
                                // Short link created
                                Uri shortLink = task.getResult().getShortLink();
                                Uri flowchartLink = task.getResult().getPreviewLink();
                                String imageTitle =  ("Play the Garrivio quiz challenge with me. Join my arena now!\r\n"+shortLink);
                                if (!isOwner) {
                                    imageTitle = ("I have joined the quiz challenge. Lets start the game now\r\n"+shortLink);
                                }
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.setPackage(WHATSAPP_PACKAGE_NAME);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, imageTitle);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, getSharableImageUri(FriendLobbyActivity.this));
                                sendIntent.setType("image/*");
                                // Lets the receiving app read the FileProvider image URI.
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(sendIntent);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                    Intent sendIntent1 = new Intent(Intent.ACTION_SEND);
                                    sendIntent1.setType("text/plain");
                                    sendIntent1.putExtra(Intent.EXTRA_TEXT, imageTitle);
                                    startActivity(Intent.createChooser(sendIntent1, "Share using..."));
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                            }
                            dismissInDeterminateProgress();
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Composes the share image: the template drawable, the user's profile picture scaled up and
     * centered near the top, then the name and a challenge line. It writes the result as a JPEG to
     * the cache and returns a FileProvider URI, or null if writing fails.
     */
    private Uri getSharableImageUri(Context context) {
        boolean success = true;
        Uri uri = null;
        Bitmap layoutBitmap = null;
        try {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.whatsapp);
            CircleImageView profilePic = (CircleImageView) findViewById(R.id.my_img);
            // A white 10-pixel border is added only for the capture and set back to 0 once the
            // bitmap is taken.
            profilePic.setBorderColor(Color.WHITE);
            profilePic.setBorderWidth(10);
            profilePic.setDrawingCacheEnabled(true);
            profilePic.buildDrawingCache(true);
            Bitmap bitmap = profilePic.getDrawingCache();
            // The drawing cache can be null, for example for large views, so the view is then
            // drawn into a new bitmap by hand.
            if (bitmap == null) {
                bitmap = getBitmapFromView(profilePic,profilePic.getWidth(),profilePic.getHeight());
            }
            profilePic.setBorderWidth(0);
            int imageX = image.getWidth();
            int imageY = image.getHeight();
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
            Typeface robotoCondensedBold = FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold();
            textPaint.setTypeface(robotoCondensedBold);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The decoded resource may be immutable, so a mutable copy is made for the Canvas to
            // draw on.
            layoutBitmap = Bitmap.createBitmap(image);
            layoutBitmap = layoutBitmap.copy(layoutBitmap.getConfig(),true);
            Canvas canvas = new Canvas(layoutBitmap);
            Matrix matrix = new Matrix();
            canvas.drawBitmap(image, matrix, null);
            // Horizontal center of the template, using integer division: a 720-pixel-wide template
            // gives 360.
            float center = imageX/2;

            // resizing the bitmap
            matrix = new Matrix();
            // Scales the captured picture by 2.5. A 100 by 100 capture becomes 250 by 250, so with
            // center 360 it is drawn from x = 360 - 125 = 235.
            matrix.postScale(2.5f,2.5f);

            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
            float startX = center - (scaledBitmap.getWidth()/2);
            // The picture's top sits at 10% of the template height, for example 128 for a
            // 1280-pixel template.
            int startY = (int) (0.10*imageY);
            canvas.drawBitmap(scaledBitmap, startX, startY, null);

            Rect bounds = new Rect();
            String name = TinyDB.getInstance(getApplicationContext()).getString("name");
            textPaint.getTextBounds(name,0,name.length(),bounds);
            // Text is centered on x because of Align.CENTER. The name's baseline sits 1.5 text
            // sizes below the bottom of the picture, and the challenge line at 3 text sizes.
            canvas.drawText(name,imageX/2,startY+(int)(1.5*getResources().getDimensionPixelSize(R.dimen.thumb_text_size))+scaledBitmap.getHeight(), textPaint);

            Rect botBounds = new Rect();
            String text = "\n" + "has challenged you on " + getString(R.string.app_name);
            textPaint.getTextBounds(text,0,text.length(),botBounds);
            canvas.drawText(text,imageX/2,startY+getResources().getDimensionPixelSize(R.dimen.thumb_text_size)*3+scaledBitmap.getHeight(), textPaint);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The image always goes to the same cache file, shot/image.jpg, which is overwritten on
        // each invite.
        File filesDir = context.getCacheDir();

        File fileDir = new File(filesDir, "shot");

        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File imageFile = new File(fileDir,"image.jpg");
        try {
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // Written at full JPEG quality, and the stream is closed in finally even if
                // compress throws. If drawing failed before layoutBitmap was set, compress throws
                // here and the method returns null.
                layoutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            // The authority is the package name plus ".fileprovider", so it must match a
            // FileProvider declared with that authority, or getUriForFile throws and null is
            // returned.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            uri=null;
            success=false;
        }

        if (success) {
            return uri;
        }
        return null;
    }

    /**
     * Fallback capture: the view's background is drawn, or white if there is none, and then the
     * view itself on top, into a new ARGB_8888 bitmap of the given size.
     */
    private Bitmap getBitmapFromView(ImageView view,int width,int height) {
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if(drawable!=null)
            drawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Unless the lobby was opened with back_to_home, back behaves normally and shuts down the
        // game client. Otherwise it goes to HomeActivity and finishes.
        if (!goBackToHome) {
            super.onBackPressed();
            GameClient.getInstance().onDestroy();
        }
        else
            failedToInitiateGame();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The game client is shut down whenever this screen is destroyed.
        GameClient.getInstance().onDestroy();
    }

    /**
     * Requests the server balance, sending the cached tournament metadata version (0 if none is
     * stored). The response drives the entry decision in gameResultListener.
     */
    private void requestUserCurrency() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> extraParameters = CommonUtil.getDefaultParameters(getApplicationContext());
        int currentVersion = TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key",0);
        extraParameters.put("metadata_version",String.valueOf(currentVersion));
        ScoresContentHandler.getInstance().requestCall("USER_CURRENCY", extraParameters, LISTENER_KEY_GAME_LOBBY, REQUEST_TAG_CURRENCY);
    }

    /**
     * Handles all four request types registered under LISTENER_KEY_GAME_LOBBY, told apart by tag.
     * The currency and winnings-purchase tags are matched with contains, and the rating and
     * reverse-conversion tags with equals.
     */
    private ScoresContentHandler.ContentListener gameResultListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String json, int httpStatus) {
            dismissInDeterminateProgress();
            if (tag.contains(REQUEST_TAG_CURRENCY)) {
                if (httpStatus == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String info = jsonObject.getString("info");
                        int status = jsonObject.getInt("status");

                        if (status == 200) {
                            JSONObject userJson = jsonObject.getJSONObject("user");
                            // The whole user object is cached under "elo_rating", the key the play
                            // button checks, so a later press finds the rating and skips the
                            // rating request.
                            TinyDB.getInstance(getApplicationContext()).putString("elo_rating", userJson.toString());

                            int drinkBalance = userJson.getInt("energy_drinks");
                            int cashBalance = userJson.getInt("winning_balance");
                            int energyBars = userJson.getInt("energy_bars");
                            int lives = userJson.getInt("lives");

                            VirtualCurrencyHandler.setLivesBalance(getApplicationContext(), lives);
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energyBars, "energy_bars");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), drinkBalance, "energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), cashBalance, "cash");

                            TinyDB.getInstance(getApplicationContext()).putBoolean("cash_paying_user", userJson.getBoolean("cash_paying"));
                            TinyDB.getInstance(getApplicationContext()).putString("base_app", userJson.getString("base_app"));

                            // Entry decision: too few lives shows the life-over dialog. A free
                            // match with more than 3 lives joins directly. Otherwise the fee is
                            // compared against the energy drinks and then against drinks plus
                            // winnings.
                            int requiredLife = metadata.getRequiredLife();
                            if (lives >= requiredLife) {
                                if (metadata.isFreeMatch() && lives > 3) {
                                    startGame();
                                } else {
                                    // Drinks cover the fee, so a confirmation dialog is shown and
                                    // confirming starts the game.
                                    if (drinkBalance >= metadata.getCashFee()) {
                                        alertDialog = FriendsTournamentDialogs.one_on_oneEntry_dialog(FriendLobbyActivity.this, metadata, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (alertDialog != null)
                                                    alertDialog.dismiss();
                                                startGame();
                                            }
                                        });
                                    } else {
                                        // Shortfall covered from winnings. With fee 10 and 4
                                        // drinks, amount is 6; with 8 in winnings, the user can
                                        // confirm converting 6 of them before joining.
                                        final int amount = metadata.getCashFee() - drinkBalance;
                                        if (cashBalance >= amount) {
                                            alertDialog = FriendsTournamentDialogs.one_on_oneEntry_dialog(FriendLobbyActivity.this, metadata, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    GameSound.getInstance().play("universal_button",false);
                                                    if (alertDialog != null)
                                                        alertDialog.dismiss();
                                                    requestConsumptionUsingSUWinnings(amount);
                                                    HashMap<String, Object> properties = new HashMap<>();
                                                    properties.put("value", "_" + amount);
                                                    properties.put("mode", "winnings");
                                                    properties.put("currency_type", "energy_drinks");
                                                    properties.put("called_from", "match_card");
                                                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "currency_purchase", properties);
                                                }
                                            });
                                        } else {
                                            // Neither balance covers the shortfall, so the
                                            // low-balance dialog gets the fee, the shortfall, the
                                            // required lives and the combined balance, for example
                                            // 4 + 3 = 7.
                                            FriendsTournamentDialogs.show_LowPotion(FriendLobbyActivity.this, metadata.getCashFee(), amount, metadata.getRequiredLife(), "FriendsLobby",drinkBalance+cashBalance);
                                        }
                                    }
                                }
                            } else {
                                // Lives below the tournament's requirement open the life-over
                                // dialog instead of any fee step.
                                setLifeOver();
                            }
                        }
                        else if (status == 181){
                            CommonUtil.showDataSyncErrorToast(getApplicationContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    renderErrorLayout();
                }
            }
            else if (tag.contains(REQUEST_TAG_USING_SU_TAG)) {
                if (httpStatus == 200) {
                    try {
                        // The purchase id is stored as "auto_conversion_transaction_id" before
                        // parsing, and the in-memory id is cleared so the next purchase gets a
                        // fresh one. requestReverseConversion sends this stored id on the next
                        // resume until it is resolved.
                        TinyDB.getInstance(FriendLobbyActivity.this).putString("auto_conversion_transaction_id",transationID);
                        transationID = null;

                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            int energyDrinks = jsonObject.getInt("energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),energyDrinks,"energy_drinks");
                            int winnings = jsonObject.getInt("winnings");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),winnings,"cash");
                            // Both balances are updated from the response before the player
                            // request is made.
                            startGame();
                        }
                        else if (status == 181){
                            CommonUtil.showDataSyncErrorToast(getApplicationContext());
                        }
                        else {
                            renderErrorLayout();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    renderErrorLayout();
                }
            }
            else if (tag.equals(LISTENER_TAG_ELO)) {
                if (httpStatus == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String info = jsonObject.getString("info");
                        int status = jsonObject.getInt("status");

                        // A successful rating response caches the user object and then continues
                        // to the balance check, completing the rating, balance, join chain.
                        if (status == 200) {
                            JSONObject userJson = jsonObject.getJSONObject("user");
                            TinyDB.getInstance(getApplicationContext()).putString("elo_rating", userJson.toString());
                            requestUserCurrency();
                        }
                        else {
                            renderErrorLayout();
                        }
                    } catch (Exception e){e.printStackTrace();}
                }
                else{
                    renderErrorLayout();
                }
            }else if(tag.equals(REQUEST_TAG_REVERSE_CONVERSION)){
                if (httpStatus==200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String info = jsonObject.getString("info");
                        int status = jsonObject.getInt("status");

                        if (status == 200) {
                            JSONObject updatedMetaData = jsonObject.getJSONObject("updated_currency");
                            int energyDrinks = updatedMetaData.getInt("energy_drinks");
                            int livesBalance = updatedMetaData.getInt("lives");
                            int winningBalance = updatedMetaData.getInt("winning_balance");

                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), livesBalance, "currnecy_type_lives");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), energyDrinks, "energy_drinks");
                            VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(), winningBalance, "cash");
                            TextView energyDrinkCountTextView = (TextView) findViewById(R.id.energy_drink_text);
                            String energyDrinksBalance = "₹" + (VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "energy_drinks") + VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash"));
                            energyDrinkCountTextView.setText(energyDrinksBalance);
                            TinyDB.getInstance(getApplicationContext()).remove("auto_conversion_transaction_id");
                            dismissInDeterminateProgress();
                        }
                        else if (status == 150) {
                            TinyDB.getInstance(getApplicationContext()).remove("auto_conversion_transaction_id");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Dismissed again after every branch, including error and unknown tags, so no response
            // leaves the progress dialog up.
            dismissInDeterminateProgress();
        }
    };

    private void renderErrorLayout() {
        Toast.makeText(this,"OOPS! something went wrong",Toast.LENGTH_LONG).show();
    }

    /**
     * Returns whether a package with this name is installed, judged by whether PackageManager
     * finds it.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Game client callbacks. Work that touches views is posted with runOnUiThread, while the state
     * flags and server calls are handled directly in the callback.
     */
    private GameListener gameListener = new GameListener() {
        @Override
        public void connected(boolean success) {
            // A failed connection shows the disconnection dialog, whose button sends the user
            // home.
            if(success) {
                updateLogs("Connected");
            }
            else {
                updateLogs("Connection failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = GameDialogUtil.showLobbyDisconnectionDialog(FriendLobbyActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                failedToInitiateGame();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void loggedIn() {
            super.loggedIn();
            updateLogs("Logged IN");
            // After login, the profile is pushed with the match fee, then this room is requested
            // with the tournament's player limit, search time and match group. roomJoined follows
            // when the server places the user.
            GameClient.getInstance().pushProfile(FriendLobbyActivity.this,metadata.getCashFee());
            GameClient.getInstance().requestFriendsGame(myJid,metadata.getMaxPlayers(),metadata.getFriendSearchTime(),metadata.getMatchGroupId(),roomName);
        }

        @Override
        public void roomJoined(final Room room) {
            super.roomJoined(room);
            updateLogs("Room Joined");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The room is rendered on the UI thread through initSetUp, which also ends the
                    // waiting dialog.
                    initSetUp(room);
                }
            });

        }

        @Override
        public void userUpdate(final boolean joined, final Room room, final User user) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A join is recorded as an analytics event with the entry fee; every update,
                    // join or leave, then rebuilds all participant frames from the room's current
                    // user list.
                    if (joined) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("entry_fee", "_"+metadata.getCashFee());
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "guest_joined_arena", properties);
                    }

                    List<User> competitors = room.getUserList();
                    setUpPlayerProfiles(competitors);
                }
            });
        }

        @Override
        public void lobbyLocked() {
            super.lobbyLocked();
            // The flag is set before the UI work is posted, so any click or redraw that follows
            // already sees the locked lobby.
            isLobbyLocked = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView btnPlayText = (TextView) findViewById(R.id.play_now);
                    btnPlayText.setText("SPECTATE");
                    timerLayout.setVisibility(View.VISIBLE);
                    gameStartText.setText("THE GAME IS IN");
                    timerText.setText("PROGRESS");
                    updateUserGameState();
                }
            });
        }

        @Override
        public void lobbyUnlocked() {
            super.lobbyUnlocked();
            isLobbyLocked = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView btnPlayText = (TextView) findViewById(R.id.play_now);
                    // After an unlock, the label returns to start_game unless the tournament is
                    // still locked for this user, in which case it stays SPECTATE.
                    if (!isLocked)
                    btnPlayText.setText(getString(R.string.start_game));
                    else
                    btnPlayText.setText("SPECTATE");
                    timerLayout.setVisibility(View.GONE);
                    updateUserGameState();
                }
            });
        }

        @Override
        public void playerStateChanged(final User updatedUser, final boolean isRoomLobby) {
            super.playerStateChanged(updatedUser, isRoomLobby);
            final String tag = updatedUser.getName();

            // When the server marks this user as a player while the room is in lobby state, the
            // ready signal is sent and the button switches to the ready look.
            if (isRoomLobby && tag.equals(myJid)) {
                GameClient.getInstance().sendReady();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayBttonStateOnReady();
                    }
                });
            }

            // Other users' changes only update their own status icon, found by the name tag set in
            // setUpPlayerProfiles.
            if (!tag.equals(myJid)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout layout = (FrameLayout) participantLayout.findViewWithTag(tag);
                        changeUserStatus(updatedUser,layout);
                    }
                });
            }
        }

        @Override
        public void updateSearchTime(final int time) {
            super.updateSearchTime(time);
            // Each tick from the client updates the countdown text; updateSearchTimer posts that
            // work to the UI thread itself.
            updateSearchTimer(time);
        }

        @Override
        public void userEloUpdate(final User user) {
            super.userEloUpdate(user);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A rating change redraws that user's frame; exceptions are caught, for
                    // example when no frame carries the user's name.
                    try {
                        FrameLayout layout = (FrameLayout) participantLayout.findViewWithTag(user.getName());
                        setUserData(user,layout);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void dispatchGameEvent(String tag, final ISFSObject obj) {
            super.dispatchGameEvent(tag, obj);
            // On "ssc", only users who hold the player role move to GameSearchActivity; spectators
            // stay in the lobby.
            if (tag.equalsIgnoreCase("ssc")) {
                GameClient game = GameClient.getInstance();
                if (game.getMySelf().isPlayer()) {
                    GameSound.getInstance().setShouldPause(false);
                    GameSearchActivity.startActivity(FriendLobbyActivity.this,getIntent());
                }
            }
            else if (tag.equalsIgnoreCase("rf")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("entry_fee", "_"+metadata.getCashFee());
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "arena_full", properties);
                        dialog = GameDialogUtil.showLobbyFullDialog(FriendLobbyActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.cancel();
                                    failedToInitiateGame();
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Fills the local user's header: picture, rating or lock state, combined money balance, lives
     * and life countdown. It also computes isLocked, which initSetUp relies on afterwards.
     */
    private void setUpMyProfile(User user) {
        boolean how = user.getVariable("uru").getBoolValue();

        ImageView qBadge = (ImageView) findViewById(R.id.my_q_img);
        ImageView myImageHolder = (ImageView) findViewById(R.id.my_img);

        String imageUrl = user.getVariable("ui").getStringValue();
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(Uri.parse(imageUrl))
                .dontAnimate()
                .placeholder(R.drawable.ic_user)
                .into(myImageHolder);

        TextView qRating = (TextView) findViewById(R.id.q_rating);

        int rating = user.getVariable("qer").getIntValue();

        String badgeData = user.getVariable("ubd").getStringValue();

        ImageView infoImage = (ImageView) findViewById(R.id.info_img);
        // The rating info button is only wired up when the rating is visible; a locked rating
        // shows dashes and lock icons.
        if(how){
            LinearLayout qInfo = (LinearLayout) findViewById(R.id.q_info);
            qInfo.setOnClickListener(itemClickListener);
            qRating.setText(String.valueOf(rating));
            infoImage.setImageResource(R.drawable.ic_qrating_info);

        }else{
            qRating.setText("- - - -");
            qBadge.setImageResource(R.drawable.ic_lock_badge);
            infoImage.setImageResource(R.drawable.ic_q_lock);
        }

        TextView energyDrinkCountTextView = (TextView) findViewById(R.id.energy_drink_text);
        // The shown balance is drinks plus winnings, so 4 drinks and 8 in winnings display as
        // "₹12".
        String energyDrinksBalance="₹"+(VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(),"energy_drinks") + VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(),"cash"));
        energyDrinkCountTextView.setText(energyDrinksBalance);

        TextView lifeCount = (TextView) findViewById(R.id.life_count);
        lifeCount.setText(String.valueOf(VirtualCurrencyHandler.getLivesBalance(getApplicationContext())));

        startLifeCountDown();

        // The tournament stays locked for this user only while total runs are below the unlock
        // level: with level 5, 3 runs keep it locked and 5 unlock it.
        int totalRuns = TinyDB.getInstance(getApplicationContext()).getInt("total_runs",0);
        isLocked = metadata.isLocked();
        if (isLocked) {
            isLocked = totalRuns < metadata.getUnlockLevel();
        }

        LinearLayout cashUnlockLayout = (LinearLayout) findViewById(R.id.cash_unlock_layout);
        LinearLayout inviteLayout = (LinearLayout) findViewById(R.id.invite_frnds);
        if (isLocked) {
            inviteLayout.setVisibility(View.GONE);
            cashUnlockLayout.setVisibility(View.VISIBLE);
        }
        else {
            inviteLayout.setVisibility(View.VISIBLE);
            cashUnlockLayout.setVisibility(View.GONE);
        }

        FrameLayout frameLayout = (FrameLayout) qBadge.getParent();

        // The badge frame is the parent of the badge image, and it is filled the same way as a
        // participant's badge.
        if (!TextUtils.isEmpty(badgeData) && how)
            setUserBadgeData(badgeData,rating,frameLayout);
    }

    /**
     * Renders a joined room. It ends the waiting dialog, reads the lock state from the room
     * variable "ll", marks the screen connected and shows the root layout. It then draws both
     * profiles and sets the play label.
     */
    private void initSetUp(Room room) {
        dismissInDeterminateProgress();
        boolean isLocked = room.getVariable("ll").getBoolValue();
        isLobbyLocked = isLocked;
        isConnected = true;

        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.root);
        layout.setVisibility(View.VISIBLE);

        // A user who is already a player, for example when returning to the lobby, is switched
        // back to spectator, so they must press play again to take part.
        if (GameClient.getInstance().getMySelf().isPlayer()) {
            GameClient.getInstance().requestForSpectator();
        }

        List<User> userList = room.getUserList();
        setUpMyProfile(GameClient.getInstance().getMySelf());
        setUpPlayerProfiles(userList);

        TextView btnPlayText = (TextView) findViewById(R.id.play_now);
        if (isLobbyLocked) {
            btnPlayText.setText("SPECTATE");
            timerLayout.setVisibility(View.VISIBLE);
            gameStartText.setText("THE GAME IS IN");
            timerText.setText("PROGRESS");
        }
        else {
            timerLayout.setVisibility(View.GONE);
            btnPlayText.setText(getString(R.string.start_game));
        }
        // The local variable shadows the field, so this reads the tournament lock that
        // setUpMyProfile just computed, and SPECTATE wins over start_game.
        if (this.isLocked) {
            btnPlayText.setText("SPECTATE");
        }
    }

    private void updateLogs(final String message) {
    }

    /**
     * Shows the start countdown, for example "12 SEC", and posts the work to the UI thread because
     * it is called from the client callback.
     */
    private void updateSearchTimer(final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timerLayout.setVisibility(View.VISIBLE);
                gameStartText.setText("THE GAME STARTS IN");
                timerText.setText(time + " SEC");
            }
        });
    }

    /**
     * Starts the life refill clock from the stored validity time, or shows zeros and "time over"
     * once it has passed.
     */
    private void startLifeCountDown() {
        final TextView hour = (TextView) findViewById(R.id.hours);
        final TextView min = (TextView) findViewById(R.id.minutes);
        final TextView sec = (TextView) findViewById(R.id.seconds);
        final TextView lives = (TextView) findViewById(R.id.life_count);
        final TextView timerText = (TextView) findViewById(R.id.timer);

        // The validity is stored in seconds and converted to milliseconds; a missing value gives
        // 0, which is already past, so the clock shows time over.
        long endMillis = TinyDB.getInstance(FriendLobbyActivity.this).getLong("life_validity",0L) * 1000;
        long currentMillis = System.currentTimeMillis();

        long diffMillis = endMillis - currentMillis;

        if (diffMillis >0) {
            long millis;
            // The remaining time is split into parts: 3,725,000 ms gives 3725 % 60 = 5 seconds, 62
            // % 60 = 2 minutes and 1 hour.
            millis = (diffMillis/1000)%60;
            int seconds = (int) millis;

            millis = (diffMillis/(1000*60))%60;
            int minutes = (int) millis;

            millis = (diffMillis/(1000*60*60));
            int hours = (int) millis;

            // The DigitalClock is handed the views and starting values and takes over updating
            // them; no reference to it is kept here.
            DigitalClock digitalClock = new DigitalClock(hour,min,sec,timerText,hours,minutes,seconds,lives,FriendLobbyActivity.this);
        }
        else {
            hour.setText("00");
            min.setText("00");
            sec.setText("00");
            timerText.setText("time over");
        }
    }

    private void setLifeOver() {
        GameLifeUtil.showLifeOverDialog(FriendLobbyActivity.this, InviteFriendsMetadataHandler.getUnits(getApplicationContext()));
    }

    /**
     * Asks the server to buy amount energy drinks using winnings, priced one to one, under a
     * transaction id that stays the same for retries.
     */
    private void requestConsumptionUsingSUWinnings(int amount) {
        showInDeterminateProgress("Please wait...");
        EnergyPackModel energyPackModel = new EnergyPackModel(amount, amount, "energy_drinks", null, "custom_pack");

        HashMap<String, String> data = new HashMap<>();
        if(transationID == null){
            // The id is "WP" followed by the jid and the current time, for example
            // "WPu1@host1700000000000"; it is only created when no pending id exists.
            transationID = new String(WINNING_PURCHASE_IDENTIFIER);
            transationID = transationID.concat(TinyDB.getInstance(getApplicationContext()).getString("userjid")+ System.currentTimeMillis());
        }
        data.put("username", TinyDB.getInstance(getApplicationContext()).getString("userjid"));
        data.put("password", TinyDB.getInstance(getApplicationContext()).getString("password"));
        data.put("apk_version", CommonUtil.getBuildConfig());
        data.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        // The pack is built with "energy_drinks", so this always sends energy_drinks.
        data.put("currency", (energyPackModel.getCurrencyType().equals("energy_bars")) ? "energy_bars" : "energy_drinks");
        data.put("units", String.valueOf(energyPackModel.getValue()));
        data.put("purchase_amount", String.valueOf(energyPackModel.getAmount()));
        data.put("txn_id", transationID);
        int currentVersion = TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key",0);
        data.put("metadata_version",String.valueOf(currentVersion));
        data.put("platform", "android");

        // the password is kept out of the log output
        HashMap<String, String> logData = new HashMap<>(data);
        logData.remove("password");
        CommonUtil.log("_logs",logData.toString());
        ScoresContentHandler.getInstance().requestCall("BUY_CURRENCY_USING_SU_WINNINGS", data, LISTENER_KEY_GAME_LOBBY, REQUEST_TAG_USING_SU_TAG);
    }

    /**
     * Any previous progress dialog is dismissed first, so only one shows at a time; nothing is
     * shown when the activity has no window.
     */
    private void showInDeterminateProgress(String message) {
        if (getWindow() != null) {
            dismissInDeterminateProgress();
            Drawable drawable = new ProgressBar(FriendLobbyActivity.this).getIndeterminateDrawable();
            drawable.setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = ProgressDialog.show(FriendLobbyActivity.this, "", message, true);
            progressDialog.setIndeterminateDrawable(drawable);
        }
    }

    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests the cash rating for the current quiz type, "gk" or "cricket". A successful response
     * caches it and continues with the balance request.
     */
    private void requestUserElo() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> extraParameters = CommonUtil.getDefaultParameters(this);
        extraParameters.put("quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()).equals("quiz_type_gk") ? "gk" : "cricket");
        ScoresContentHandler.getInstance().requestCall("USER_CASH_ELO", extraParameters, LISTENER_KEY_GAME_LOBBY, LISTENER_TAG_ELO);
    }

    private static final String REQUEST_TAG_REVERSE_CONVERSION = "tag_reverse_conversion";

    /**
     * Only sends a request when an unresolved conversion id is stored; the response handler
     * removes the id on status 200 or 150.
     */
    private void requestReverseConversion() {

        if (TinyDB.getInstance(getApplicationContext()).contains("auto_conversion_transaction_id")) {
            String txn_id  = TinyDB.getInstance(getApplicationContext()).getString("auto_conversion_transaction_id");
            showInDeterminateProgress("Please wait...");
            HashMap<String, String> params = CommonUtil.getDefaultParameters(getApplicationContext());
            params.put("txn_id", txn_id);
            CommonUtil.log("_logs",params.toString());
            ScoresContentHandler.getInstance().requestCall("reverse_conversion", params, LISTENER_KEY_GAME_LOBBY, REQUEST_TAG_REVERSE_CONVERSION);
        }

    }

    /**
     * One listener shared by all clickable views, routing every click to handleItemClick.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleItemClick(v);
        }
    };
}
