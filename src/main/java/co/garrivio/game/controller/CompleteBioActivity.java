/*
 * Shows a player's level, name, HTML bio and picture, either for the own profile or for an
 * opponent chosen by the ID extra, and offers a share action. startActivity is the entry point and
 * puts the player ID into the intent. initView compares that ID with the own profile's ID to pick
 * GamePlayHandler's own profile or an opponent profile. The toolbar's back and share buttons go
 * through one click listener, and share hands the shot_view view and app-name text to
 * CommonUtil.displayShareDialogue.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.UserGameProfile;
import co.garrivio.util.CommonUtil;

import com.bumptech.glide.Glide;

public class CompleteBioActivity extends CustomAppCompatActivity {

    /**
     * Starting the activity through this method ensures the ID extra is present; initView calls
     * equals on it, so a missing extra throws NullPointerException.
     */
    public static void startActivity(Context context, String uid) {
        Intent completeBioActivity = new Intent(context, CompleteBioActivity.class);
        completeBioActivity.putExtra("ID", uid);
        context.startActivity(completeBioActivity);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_complete_bio);

        initView();
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.back_button) {
                onBackPressed();
            } else if(v.getId() == R.id.share_buuton){
                share();
            }
        }
    };

    private void initView() {

        String playerID = getIntent().getStringExtra("ID");

        UserGameProfile profile;

        // An ID that matches the own profile uses the local own profile; any other ID is looked up
        // as an opponent profile.
        if (playerID.equals(GamePlayHandler.getInstance().getOwnGameProfile(CompleteBioActivity.this).getId())) {
            profile = GamePlayHandler.getInstance().getOwnGameProfile(getApplicationContext());
        }
        else {
            profile = GamePlayHandler.getInstance().getOpponentGameProfile(playerID);
        }

        TextView levelText = (TextView) findViewById(R.id.user_game_level);
        // The level badge shows the sub-level, not the level.
        levelText.setText(String.valueOf(profile.getSubLevel()));

        TextView userName = (TextView) findViewById(R.id.game_bio_player_name);
        userName.setText(profile.getName());

        TextView userBio = (TextView) findViewById(R.id.game_bio);
        // The bio is rendered as HTML, so any tags in it format the text.
        userBio.setText(Html.fromHtml(profile.getBio()));

        ImageView userImage = (ImageView) findViewById(R.id.user_profile);
        // The image is chosen in order: stored bytes first, then the image link loaded with Glide
        // with a placeholder shown while loading, then the default user icon.
        if(profile.getImage() != null)
            userImage.setImageBitmap(BitmapFactory.decodeByteArray(profile.getImage(), 0, profile.getImage().length));
        else if(profile.getImageLink() != null) {
            Glide.with(CompleteBioActivity.this).load(profile.getImageLink()).dontAnimate().placeholder(R.drawable.ic_user).into(userImage);
        } else
            userImage.setImageResource(R.drawable.ic_user);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        backButton.setOnClickListener(onClickListener);

        ImageView shareButton = (ImageView) toolbar.findViewById(R.id.share_buuton);
        shareButton.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(onClickListener);

        toolbar.findViewById(R.id.edit_button).setVisibility(View.GONE);
    }

    private void share() {
        UserGameProfile ownProfile = GamePlayHandler.getInstance().getOwnGameProfile(getApplicationContext());

        // shot_view is the view handed to the share dialog, together with the deep link, the share
        // text and the titles built from the app name.
        View view = findViewById(R.id.shot_view);

        String appName = getResources().getString(R.string.app_name);
        String deepLinkUrl = "https://share-images.example/bio_share.png";
        String shareText = "Join me on the " + appName + " app and explore the fun way to learn more!";

        CommonUtil.displayShareDialogue(this, view, deepLinkUrl, appName + " Champ", shareText, appName + " Champ");
    }
}
