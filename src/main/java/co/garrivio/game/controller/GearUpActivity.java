/*
 * Shows the pre-match screen where the player picks a quiz type and sees an energy-drink balance
 * net of the selected tournament's entry fee, then sends play to a friend invite, matchmaking or a
 * friend lobby. On creation it selects GK, applies the tournament's quiz-type support, shows a
 * progress dialog and at once runs a one-second animator check; the play button reruns that same
 * check. A value seen mid-animation continues to the play flow, while landing on the end value
 * opens a dialog pointing to device settings. Paid random matches first need a stored cash rating
 * for the quiz type, fetched from the scores service when absent. Server answers come back through
 * a content listener registered between onResume and onPause, and quiz type and ratings are shared
 * with other screens through TinyDB keys.
 */
package co.garrivio.game.controller;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.GameInviteSpecificActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.DataVersionHandler;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameKeyGenerator;
import co.garrivio.game.model.GameListener;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.ZoneChanger;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class GearUpActivity extends GameInviteSpecificActivity {

    /**
     * Key under which contentListener is registered with ScoresContentHandler and which every
     * request here passes.
     */
    private static final String LISTENER_KEY = "UPDATE_CURRENCY_KEY";
    /**
     * Tag marking USER_CURRENCY responses, which handleContent turns into stored currencies and
     * the on-screen balance.
     */
    private static final String LISTENER_TAG = "UPDATE_CURRENCY_TAG";
    /**
     * Tag marking USER_CASH_ELO responses, which handleContent merges into the stored rating
     * before starting the search.
     */
    private static final String LISTENER_TAG_ELO = "ELO_LISTENER_TAG";
    /**
     * Energy drinks minus the selected tournament's cash fee, so 50 drinks and a fee of 10 show
     * 40; stays 0 until a refresh computes it.
     */
    private int currentBalance = 0;
    /**
     * Currency data version seen at the last onPause; onResume refreshes the balance only when the
     * handler's version has grown past it.
     */
    private int currentCurrencyVersion = 0;

    /**
     * Launches with no extras, so EVENT is null: onCreate records no tournament entry and play
     * follows the stored category.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, GearUpActivity.class);
        activity.startActivity(i);
    }
    /**
     * Holds the latest dialog from showInDeterminateProgress, which dismissInDeterminateProgress
     * closes.
     */
    private ProgressDialog  progressDialog = null;

    /**
     * connected(false) shows the interruption message, userUpdate(false) the opponent's decline; a
     * true flag does nothing in either.
     */
    private GameListener gameListener = new GameListener(){
        @Override
        public void connected(boolean isConnected) {
            if(!isConnected){
                displayRematchCancelledDialog(false);
            }
        }
        @Override
        public void userUpdate(boolean isConnected, Room room, User opponent) {
            if(!isConnected){
                // Detaching first stops further callbacks for this game before the dialog, which
                // touches views, is posted to the UI thread.
                GameClient.getInstance().removeGameListener();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayRematchCancelledDialog(true);
                    }
                });
            }
        }
    };

    /**
     * The three invite factories differ in the EVENT code (GIP, RGI or GI); onCreate and
     * clickEvent_PlayMatch read it, and RGI makes play invite the friend given by the ID extra.
     */
    public static Intent getIntentFor_AcceptGameInvite(Activity baseContext, String roomName, String playerJid, String matchId) {
        Intent lIntent = new Intent(baseContext.getBaseContext(),GearUpActivity.class);
        lIntent.putExtra("ROOM_NAME", roomName);
        lIntent.putExtra("player_name", playerJid);
        lIntent.putExtra("ID", matchId);
        lIntent.putExtra("EVENT", "GIP");
        return lIntent;
    }

    public static Intent getIntentFor_RequestGameInvite(Activity baseContext, String roomName, String playerJid, String matchId) {
        Intent lIntent = new Intent(baseContext.getBaseContext(),GearUpActivity.class);
        lIntent.putExtra("ROOM_NAME", roomName);
        lIntent.putExtra("player_name", playerJid);
        lIntent.putExtra("ID", matchId);
        lIntent.putExtra("EVENT", "RGI");
        return lIntent;
    }

    /**
     * Unlike the other factories it takes any Context and sets FLAG_ACTIVITY_CLEAR_TOP, so
     * activities above an existing instance of this screen in the task are closed.
     */
    public static Intent getIntentFor_GameInvite(Context baseContext, String roomName, String playerJid, String matchId) {
        Intent lIntent = new Intent(baseContext,GearUpActivity.class);
        lIntent.putExtra("ROOM_NAME", roomName);
        lIntent.putExtra("player_name", playerJid);
        lIntent.putExtra("ID", matchId);
        lIntent.putExtra("EVENT", "GI");
        lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return lIntent;
    }

    /**
     * isOppPresent picks between the opponent's name, read from GamePlayHandler, and a generic
     * interruption message.
     */
    private void displayRematchCancelledDialog(boolean isOppPresent) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_semi_transparent)));
        dialog.setContentView(R.layout.sign_out_dialog);
        // Not cancelable, so back and outside taps can't close it; the button is the only way out
        // and it finishes the screen.
        dialog.setCancelable(false);
        TextView textView = (TextView) dialog.findViewById(R.id.oops_text);
        textView.setText("OOPS!");

        TextView descriptionView = (TextView) dialog.findViewById(R.id.description);
        descriptionView.setAllCaps(true);
        if(isOppPresent){
            descriptionView.setText(GamePlayHandler.getInstance().getOpponentGameProfile().getName()+ " HAS DECLINED THE REMATCH REQUEST");
        }
        else {
            descriptionView.setText("Connection got interrupted");
        }

        TextView signOutButton = (TextView) dialog.findViewById(R.id.sign_out);
        signOutButton.setText("CONTINUE PLAYING");
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows only while the activity still has a window.
        if (getWindow() != null)
            dialog.show();
    }

    /**
     * Marks GK as chosen: GK ring shown with a green ball, cricket's ring hidden with a grey ball,
     * and quiz_type_gk written under key_selected_quiz_type.
     */
    private void setGKSelected() {
        GameSound.getInstance().play("select_quiz", false);
        Intent intent = getIntent();
        // The "re" extra marks a rematch; the zone is then left as the previous match set it.
        boolean cameFromRematch = intent.getBooleanExtra("re", false);

        ImageView gkSelection = (ImageView) findViewById(R.id.gk_selection);
        ImageView middleBallGK = (ImageView) findViewById(R.id.middle_gk_image);
        middleBallGK.setImageResource(R.drawable.power_ball_green_circle);
        gkSelection.setVisibility(View.VISIBLE);

        ImageView cricketSelection = (ImageView) findViewById(R.id.cricket_selection);
        ImageView middleBallCricket = (ImageView) findViewById(R.id.middle_cricket_image);
        middleBallCricket.setImageResource(R.drawable.power_ball_grey_circle);
        cricketSelection.setVisibility(View.GONE);


        TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
        tinyDB.putString("key_selected_quiz_type", "quiz_type_gk");

        if(!cameFromRematch) {
            ZoneChanger.getInstance().setGKZone();
        }
    }

    /**
     * Mirror of setGKSelected for cricket, writing quiz_type_cricket and switching to the cricket
     * zone unless this is a rematch.
     */
    private void setCricketSelected() {
        GameSound.getInstance().play("select_quiz", false);
        Intent intent = getIntent();
        boolean cameFromRematch = intent.getBooleanExtra("re", false);

        ImageView cricketSelection = (ImageView) findViewById(R.id.cricket_selection);
        ImageView middleBallCricket = (ImageView) findViewById(R.id.middle_cricket_image);
        middleBallCricket.setImageResource(R.drawable.power_ball_green_circle);
        cricketSelection.setVisibility(View.VISIBLE);

        ImageView gkSelection = (ImageView) findViewById(R.id.gk_selection);
        ImageView middleBallGK = (ImageView) findViewById(R.id.middle_gk_image);
        middleBallGK.setImageResource(R.drawable.power_ball_grey_circle);
        gkSelection.setVisibility(View.GONE);

        TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
        tinyDB.putString("key_selected_quiz_type", "quiz_type_cricket");

        if(!cameFromRematch) {
            ZoneChanger.getInstance().setCricketZone();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_gear_up_layout);

        String event = getIntent().getStringExtra("EVENT");
        // An invite is played on the first card, as home's defaults and ghost challenges are: a
        // friend's challenge ("RGI") waits in its own room, an accepted one joins the inviter's.
        if (event != null) {
            // get(0) needs at least one multiplayer match; an empty list throws here.
            TournamentMetadata card = TournamentHandler.getTournamentDetail(this, TournamentHandler.getMultiPlayerMatches(this).get(0));
            TournamentHandler.eventEnterTournament(this, "RGI".equals(event) ? "friends" : "random", card.getType(), card.getGameType(), null);
        }
        // Runs before initView, so the GK visuals and quiz_type_gk entry are in place before
        // initQuizTypeSelection applies the tournament's support rules.
        setGKSelected();
        initView();
        // The dialog stays up until the animator in checkPowerMode reaches a mid value or its end
        // and dismisses it.
        showInDeterminateProgress("Please wait...");
        // Runs the settings check right away, so on a normal device play proceeds about a second
        // after opening without a tap.
        checkPowerMode();
        TinyDB tinyDB = TinyDB.getInstance(this);
        // Clears the glow_friends flag in TinyDB each time the screen is created.
        tinyDB.putBoolean("glow_friends",false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set to true while visible; the exits through back, lobby, search and the get-more screen
        // set it back to false.
        GameSound.getInstance().setShouldPause(true);
        // Paired with the removal in onPause under the same key.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
        int version = DataVersionHandler.getInstance().getVirtualCurrencyVersion();
        // Example: a version of 3 against 0 from creation refreshes; onPause then stores 3, so a
        // later resume still at 3 skips it. If the version is 0 at first resume nothing refreshes
        // and the field keeps initView's 0.
        if (currentCurrencyVersion < version) {
            updateCurrencyOnScreen();
        }
    }

    /**
     * Computes from locally held energy drinks and the selected tournament's fee; no server call
     * is made.
     */
    private void updateCurrencyOnScreen() {
        TextView energyBalanceV = (TextView) findViewById(R.id.gear_up_energy_balance);
        currentBalance = TournamentHandler.getEnergyDrink(getApplicationContext());
        String selectedType=TournamentHandler.getSelectedType(getApplicationContext());
        TournamentMetadata tournamentMetadata= TournamentHandler.getTournamentDetail(getApplicationContext(),selectedType);
        // Nothing clamps the result, so 5 drinks and a fee of 10 show -5.
        currentBalance=currentBalance-tournamentMetadata.getCashFee();
        energyBalanceV.setText(String.valueOf(currentBalance));
    }

    @Override
    public void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
        // Snapshot compared on the next onResume.
        currentCurrencyVersion = DataVersionHandler.getInstance().getVirtualCurrencyVersion();
    }

    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);

        // Reports the game as ended before the default back handling finishes the activity.
        TournamentHandler.eventGameEnded(this);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void clickEvent_Back() {
        onBackPressed();
    }

    private void clickEvent_PlayMatch() {
        String selectedCategory=TournamentHandler.getSelectedCategory(getApplicationContext());
        // A friend's challenge invites that friend; any other category than "random" goes to a
        // friend lobby instead of matchmaking.
        if ("RGI".equals(getIntent().getStringExtra("EVENT"))) {
            inviteFriend(getIntent().getStringExtra("ID"));
        } else if(selectedCategory.equals("random")){
            // A random match checks the fee of the currently selected tournament type.
            String selectedType=TournamentHandler.getSelectedType(getApplicationContext());
            TournamentMetadata tournamentMetadata=TournamentHandler.getTournamentDetail(getApplicationContext(),selectedType);
            // Free tournaments go straight to search; paid ones need a cash rating for the chosen
            // quiz type first.
            if(tournamentMetadata.getCashFee()>0){
                TinyDB tinyDB=TinyDB.getInstance(getApplicationContext());
                String elo=tinyDB.getString("elo_rating");
                try {
                    if (!TextUtils.isEmpty(elo)) {
                        JSONObject eloObject = new JSONObject(elo);
                        // Any stored type other than quiz_type_gk maps to cricket, giving the key
                        // cash_elo_rating_gk or cash_elo_rating_cricket.
                        String quiz_type = TournamentHandler.getSelectedQuizType(getApplicationContext()).equals("quiz_type_gk") ? "gk" : "cricket";

                        // isNull is true both for a missing key and for JSON null; either way the
                        // rating is fetched, and handleContent starts the search once it arrives.
                        if(eloObject.isNull("cash_elo_rating_"+quiz_type)){
                            requestUserElo();
                        } else {
                            startGameSearchActivity();
                        }
                    }
                    else {
                        requestUserElo();
                    }
                } catch (JSONException exception){
                    // Unparseable stored rating JSON only prints the trace, leaving the user on
                    // this screen with no request sent.
                    exception.printStackTrace();
                }
            } else{
                startGameSearchActivity();
            }

        } else{
            startFriendLobbyActivity();
        }
    }

    /**
     * Builds a friend room key from the user's jid, records it as an active lobby in the local
     * database, logs an analytics event with the fee, then opens the lobby and closes this screen.
     */
    private void startFriendLobbyActivity() {
        TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
        String groupName = tinyDB.getString("name");
        GameSound.getInstance().setShouldPause(false);
        String jid = TinyDB.getInstance(getApplicationContext()).getString("userjid");
        String roomKey = GameKeyGenerator.getInstance().getRoomKeyForFriends(jid);
        String roomType = TournamentHandler.getSelectedType(getApplicationContext());
        String quizType =TournamentHandler.getSelectedQuizType(getApplicationContext());
        // Takes the digits after the last underscore as the creation time: a key ending in
        // _1700000000000 gives 1700000000000, and a non-numeric suffix throws
        // NumberFormatException.
        long roomCreationTime = Long.parseLong(roomKey.substring(roomKey.lastIndexOf("_")+1));

        GameDBHelper gameDBHelper = GameDBHelper.getInstance(getApplicationContext());
        gameDBHelper.addActiveGameLobby(roomKey,roomType,quizType,groupName,roomCreationTime);

        HashMap<String, Object>cleverTapHashMap = new HashMap<>();
        // The fee is sent as text with a leading underscore, so a fee of 10 becomes "_10".
        cleverTapHashMap.put("entry_fee", "_" + TournamentHandler.getTournamentDetail(getApplicationContext(), TournamentHandler.getSelectedType(getApplicationContext())).getCashFee());
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "friend_group_created", cleverTapHashMap);

        FriendLobbyActivity.startLobbyActivity(this, roomKey,false, false);
        finish();
    }

    /**
     * Passes this activity's own intent on, so EVENT, ID and other extras reach the search screen;
     * finishing keeps back from returning here.
     */
    private void startGameSearchActivity() {
        GameSound.getInstance().setShouldPause(false);
        GameSound.getInstance().pauseMediaSound(getApplicationContext());
        GameSearchActivity.startActivity(this,getIntent());
        finish();
    }

    /**
     * The answer reaches contentListener under LISTENER_TAG_ELO, which closes this progress dialog
     * whatever the status.
     */
    private void requestUserElo() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> params = CommonUtil.getDefaultParameters(this);
        String selectedType=TournamentHandler.getSelectedQuizType(getApplicationContext()).equals("quiz_type_gk")?"gk":"cricket";
        params.put("quiz_type", selectedType);

        ScoresContentHandler.getInstance().requestCall("USER_CASH_ELO", params, LISTENER_KEY, LISTENER_TAG_ELO);

    }

    /**
     * Plays the button sound, then runs a 0-to-5 integer animator over 1000 ms whose update
     * callback chooses between play and the settings dialog.
     */
    private void checkPowerMode() {
        GameSound.getInstance().play("universal_button", false);
        // Reporting a value between 0 and 5, rather than jumping straight to 5, is the only path
        // that continues into clickEvent_PlayMatch. At 1000 ms for the range 0..5, a running
        // animation reports such a value even when a frame is delayed.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5);

        // With animations disabled the animator jumps straight to its end value,
        // so reaching 5 with no value in between means the device settings block the game.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                // Values 1 to 4 count as a running animation; 0, the start value, decides nothing.
                if (currentValue > 0 && currentValue < 5) {
                    dismissInDeterminateProgress();
                    // Cancelling here keeps the animator from reaching 5, so one run never
                    // triggers both the play flow and the settings dialog.
                    valueAnimator.cancel();
                    LinearLayout quizTypeLayout= (LinearLayout) findViewById(R.id.quiz_type_layout);
                    // An empty stored quiz type blocks play only while the choice row is visible;
                    // the user then gets a toast and must tap play again.
                    if(TextUtils.isEmpty(TournamentHandler.getSelectedQuizType(getApplicationContext()))&&quizTypeLayout.getVisibility() != View.GONE){
                        Toast.makeText(getApplicationContext(),"Please select quiz type!",Toast.LENGTH_SHORT).show();
                    } else {
                        clickEvent_PlayMatch();
                    }
                }

                // Reached only if no value from 1 to 4 was reported first, since that case cancels
                // the animator.
                if (currentValue == 5) {
                    dismissInDeterminateProgress();
                    handleSetting_Dialog();
                }
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    /**
     * Opens the buy-and-earn screen without finishing, so coming back resumes here and onResume
     * can refresh the balance if the currency version rose.
     */
    private void clickEvent_GetMore() {
        GameSound.getInstance().setShouldPause(false);
        BuyEarnActivity.startActivity(this, true);
    }

    /**
     * Wires the back icon, get-more box and play button to onClickListener and shows
     * currentBalance, which is still 0 at creation.
     */
    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.gear_up_back);
        back.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        back.setOnClickListener(onClickListener);

        LinearLayout balance = (LinearLayout) findViewById(R.id.get_more_energy);
        balance.setOnClickListener(onClickListener);

        TextView balanceValue = (TextView) findViewById(R.id.gear_up_energy_balance);
        balanceValue.setText(String.valueOf(currentBalance));

        initQuizTypeSelection();

        Button playOrChallengeMatch = (Button) findViewById(R.id.gear_up_play_match);
        playOrChallengeMatch.setOnClickListener(onClickListener);
    }

    /**
     * Layers the tournament's quiz-type support over the stored choice; later steps override
     * earlier ones, and a rematch is applied last.
     */
    private void initQuizTypeSelection() {
        Intent intent = getIntent();
        boolean cameFromRematch = intent.getBooleanExtra("re", false);

        LinearLayout quizTypeLayout= (LinearLayout) findViewById(R.id.quiz_type_layout);
        quizTypeLayout.setVisibility(View.VISIBLE);


        FrameLayout cricketLayout=(FrameLayout)findViewById(R.id.cricket_layout);
        FrameLayout gkLayout=(FrameLayout)findViewById(R.id.gk_layout);

        cricketLayout.setOnClickListener(quizTypeClickListener);
        gkLayout.setOnClickListener(quizTypeClickListener);

        boolean isGK=TournamentHandler.hasQuizTypeSupport(getApplicationContext(),"quiz_type_gk",TournamentHandler.getSelectedType(getApplicationContext()));
        boolean isCricket=TournamentHandler.hasQuizTypeSupport(getApplicationContext(),"quiz_type_cricket",TournamentHandler.getSelectedType(getApplicationContext()));

        // Read once here, so the rematch branch below uses the type stored before the support
        // checks changed it.
        String selectedQuizType=TournamentHandler.getSelectedQuizType(getApplicationContext());
        // A stored choice is kept only if the tournament supports it; otherwise the stored type is
        // cleared while the visuals of the last selection stay.
        if(selectedQuizType.equals("quiz_type_cricket")&& isCricket)
            setCricketSelected();
        else if(selectedQuizType.equals("quiz_type_gk")&& isGK)
            setGKSelected();
        else
            TinyDB.getInstance(getApplicationContext()).putString("key_selected_quiz_type","");


        // With GK unsupported, cricket is forced when supported, else the choice is cleared; with
        // neither supported both options end up disabled and the stored type empty.
        if(!isGK) {
            disableGKSelection();
            if(isCricket){
                setCricketSelected();
            }
            else
                TinyDB.getInstance(getApplicationContext()).putString("key_selected_quiz_type","");
        }
        if(!isCricket) {
            disableCricketSelection();
            if(isGK)
                setGKSelected();
            else
                TinyDB.getInstance(getApplicationContext()).putString("key_selected_quiz_type","");
        }

        // A rematch locks the previous quiz type by disabling the other option, even where the
        // checks above had changed the selection.
        if (cameFromRematch) {
            if(selectedQuizType.equals("quiz_type_cricket")) {
                setCricketSelected();
                disableGKSelection();
            } else if(selectedQuizType.equals("quiz_type_gk")) {
                setGKSelected();
                disableCricketSelection();
            }
        }
    }

    /**
     * Hides the GK container and makes its tile unclickable, disabled and 20% opaque.
     */
    private void disableGKSelection() {
        LinearLayout gk_container=(LinearLayout)findViewById(R.id.gk_container);
        gk_container.setVisibility(View.GONE);
        FrameLayout gkLayout=(FrameLayout)findViewById(R.id.gk_layout);
        gkLayout.setClickable(false);
        gkLayout.setEnabled(false);
        gkLayout.setAlpha(.2f);
    }

    private void disableCricketSelection() {

        LinearLayout cricket_container=(LinearLayout)findViewById(R.id.cricket_container);
        cricket_container.setVisibility(View.GONE);

        FrameLayout cricketLayout=(FrameLayout)findViewById(R.id.cricket_layout);
        cricketLayout.setClickable(false);
        cricketLayout.setEnabled(false);
        cricketLayout.setAlpha(.2f);

    }

    /**
     * The play button reruns checkPowerMode rather than calling clickEvent_PlayMatch directly, so
     * each attempt repeats the settings check.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.gear_up_back) {
                clickEvent_Back();
            }
            if (view.getId() == R.id.gear_up_play_match) {
                checkPowerMode();
            }

            if (view.getId() == R.id.get_more_energy) {
                clickEvent_GetMore();
            }
        }
    };
    /**
     * Tapping a quiz tile stores and shows that type; tiles disabled by the disable methods no
     * longer respond.
     */
    private View.OnClickListener quizTypeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.cricket_layout){
                setCricketSelected();
            } else if(view.getId()==R.id.gk_layout){
                setGKSelected();
            }
        }
    };

    /**
     * Explains that battery saver or disabled animations block play; both action buttons leave
     * this screen, while tapping the dialog's content root only dismisses it.
     */
    private void handleSetting_Dialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sign_out_dialog);

        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView descriptionView  = (TextView) dialog.findViewById(R.id.description);
        descriptionView.setText("YOU CANNOT PLAY IF YOUR BATTERY SAVER IS ON OR ANIMATION IS SWITCHED OFF");

        TextView signOutButton = (TextView) dialog.findViewById(R.id.sign_out);
        signOutButton.setText("CHANGE MOBILE SETTINGS");
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device's main settings and finishes this screen, so play has to be
                // reopened after the change.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                dialog.dismiss();
                finish();
            }
        });

        LinearLayout howToChangelayoutBtn  = (LinearLayout) dialog.findViewById(R.id.how_to_change_layout);
        howToChangelayoutBtn.setVisibility(View.VISIBLE);
        howToChangelayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="http://app.example/battery-saver-and-animation-settings/";
                // Opens a help page in whatever app handles web links, then finishes this screen.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                finish();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_semi_transparent)));
        dialog.show();
    }


    /**
     * Only HTTP 200 responses reach handleContent; anything else shows a retry toast. The progress
     * dialog is closed in every case.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String listenerTag, String msgBody, int httpCode) {
            if(httpCode == 200) {
                GearUpActivity.this.handleContent(listenerTag, msgBody);
            }
            else {
                String errorMessage="Oops! Try again";
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            dismissInDeterminateProgress();
        }
    };

    /**
     * Routes by tag: currency responses update stored currencies and the shown balance, rating
     * responses update the stored rating and start matchmaking.
     */
    private void handleContent(String listenerTag, String msgBody){
        try {
            JSONObject jsonObject = new JSONObject(msgBody);
            if (listenerTag.equals(LISTENER_TAG)) {
                String msg = jsonObject.getString("info");
                int status = jsonObject.getInt("status");

                // A body status other than 200 leaves the stored currencies and the display
                // unchanged.
                if (status == 200) {
                    JSONObject user = jsonObject.getJSONObject("user");

                    int energy = user.getInt("energy_drinks");
                    int cash = user.getInt("winning_balance");
                    int coins = user.getInt("energy_bars");

                    // Stores all three currencies; the balance shown uses energy drinks only.
                    VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),coins,"energy_bars");
                    VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),energy,"energy_drinks");
                    VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),cash,"cash");

                    currentBalance = energy;
                    String selectedType=TournamentHandler.getSelectedType(getApplicationContext());
                    TournamentMetadata tournamentMetadata= TournamentHandler.getTournamentDetail(getApplicationContext(),selectedType);
                    // Same net-of-fee figure as updateCurrencyOnScreen, e.g. 50 drinks with a fee
                    // of 10 shows 40.
                    currentBalance = currentBalance - tournamentMetadata.getCashFee();
                    final TextView energyBalanceV = (TextView) findViewById(R.id.gear_up_energy_balance);
                    energyBalanceV.setText(String.valueOf(currentBalance));

                }
            } else if(listenerTag.equals(LISTENER_TAG_ELO)){
                String msg = jsonObject.getString("info");
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    TinyDB tinyDB=TinyDB.getInstance(getApplicationContext());
                    String elo=tinyDB.getString("elo_rating");
                    if (!TextUtils.isEmpty(elo)){
                        try {
                            JSONObject eloRatingObject=new JSONObject(elo);
                            // Keeps the stored badge and takes everything else from the server's
                            // user object; a stored rating without a badge throws and leaves the
                            // old value in place.
                            JSONObject eloObject=eloRatingObject.getJSONObject("badge");
                            JSONObject newEloObject=jsonObject.getJSONObject("user");
                            newEloObject.put("badge",eloObject);
                            TinyDB.getInstance(getApplicationContext()).putString("elo_rating",newEloObject.toString());
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    // Search starts even when nothing was stored or the merge failed, since those
                    // errors are caught just above.
                    startGameSearchActivity();
                }
                else{
                    String errorMessage="Oops! Try again";
                    Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_SHORT).show();
                    // A failed rating fetch closes this screen rather than retrying.
                    finish();
                }
            }

        } catch (Exception e) {
            // Any parse error or missing field lands here and is only printed, so the closing
            // progress dialog is the only visible effect.
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored tournament metadata version, 0 if none, with the default parameters; the
     * answer is the LISTENER_TAG case in handleContent.
     */
    private void requestUserCurrency() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> params = CommonUtil.getDefaultParameters(this);
        params.put("metadata_version", String.valueOf(TinyDB.getInstance(getApplicationContext()).getInt("tournament_metadata_version_key", 0)));
        ScoresContentHandler.getInstance().requestCall("USER_CURRENCY", params, LISTENER_KEY, LISTENER_TAG);
    }

    private void showInDeterminateProgress(String msg) {
        // This ProgressBar is never shown; it only supplies a spinner drawable, tinted with the
        // theme blue, for an indeterminate dialog with an empty title.
        ProgressBar pb = new ProgressBar(this);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
        progressDialog = ProgressDialog.show(GearUpActivity.this, "", msg, true);
        progressDialog.setIndeterminateDrawable(pb.getIndeterminateDrawable());
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void dismissInDeterminateProgress() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
