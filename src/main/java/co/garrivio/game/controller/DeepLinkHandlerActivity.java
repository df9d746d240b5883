/*
 * Routes incoming VIEW links for the app. A registered user whose stored life validity has passed
 * is sent to the daily-life screen after a one-second delay. Otherwise the link path decides
 * between restarting at the splash screen, joining a friend lobby, or opening a ghost match.
 * Friend-lobby and ghost-match links carry URL-encoded JSON after the last '?', which sets the
 * quiz zone and tournament metadata and is checked against a 24-hour window. Unregistered users
 * are sent to login, and any exception sends the user to the splash screen with a cleared task.
 */
package co.garrivio.game.controller;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.ZoneChanger;
import co.garrivio.game.view.GameDialogUtil;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.util.network.FirebaseUtil;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class DeepLinkHandlerActivity extends CustomAppCompatActivity {


    /**
     * Holds whichever blocking dialog a branch is showing. The dialog's click handlers cancel it
     * through this field, and onDestroy dismisses it.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch intent goes through onNewIntent, so a first launch and a later link delivered
        // to a running instance take the same path.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {

            final String action = intent.getAction();
            final String data = intent.getDataString();

            // Only VIEW intents with a data URI are handled. Any other intent leaves this activity
            // open on the splash layout.
            if (Intent.ACTION_VIEW.equals(action) && data != null) {

                if (UserUtil.isUserRegistered()) {
                    long lifeValidity = TinyDB.getInstance( this )
                            .getLong("life_validity", 0);
                    // life_validity is stored in seconds and scaled to milliseconds for the
                    // comparison. The default 0 becomes 0 ms, so a user with no stored validity
                    // always takes the daily-life branch.
                    lifeValidity = lifeValidity * 1000;

                    // Example: validity 1,700,000,000 s is 1,700,000,000,000 ms. Once
                    // currentTimeMillis reaches it, the link is copied to the clipboard and the
                    // user goes to the daily-life flow.
                    if(System.currentTimeMillis()>=lifeValidity){
                        clipDataToClipBoard(data);
                        GameSound.getInstance().init(this);
                        GameSound.getInstance().loadSoundForGameResult(this);
                        // After a one-second delay, once result sounds are loaded, the lives
                        // balance is zeroed and DailyLifeStartActivity is opened.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VirtualCurrencyHandler.setLivesBalance(getApplicationContext(),0);
                                Intent i=new Intent(DeepLinkHandlerActivity.this,DailyLifeStartActivity.class);
                                startActivity(i);
                                finish();
                            }
                        },1000);
                    }else if(data.substring(data.lastIndexOf("/") + 1).equals("games")){
                        // A link whose last path segment is exactly "games" restarts the app at
                        // the splash screen with a cleared task.
                        Intent intent1 = new Intent(this, SplashScreenActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent1);
                        finish();
                    }else if (data.contains("quizhub.example/games/")) {
                        // Everything after the last '?' is treated as URL-encoded JSON. Before
                        // parsing, any running game client is torn down and home music is started
                        // if it is not already loaded.
                        String data1 = intent.getDataString();
                        String JsonData = data1.substring(data1.lastIndexOf("?") + 1);
                        GameClient.getInstance().onDestroy();
                        GameSound gameSound;
                        gameSound=GameSound.getInstance();
                        gameSound.init(this);
                        gameSound.setShouldPause(true);
                        gameSound.loadSoundForUniversalButton(getApplicationContext());
                        if(!gameSound.isHomeLoaded()){
                            gameSound.loadMediaSoundForHome(this);
                            gameSound.startMediaSound(getApplicationContext(),true);
                        }
                        // UTF-8 decoding turns the query into JSON. Malformed text or missing keys
                        // throw and end in the outer catch.
                        String decoded = URLDecoder.decode(JsonData, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decoded);


                        // Metadata is resolved from g_metadata, and the tournament entry is logged
                        // with the "friends" source.
                        TournamentMetadata metadata = TournamentHandler.getTournamentDetail(
                                getApplicationContext(), jsonObject.getString("g_metadata"));
                        TournamentHandler.eventEnterTournament(
                                getApplicationContext(), "friends", metadata.getType(),
                                metadata.getGameType(), null);


                        //quiz type
                        String quizType = jsonObject.getString("g_quiz_type");
                        // The quiz type is persisted and switches the global zone. Only
                        // "quiz_type_cricket" selects the cricket zone, and every other value
                        // falls back to GK.
                        TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
                        tinyDB.putString("key_selected_quiz_type", quizType);
                        if (quizType.equals("quiz_type_cricket")) {
                            ZoneChanger.getInstance().setCricketZone();
                        } else {
                            ZoneChanger.getInstance().setGKZone();
                        }

                        String roomName = jsonObject.getString("g_room_name");

                        // The room name's suffix after the last '_' is its creation time in
                        // seconds. For example, "room_1700000000" gives 1,700,000,000. A
                        // non-numeric suffix throws and leads to the splash screen.
                        long lobbyCreateTime = Long.parseLong(roomName.substring(roomName.lastIndexOf("_") + 1));
                        // The lobby is valid if it was created within the last 86,400,000 ms (24
                        // hours). Example: with now at 1,700,050,000,000 ms, the cutoff is
                        // 1,699,963,600,000, so the lobby above passes.
                        if (lobbyCreateTime * 1000 > System.currentTimeMillis() - 24 * 60 * 60 * 1000) {

                            // Users holding the unlimited pass are blocked from friend matches.
                            // All others have the lobby recorded locally and are sent to
                            // FriendLobbyActivity.
                            boolean unlimitedCardStatus = FreedomPassGamePlayHandler.getUnlimitedCardStatus(getApplicationContext());
                            if (!unlimitedCardStatus) {
                                String lobbyOwner = jsonObject.getString("g_owner");
                                GameDBHelper.getInstance(getApplicationContext()).addActiveGameLobby(roomName, metadata.getType(), quizType, lobbyOwner, lobbyCreateTime);
                                FriendLobbyActivity.startLobbyActivity(this, jsonObject.getString("g_room_name"), true, true);
                                finish();
                            } else {
                                // The dialog's button cancels it and returns the user to
                                // HomeActivity.
                                dialog = GameDialogUtil.showFriendMatchNotAllowedForUnlimitedPass(this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null)
                                            dialog.cancel();

                                        Intent intent = new Intent(DeepLinkHandlerActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                            }
                        } else {
                            // An expired lobby shows the expiry dialog (flag false for friend
                            // lobbies), whose button leads home.
                            dialog = GameDialogUtil.showLobbyExpiredDialog(this, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.cancel();

                                    Intent intent = new Intent(DeepLinkHandlerActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    } else if (data.contains("quizhub.example/ghost_match/")) {
                        // Ghost-match links use the same query-to-JSON decoding as friend lobbies.
                        String data1 = intent.getDataString();
                        String JsonData = data1.substring(data1.lastIndexOf("?") + 1);
                        String decoded = URLDecoder.decode(JsonData, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decoded);
                        // If the link's g_jid matches the stored userjid, the user owns this ghost
                        // match and sees its details instead of playing it.
                        if (jsonObject.getString("g_jid").equals(TinyDB.getInstance(getApplicationContext()).getString("userjid"))) {
                            // The detail screen receives a JSON string holding the match key and
                            // home=true under the "ID" extra, and it starts in a new, cleared
                            // task.
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("match_id", jsonObject.getString("g_key"));
                                jsonObject1.put("home", true);
                                Intent intent1 = new Intent(this, OfflineDetailActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent1.putExtra("ID", jsonObject1.toString());
                                startActivity(intent1);
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rethrown so the outer catch still redirects to the splash
                                // screen.
                                throw e;
                            }
                        } else {
                            // Another user's ghost match gets the same sound and zone setup as a
                            // friend lobby, logged with the "random" source.
                            GameClient.getInstance().onDestroy();
                            GameSound gameSound;
                            gameSound=GameSound.getInstance();
                            gameSound.init(this);
                            gameSound.setShouldPause(true);
                            gameSound.loadSoundForUniversalButton(getApplicationContext());
                            if(!gameSound.isHomeLoaded()){
                                gameSound.loadMediaSoundForHome(this);
                                gameSound.startMediaSound(getApplicationContext(),true);
                            }
                            TournamentMetadata metadata = TournamentHandler.getTournamentDetail(
                                    getApplicationContext(), jsonObject.getString("g_metadata"));
                            TournamentHandler.eventEnterTournament(
                                    getApplicationContext(), "random", metadata.getType(),
                                    metadata.getGameType(), null);


                            String matchId = jsonObject.getString("g_key");
                            String ghostOwner = jsonObject.getString("g_owner");
                            String jid = jsonObject.getString("g_jid");
                            String quizType = jsonObject.getString("g_quiz_type");
                            TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
                            tinyDB.putString("key_selected_quiz_type", quizType);
                            if (quizType.equals("quiz_type_cricket")) {
                                ZoneChanger.getInstance().setCricketZone();
                            } else {
                                ZoneChanger.getInstance().setGKZone();
                            }

                            // g_exp_time is in seconds and is scaled to milliseconds. The match is
                            // playable while this value is later than 24 hours before now, the
                            // same window as the lobby check.
                            long expTimeinMillisec = jsonObject.getLong("g_exp_time") * 1000;

                            if (expTimeinMillisec > System.currentTimeMillis() - 24 * 60 * 60 * 1000) {

                                // Logs match start with type, category, a fixed friend_ghost
                                // opponent and the cash fee prefixed by '_', before opening the
                                // offline search for g_key.
                                HashMap<String,Object> cleverTapParams=new HashMap<>();
                                cleverTapParams.put("match_type ",metadata.getType());
                                cleverTapParams.put("tournament_category",TournamentHandler.getSelectedCategory(getApplicationContext()));
                                cleverTapParams.put("playing_with","friend_ghost");
                                cleverTapParams.put("entry_fee","_"+metadata.getCashFee());
                                FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(),
                                        "intiate_match",
                                        cleverTapParams);


                                OfflineSearchActivity.startOfflineSearch(this, jsonObject.getString("g_key"));
                                finish();

                            } else {

                                // Expiry dialog with flag true for ghost matches. Its button leads
                                // home.
                                dialog = GameDialogUtil.showLobbyExpiredDialog(this, true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null)
                                            dialog.cancel();

                                        Intent intent = new Intent(DeepLinkHandlerActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // An unregistered user keeps the link on the clipboard and is sent to the
                    // social login screen.
                    clipDataToClipBoard(data);
                    Intent loginIntent = new Intent(this, SocialLoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }

            }
        } catch (Exception e) {
            // Any failure while routing restarts the app at the splash screen with a cleared task,
            // so no half-built state is left.
            e.printStackTrace();
            Intent splashIntent = new Intent(this, SplashScreenActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splashIntent);
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before the activity is destroyed, so its window is not left
        // attached to a dead activity.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Copies the raw link to the system clipboard as plain text labelled "clip".
     */
    private void clipDataToClipBoard(String data){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clip", data);
        clipboard.setPrimaryClip(clip);
    }
}
