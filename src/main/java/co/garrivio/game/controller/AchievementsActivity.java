/*
 * Shows the player's achievements up to their current level as shelves grouped by level. onCreate
 * sets the layout and calls initView, which sets up the toolbar and asks GameDBHelper for
 * achievement rows up to the own profile's level. An empty result swaps the scroll view for an
 * empty layout; otherwise renderAchievementsList builds the shelves. Each row is an Object array
 * read by position, and rows of the same level fill shelves of at most four items, with a level
 * heading only on the first shelf of each level.
 */
package co.garrivio.game.controller;

import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.UserGameProfile;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;

public class AchievementsActivity  extends CustomAppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_achievements_shelf);
        initView();

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("Achievements");
        ImageView editButton = (ImageView) toolbar.findViewById(R.id.edit_button);
        editButton.setVisibility(View.INVISIBLE);
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AchievementsActivity.this.finish();
            }
        });

        UserGameProfile ownProfile = GamePlayHandler.getInstance().getOwnGameProfile(getBaseContext());
        // Rows come back as Object arrays that renderAchievementsList reads by index, so the
        // column order produced here and read there must match.
        ArrayList<Object[]> resultsArray = GameDBHelper.getInstance(getBaseContext()).listOfAchievements_UptoLevel(ownProfile.getLevel());
        // With no rows the scroll view is hidden and the empty layout is shown in its place.
        if (resultsArray.size() == 0) {
            renderEmptyLayout();
        } else
            renderAchievementsList(resultsArray);

    }

    private void renderEmptyLayout() {
        findViewById(R.id.scroll_view).setVisibility(View.GONE);
        findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
    }

    private void renderAchievementsList(ArrayList<Object[]> resultsArray) {
        LinearLayout achievementShelf = (LinearLayout) findViewById(R.id.achievement_shelf);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Each achievement gets a quarter of the screen width, which matches the four-per-shelf
        // limit below; a 1080-pixel-wide display gives 270-pixel items.
        int achievementWidth = size.x/4;

        LinearLayout shelfItem = null;
        // shelfItem starts null, so the first row always opens a headed shelf whatever its level.
        int _preLevel = 0;

        for(int i = 0; i< resultsArray.size(); i++) {

            // Columns by index: 0 id, 1 level, 2 level name, 3 achievement name, 4 unlocked flag,
            // 5 description, 6 image bytes; a column of another type makes its cast throw
            // ClassCastException.
            Object[] item = resultsArray.get(i);
            int _achievementId = (Integer) item[0];
            int _level = (Integer) item[1];
            String _levelName = (String) item[2];
            String _achievementName = (String) item[3];
            boolean isLocked = true;
            // Any non-zero value in column 4 counts as unlocked, and zero leaves the item locked.
            if ((Integer) item[4] != 0)
                isLocked = false;
            String  _achievementDescription = (String) item[5];
            byte[] imageData  =  (byte[]) item[6];

            // A change of level drops the current shelf so the next branch opens a fresh headed
            // one; a level that reappears after another level therefore gets a second heading.
            if(_preLevel != _level)
                shelfItem = null;

            if(shelfItem == null) {
                // The layout is inflated without a parent, so its root layout params are not
                // applied; the shelf is attached to achievementShelf right after.
                LinearLayout shelf = (LinearLayout) LayoutInflater.from(AchievementsActivity.this).inflate(R.layout.game_acchievement_shelf_item, null);
                achievementShelf.addView(shelf);
                TextView levelNameText = (TextView) shelf.findViewById(R.id.level_name);
                // The heading is the upper-cased level name plus a suffix, so "rookie" shows as
                // "ROOKIE ACHIEVEMENTS".
                levelNameText.setText(_levelName.toUpperCase() + " ACHIEVEMENTS");

                shelfItem = (LinearLayout) shelf.findViewById(R.id.shelf_item);
            } else {
                // A full shelf of four opens a continuation shelf for the same level with its
                // heading hidden; six items of one level give a headed shelf of four, then an
                // unheaded shelf of two.
                if (shelfItem.getChildCount() == 4) {
                    LinearLayout shelf = (LinearLayout) LayoutInflater.from(AchievementsActivity.this).inflate(R.layout.game_acchievement_shelf_item, null);
                    achievementShelf.addView(shelf);
                    TextView levelNameText = (TextView) shelf.findViewById(R.id.level_name);
                    levelNameText.setVisibility(View.GONE);

                    shelfItem = (LinearLayout) shelf.findViewById(R.id.shelf_item);
                }
            }

            LinearLayout achievementLayout = (LinearLayout) LayoutInflater.from(AchievementsActivity.this).inflate(R.layout.achievement_item, null);
            // The width is set explicitly here because the item was inflated without a parent.
            achievementLayout.setLayoutParams(new LinearLayout.LayoutParams(achievementWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView achievementText = (TextView) achievementLayout.findViewById(R.id.achievement_name);
            achievementText.setText(_achievementName);

            ImageView achievementImage = (ImageView) achievementLayout.findViewById(R.id.achievement_image);
            // Null image bytes leave the ImageView as it was inflated.
            if(imageData != null)
                achievementImage.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));

            // Locked items get gray text and an image turned grayscale by a zero-saturation colour
            // matrix; unlocked items get theme-blue text.
            if(isLocked) {
                achievementText.setTextColor(getResources().getColor(R.color.gray4));

                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                achievementImage.setColorFilter(filter);
            }
            else
                achievementText.setTextColor(getResources().getColor(R.color.app_theme_blue));

            shelfItem.addView(achievementLayout);

            // This row's level is kept so the next iteration can detect a level change.
            _preLevel = _level;
        }
    }
}
