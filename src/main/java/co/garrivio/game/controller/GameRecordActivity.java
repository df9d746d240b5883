/*
 * Shows a leaderboard screen: a ViewPager with two tabs, global and friends, filled by
 * LeaderBoardPagerAdapter, under a toolbar with a level picker, a mode menu and a share button.
 * onCreate reads an optional level from the launching intent, and initView must come after it
 * because initView reads that level to choose which level the adapter starts on. The mode menu and
 * the level dialog change what the pager shows through adapter setters and the shared mode flags.
 * When top earners is the active mode, tab changes send analytics events. Background music is
 * paused in onPause and restarted in onResume.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.view.SlidingTabLayout;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.HashMap;

public class GameRecordActivity extends CustomAppCompatActivity {

    private Toolbar toolbar;
    private LeaderBoardPagerAdapter adapter;
    private ListView listView;
    private LinearLayout filter;
    private ImageView dropDown;
    private LinearLayout dropDownLayout;
    private TextView filterTextView;

    /**
     * Tab positions. They match the order of the titles array passed to the adapter: global first,
     * friends second.
     */
    private final int GLOBAL_SELECTED = 0;
    private final int FRIEND_SELECTED = 1;
    /**
     * Set only by the page-change listener. It starts at the global tab because the pager opens on
     * position 0.
     */
    private int pageSelected = 0;
    private boolean isBatting = true;
    private boolean isRunSort = true;
    private SlidingTabLayout tabs;
    private TextView leaderboardText;
    /**
     * A 1-based level taken from the intent's "ID" extra, or -1 when the screen was not opened for
     * a given level. getUserLevel reads levelNames[currentLevel - 1] with it.
     */
    private int currentLevel = -1;
    /**
     * Read by the page-change listener to decide whether a tab switch sends an analytics event.
     * Only the popup menu and the level-specific setup in initView change it.
     */
    private boolean isTopEarners = false;
    private boolean isQRating = false;
    /**
     * The names shown in the level dialog. A row's position plus one is the level number sent to
     * the adapter.
     */
    private String[] levelNames = {"Quick Learner", "Clever Mind", "Smart Ninja", "Genius Jack", "Brain Devil", "Intelligent Ace", "Gyaan Guru", "Master Mind", "Encyclopedia"};

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, GameRecordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_record);
        // The level is read only when "open_record" is true, so a bare "ID" extra is ignored. It
        // must be set before initView, which reads it.
        if(getIntent().getBooleanExtra("open_record",false)){
            currentLevel=getIntent().getIntExtra("ID",-1);
        }

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().startMediaSound(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSound.getInstance().pauseMediaSound(this);
        // Marks the music to be resumed, which pairs with startMediaSound in onResume when the
        // user comes back.
        GameSound.getInstance().setShouldResume(true);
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
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    private void initView() {
        // setup toolbar
        toolbar = findViewById(R.id.tool_bar);
        ImageView backArrow = toolbar.findViewById(R.id.backarrow);
        backArrow.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filter = toolbar.findViewById(R.id.filter);
        filterTextView = toolbar.findViewById(R.id.filter_textview);

        // Must run after filterTextView is assigned above, because it writes the label into that
        // view.
        getUserLevel();

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickOn_filter();
            }
        });

        // setup share button
        ImageView shareButton = toolbar.findViewById(R.id.share);
        shareButton.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        dropDownLayout=toolbar.findViewById(R.id.drop_down_layout);
        leaderboardText=dropDownLayout.findViewById(R.id.leaderboard_text);
        dropDown=dropDownLayout.findViewById(R.id.drop_down);

        dropDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickOn_DropDown();
            }
        });

        // setup page with tabs
        String[] titles = new String[]{getString(R.string.global), getString(R.string.friend)};

        String jid = TinyDB.getInstance(getApplicationContext()).getString("userjid");
        String pass = TinyDB.getInstance(getApplicationContext()).getString("password");
        String deviceID = CommonUtil.getDeviceId(getApplicationContext());
        String buildType = CommonUtil.getBuildConfig();
        // The signed-in player's own level, used unless a level came in the intent. For example,
        // with open_record and ID 4 the adapter starts on level "4" whatever the profile level is.
        int level = GamePlayHandler.getInstance().getOwnGameProfile(getApplicationContext()).getLevel();
        int levelToShow;
        if (currentLevel == -1) {
            levelToShow = level;
        } else {
            levelToShow = currentLevel;
        }

        // The adapter receives the stored login, device ID, build type and level as strings, and
        // later mode changes reach it through its setters.
        adapter = new LeaderBoardPagerAdapter(getSupportFragmentManager(), titles, jid, pass, buildType, deviceID, String.valueOf(levelToShow));

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setTabTextColor(R.color.filter_tab_selector);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same white indicator, whatever its position.
                return getResources().getColor(android.R.color.white);
            }
        });
        // setViewPager runs before any notifyDataSetChanged call below, so the tab strip already
        // exists when titles are refreshed.
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the friends tab.
                if (position == GLOBAL_SELECTED) {
                    pageSelected = GLOBAL_SELECTED;
                } else {
                    pageSelected = FRIEND_SELECTED;
                }
                // Analytics is sent here only in top-earners mode. The event name depends on the
                // tab, and the "type" property is the same for both.
                if(isTopEarners){
                    HashMap<String, Object> params = new HashMap<>();
                    if (pageSelected == GLOBAL_SELECTED) {
                        params.put("type","top_earners");
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "global_leaderboard", params);
                    } else if (pageSelected == FRIEND_SELECTED) {
                        params.put("type","top_earners");
                        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "friend_leaderboard", params);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When opened for a given level, the screen is locked to match-points mode and the level
        // filter is hidden, so the level from the intent cannot be changed here.
        if (currentLevel != -1) {

            isTopEarners = false;
            leaderboardText.setVisibility(View.VISIBLE);
            leaderboardText.setText("MATCH POINTS");
            isBatting=true;
            titles=new String[]{getString(R.string.global), getString(R.string.friend)};
            adapter.setLeaderBoard(true,titles);
            // Redraws the tab strip so it shows the titles just handed to the adapter.
            tabs.notifyDataSetChanged();
            filter.setVisibility(View.INVISIBLE);
        }
    }

    private void getUserLevel() {

        // Defaults to the profile's own level label. An intent level replaces it with the name at
        // that 1-based index, so ID 1 shows "Quick Learner".
        String title = GamePlayHandler.getInstance().getOwnGameProfile(getApplicationContext()).getLevelLabel();
        if (currentLevel != -1) {
            title = levelNames[currentLevel - 1];
        }

        filterTextView.setText(title);
    }

    /**
     * Passes a sort filter to the adapter and stores it in isRunSort. isRunOrWicket is stored as
     * given.
     */
    public void setFilter(String filterName, boolean isRunOrWicket) {
        adapter.setThirdFilter(filterName, isRunOrWicket);
        isRunSort = isRunOrWicket;
    }

    private void handleClickOn_filter() {
        displayLevelSelectorDialog();
    }

    private void switchToBatting() {
        if (pageSelected == GLOBAL_SELECTED) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type","batting");
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "global_leaderboard", params);
        } else if (pageSelected == FRIEND_SELECTED) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type","batting");
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "friend_leaderboard", params);
        }
        isBatting = true;
        adapter.setBatting(isBatting);

    }

    private void switchToBowling() {

        if (pageSelected == GLOBAL_SELECTED) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type","bowling");
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "global_leaderboard", params);
        } else if (pageSelected == FRIEND_SELECTED) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type","bowling");
            FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "friend_leaderboard", params);
        }

        isBatting = false;
        adapter.setBatting(isBatting);

    }

    private void displayLevelSelectorDialog() {
        final Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own background be the only one
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.game_record_level_selector_dialog);
        dialog.show();

        listView = (ListView) dialog.findViewById(R.id.list);

        // Each row uses level_list_item, with the level name placed in its text_item view.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.level_list_item, R.id.text_item, levelNames);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ViewGroup vg = (ViewGroup) view;
                TextView tv = vg.findViewById(R.id.text_item);
                // The name is read back from the tapped row. It matches levelNames[position]
                // because the adapter was built from that array.
                String level = tv.getText().toString();
                filterTextView.setText(level);
                // Converts to a 1-based level. Tapping the third row, "Smart Ninja", sends "3".
                adapter.setLevel(String.valueOf(position + 1));
                dialog.dismiss();
            }
        });

    }

    private void handleClickOn_DropDown(){
        // The menu is anchored to the arrow icon, although clicks are taken on the whole
        // dropDownLayout.
        PopupMenu popupMenu=new PopupMenu(this,dropDown);
        popupMenu.getMenuInflater().inflate(R.menu.fragment_game_record,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Each branch sets the mode flags and the header text, resets isBatting to true,
                // hands a fresh titles array to the matching adapter setter, refreshes the tabs
                // and hides the level filter.
                if(item.getItemId()==R.id.q_rating_menu){
                    isQRating=true;
                    isTopEarners=false;
                    leaderboardText.setVisibility(View.VISIBLE);
                    leaderboardText.setText("Q-RATING");
                    isBatting=true;
                    String[] titles=new String[]{getString(R.string.global), getString(R.string.friend)};
                    adapter.setQRating(true,titles);
                    tabs.notifyDataSetChanged();
                    filter.setVisibility(View.INVISIBLE);
                }else if(item.getItemId()==R.id.leaderboard_menu){
                    isTopEarners=false;
                    isQRating=false;
                    leaderboardText.setVisibility(View.VISIBLE);
                    leaderboardText.setText("MATCH POINTS");
                    isBatting=true;
                    String[] titles=new String[]{getString(R.string.global), getString(R.string.friend)};
                    adapter.setLeaderBoard(true,titles);
                    tabs.notifyDataSetChanged();
                    filter.setVisibility(View.INVISIBLE);
                }else if(item.getItemId()==R.id.top_earners_menu){
                    isTopEarners=true;
                    isQRating=false;
                    leaderboardText.setText("TOP EARNERS");
                    isBatting=true;
                    String[] titles=new String[]{getString(R.string.global), getString(R.string.friend)};
                    adapter.setTopEarners(true,titles);
                    tabs.notifyDataSetChanged();
                    filter.setVisibility(View.INVISIBLE);
                }

                // Returning true marks the click as handled for every item, including ids not
                // matched above.
                return true;
            }
        });

        popupMenu.show();
    }

    private void share() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("called_from", "leaderboard");
        // The analytics event is sent before the share starts and records that the share came from
        // the leaderboard.
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "share", params);
        String subject = getResources().getString(R.string.app_name) + " Rank!";
        String extra_text = "Check out my rank on " + getResources().getString(R.string.app_name);
        // Shares a capture of the shot_view area along with the subject and message built from the
        // app name.
        CommonUtil.shareLeaderBoard(this, findViewById(R.id.shot_view), subject, extra_text);
    }

}
