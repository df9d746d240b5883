/*
 * Invites one chosen friend to a game. inviteFriend stores the friend id in the game listener,
 * registers it, connects and logs in, and shows the invite dialog. On login the listener builds a
 * room key and challenges the friend; once that room is joined with only this user in it, the
 * invite request goes out with the content listener as its callback. The TAG_INVITE_GAME reply
 * leads to the search screen, to the lower-version handling or to the dialog in its failed state,
 * while going back drops the request tag and the listener and destroys the game client.
 */
package co.garrivio.common.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.game.controller.GameSearchActivity;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameKeyGenerator;
import co.garrivio.game.model.GameListener;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.view.GameInviteHelper;
import co.garrivio.util.CommonUtil;

import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class GameInviteSpecificActivity extends CustomAppCompatActivity {

    /**
     * Set by inviteFriend; the retry click handler and the reply handlers read this field when
     * they run, not when they are created.
     */
    private AlertDialog inviteDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Game play listeners are added again on every resume.
        GamePlayHandler.getInstance().addListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the invite state is torn down as the activity
        // leaves.
        clearUp_OnMovingBackward();
    }


    /*************************************************************************************************************************************************
     * Clear UP
     ************************************************************************************************************************************************/
    protected void clearUp_OnMovingBackward() {
        // Unlike clearUp_OnMovingForward, this also removes the game listener and destroys the
        // game client.
        inviteDialog = null;
        GamePlayHandler.getInstance().removeRequestTag("TAG_INVITE_GAME");
        GameClient.getInstance().removeGameListener();
        GameClient.getInstance().onDestroy();
    }

    protected void clearUp_OnMovingForward() {
        GamePlayHandler.getInstance().removeRequestTag("TAG_INVITE_GAME");
    }

    /*************************************************************************************************************************************************
     * Invite a specific friend
     ************************************************************************************************************************************************/
    protected void inviteFriend(final String friendID) {
        // Without a connection nothing is registered or shown; a short toast is the only result.
        if (CommonUtil.isInternetConnectionAvailable(getBaseContext())) {
            // The friend id travels in the listener's helper content, which loggedIn and
            // roomJoined read back. The field is initialised at construction, so it exists here
            // even though it is declared below.
            gameListener.setHelperContent(friendID);
            GameClient.getInstance().addGameListener(gameListener);
            // Logs in with the own game profile id; the connected and loggedIn callbacks carry the
            // flow on from here.
            GameClient.getInstance().connectAndLogin(GamePlayHandler.getInstance().getOwnGameProfile(getBaseContext()).getId());
            inviteDialog = GameInviteHelper.showInviteDialog(this, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hands whatever dialog the field holds at click time, plus the content
                    // listener, to the helper.
                    GameInviteHelper.handleClickOnRetry(v, inviteDialog, gameContentListener);
                }
            }, true, true);
        } else {
            Toast.makeText(getApplicationContext(), R.string.common_message_internet_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /****************************************************************************************************************
     * Game Listener
     ***************************************************************************************************************/
    private GameListener gameListener = new GameListener() {

        @Override
        public void connected(boolean isSuccessful) {
            // Only a failed connection is handled here, and its dialog work is posted to the UI
            // thread whatever thread delivers the callback.
            if (!isSuccessful) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleEvent_SmartFoxConnectionFailed();
                    }
                });
            }
        }

        @Override
        public void loggedIn() {
            super.loggedIn();
            // The profile goes up as on every login; the invitation room is free.
            GameClient.getInstance().pushProfile(GameInviteSpecificActivity.this, 0);
            // Without a friend id in the helper content, login only pushes the profile and no
            // challenge is sent.
            if (getHelperContent() != null) {
                // The key is generated first and then read with the own profile id, and that
                // result is the room named in the challenge.
                GameKeyGenerator.getInstance().generateRoomKey();
                String roomKey = GameKeyGenerator.getInstance().getRoomKey(GamePlayHandler.getInstance().getOwnGameProfile(GameInviteSpecificActivity.this.getBaseContext()).getId());
                GameClient.getInstance().challengeFriend(roomKey, (String) getHelperContent());
            }
        }

        @Override
        public void roomJoined(Room room) {
            super.roomJoined(room);
            // A user count of 1 means only this user is in the room, so the invite request is sent
            // then; a room already holding 2 users sends nothing.
            if (room.getUserCount() == 1 && getHelperContent() != null) {
                GameInviteHelper.handleClickToInviteForGame(GameInviteSpecificActivity.this, (String) getHelperContent(), gameContentListener);
            }
        }

        @Override
        public void userUpdate(boolean isSuccessful, Room room, User user) {
        }
    };

    /****************************************************************************************************************
     * Get Content from Server
     ***************************************************************************************************************/
    private GamePlayHandler.GameContentListener gameContentListener = new GamePlayHandler.GameContentListener() {
        @Override
        public void handleContent(String TAG, Object content, int status) {
            // Replies carrying any other tag are ignored.
            if (TAG.equals("TAG_INVITE_GAME")) {
                // The transport status and the body's own status must both be 200. Parse or cast
                // errors are printed and handled as a failed invite.
                if (status == 200) {
                    try {
                        JSONObject jsonObject = (JSONObject) content;
                        if (jsonObject.getInt("status") == 200) {
                            // A successful body whose info says lower apk_version goes to the
                            // helper's lower-version path instead of the search screen.
                            if ("lower apk_version".equalsIgnoreCase(jsonObject.getString("info"))) {
                                GameInviteHelper.handleEvent_InviteGameCallCompleted_LowerVersion(GameInviteSpecificActivity.this, inviteDialog);
                            } else {
                                handleEvent_InviteGameCallCompleted();
                            }
                        } else {
                            handleEvent_InviteGameCallFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleEvent_InviteGameCallFailed();
                    }
                } else {
                    handleEvent_InviteGameCallFailed();
                }
            }
        }
    };




    /*************************************************************************************************************************************************
     * Events
     ************************************************************************************************************************************************/
    private void handleEvent_SmartFoxConnectionFailed() {
        // A connection failure is shown the same way as a failed invite call.
        handleEvent_InviteGameCallFailed();
    }




    private void handleEvent_InviteGameCallCompleted() {

        // Dismisses the dialog, then opens the search screen with EVENT set to IC.
        inviteDialog.dismiss();
        Intent i = new Intent(GameInviteSpecificActivity.this, GameSearchActivity.class);
        i.putExtra("EVENT", "IC");
        startActivity(i);
    }

    private void handleEvent_InviteGameCallFailed() {
        // Passes the existing dialog and no click listener; the returned dialog is not stored, so
        // inviteDialog keeps its earlier value.
        GameInviteHelper.showInviteDialog(this, inviteDialog, null, false, false);
    }


}
