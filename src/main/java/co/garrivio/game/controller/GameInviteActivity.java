/*
 * Shows an invitation screen for a link the activity is opened with. It takes the text after the
 * URI's last "?", URL-decodes it as JSON and reads "g_owner" to fill a message chosen by whether
 * the link has the games path or the ghost_match path. The first invitation seen after a new-user
 * login sends a one-time referral event. Accepting forwards the same URI to
 * DeepLinkHandlerActivity, and cancelling opens HomeActivity. Each choice logs the action taken,
 * empties the clipboard and closes the screen.
 */
package co.garrivio.game.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.util.network.FirebaseUtil;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class GameInviteActivity extends CustomAppCompatActivity {

    /**
     * The raw URI string of the launching intent, shared by onCreate and the click listener.
     */
    private String data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_invite_layout);
        TextView okay = (TextView) findViewById(R.id.okay);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        // With no data URI this is null; the substring below then throws, and the catch leaves the
        // screen showing its layout's default text.
        data = this.getIntent().getDataString();
        okay.setOnClickListener(onClickListener);
        okay.setTag(data);
        try {
            // For example, "…?%7B%22g_owner%22%3A%22x%22%7D" decodes to {"g_owner":"x"}, giving
            // the owner "x".
            String param = data.substring(data.lastIndexOf("?") + 1);
            param = URLDecoder.decode(param, "UTF-8");
            String arenaOwner = new JSONObject(param).getString("g_owner");
            TextView invite = (TextView) findViewById(R.id.invite_msg);
            String i_msg = getResources().getString(R.string.game_invitation_msg, arenaOwner);
            // A link matching neither path leaves the message unchanged and sends no referral
            // event.
            if(data.contains("quizhub.example/games/")) {
                invite.setText(i_msg);
                // The flag is cleared before the event is sent, so the referral event fires once
                // per new login and later invites skip it.
                if(TinyDB.getInstance(getApplicationContext()).getBoolean("new_user_login", false)) {
                    TinyDB.getInstance(getApplicationContext()).putBoolean("new_user_login", false);
                    HashMap<String, Object> ctProperties = new HashMap<>();
                    ctProperties.put("arena_owner", arenaOwner);
                    ctProperties.put("mode", "match_invite");
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "referral_detection", ctProperties);
                }
            }
            else if(data.contains("quizhub.example/ghost_match/")){
                i_msg = getResources().getString(R.string.offline_invitation_msg , arenaOwner);
                invite.setText(i_msg);
                if(TinyDB.getInstance(getApplicationContext()).getBoolean("new_user_login", false)) {
                    TinyDB.getInstance(getApplicationContext()).putBoolean("new_user_login", false);
                    HashMap<String, Object> ctProperties = new HashMap<>();
                    ctProperties.put("arena_owner", arenaOwner);
                    ctProperties.put("mode", "ghost_challenge");
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "referral_detection", ctProperties);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is registered after the try block, so cancel still works when parsing fails; okay
        // was registered before it.
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * Handles both buttons. Either one ends in the clipboard reset and finish below.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.okay:
                    // The unchanged invite URI is passed on as an ACTION_VIEW intent for the
                    // deep-link screen to act on.
                    Intent intent = new Intent(getApplicationContext(),
                            DeepLinkHandlerActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data));
                    startActivity(intent);
                    // If the link matches neither path, the event is sent with an empty property
                    // map.
                    HashMap<String, Object> ctProperties = new HashMap<>();
                    if (data.contains("quizhub.example/games/")) {
                        ctProperties.put("action_taken", "joined_arena");
                    } else if (data.contains("quizhub.example/ghost_match/")) {
                        ctProperties.put("action_taken", "joined_ghost_challenge");
                    }
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "post_referral_action", ctProperties);
                    break;
                case R.id.cancel:
                    intent = new Intent(getApplicationContext(),
                            HomeActivity.class);
                    startActivity(intent);
                    ctProperties = new HashMap<>();
                    if (data.contains("quizhub.example/games/")) {
                        ctProperties.put("action_taken", "skipped_arena");
                    } else if (data.contains("quizhub.example/ghost_match/")) {
                        ctProperties.put("action_taken", "skipped_ghost_challenge");
                    }
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "post_referral_action", ctProperties);
                    break;
                default:
                    break;
            }
            // After any click, the clipboard is replaced with an empty plain-text clip before the
            // screen closes.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("clip", "");
            clipboard.setPrimaryClip(clip);
            finish();
        }
    };
}
