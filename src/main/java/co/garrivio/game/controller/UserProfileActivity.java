/*
 * Shows a player's game profile, either the user's own or another player's, through a
 * GameProfileFragment that the activity builds in onCreate and then drives by hand, forwarding
 * each lifecycle callback itself instead of adding the fragment through a FragmentManager. The
 * toolbar offers back on every profile, edit on the user's own and chat on anyone else's. On
 * resume the GameSound pause flag is set to true; back and edit set it to false before leaving.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.JobScheduler;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.UserGameProfile;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;

public class UserProfileActivity extends CustomAppCompatActivity {

    /**
     * Set in onCreate; the forwarding callbacks still check it for null.
     */
    private GameProfileFragment gameProfileFragment = null;
    /**
     * The profile owner's id from the "ID" extra; null when no id was passed, which initToolbar
     * treats as the user's own profile.
     */
    private String opponentUserID = null;

    // This is public and static such that it can be used from outer/external place
    public static void startActivity(Context context, String opponentUserID) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("ID", opponentUserID);
        // Added for every caller, Activity or not, so a non-Activity context can start this screen
        // too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_opponent_profile);

        opponentUserID = getIntent().getStringExtra("ID");

        // The id reaches the fragment in a Bundle, and the fragment builds itself into root_layout
        // through an onCreate overload that takes the activity and container.
        Bundle args = new Bundle();
        args.putString("ID", opponentUserID);
        gameProfileFragment = new GameProfileFragment();
        gameProfileFragment.onCreate(UserProfileActivity.this, (ViewGroup) findViewById(R.id.root_layout), args);
        // onAttach comes after the fragment's onCreate here, so whatever that onCreate needs from
        // the activity has to come through its parameters.
        gameProfileFragment.onAttach(UserProfileActivity.this);

        // Runs after opponentUserID is read, because the choice between the edit and chat buttons
        // depends on it.
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (gameProfileFragment != null) {
            gameProfileFragment.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        GameSound.getInstance().setShouldPause(true);

        if (gameProfileFragment != null) {
            gameProfileFragment.onResume();
        }
    }

    @Override
    public void onBackPressed() {

        // Set to false before super.onBackPressed starts finishing the activity.
        GameSound.getInstance().setShouldPause(false);

        super.onBackPressed();

        // The fragment is told about back only after the activity has begun to finish.
        if (gameProfileFragment != null) {
            gameProfileFragment.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (gameProfileFragment != null) {
            gameProfileFragment.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (gameProfileFragment != null) {
            gameProfileFragment.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (gameProfileFragment != null) {
            gameProfileFragment.onDestroy();
        }
    }

    // Set up the toolbar
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows its own buttons in place of a title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        backButton.setOnClickListener(onClickListener);

        ImageView editButton = (ImageView) toolbar.findViewById(R.id.edit_button);
        ImageView chatButton = (ImageView) toolbar.findViewById(R.id.chat_button);
        // The home screen and the drawer pass the user's own id for the own profile.
        if (opponentUserID == null || opponentUserID.equals(TinyDB.getInstance(this).getString("userjid"))) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setBackgroundResource(CommonUtil.getDrawable("blue", true));
            editButton.setOnClickListener(onClickListener);
            chatButton.setVisibility(View.GONE);
        } else {
            // Another player's profile: edit is hidden, and the chat button keeps whatever
            // visibility the layout gives it.
            editButton.setVisibility(View.GONE);
            chatButton.setOnClickListener(onClickListener);
        }
    }

    // Handle all the click listeners
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                // The toolbar's back takes the same path as the system back, so it also sets the
                // sound flag to false.
                onBackPressed();
            } else if (v.getId() == R.id.edit_button) {
                // Keep the music playing while moving to the edit screen
                GameSound.getInstance().setShouldPause(false);

                Intent intent = new Intent(getBaseContext(), EditProfileActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.chat_button) {
                // The profile's name is needed only when the contact has to be created below.
                UserGameProfile userGameProfile = GamePlayHandler.getInstance().getOpponentGameProfile(opponentUserID);
                SportsUnityDBHelper sportsUnityDBHelper = SportsUnityDBHelper.getInstance(getApplicationContext());

                Contacts contact = sportsUnityDBHelper.getContactByUserID(opponentUserID);
                // A player not yet in the contacts is added under the profile name, read back by
                // the position addToContacts returns, and a job is queued to update contact chat.
                if(contact == null){
                    int positionInContacts = sportsUnityDBHelper.addToContacts(userGameProfile.getName(), opponentUserID, null, 2, true);
                    contact = sportsUnityDBHelper.getContact(positionInContacts);

                    JobScheduler.getInstance().addJobToUpdateRequiredContactChat(getApplicationContext());
                }

                int conversationEntryID = sportsUnityDBHelper.getChatEntryID(opponentUserID);

                // The chat opens with the stored contact's name and image, so a newly added
                // contact shows the profile name.
                Intent chatScreenIntent = ChatScreenActivity.createChatScreenIntent(getApplicationContext(), false, opponentUserID, contact.getName(), conversationEntryID, contact.getImage(), false, 1);
                startActivity(chatScreenIntent);
            }
        }
    };
}
