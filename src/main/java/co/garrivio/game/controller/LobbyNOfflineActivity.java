/*
 * Hosts a two-page pager, with page 0 for game lobbies and page 1 for offline games, and keeps it
 * in step with a switch and two tab labels. Swiping sets the switch, and the switch listener calls
 * activateLobby or activateOfflineGames, which recolour the labels and move the pager. Tapping a
 * label calls those methods directly. When getActiveGameLobbies returns an empty list, the screen
 * opens on the offline games page.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.game.model.GameSound;

import java.util.ArrayList;

import org.json.JSONObject;

public class LobbyNOfflineActivity extends CustomAppCompatActivity {

    private SwitchCompat switchCompat;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loby_n_offline_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.view_pager);
        ArrayList<JSONObject> active_offline_games = GameDBHelper.getInstance(this).getActiveGameLobbies();
        OfflineNLobbyPagerAdapter offlineNLobbyPagerAdapter = new OfflineNLobbyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(offlineNLobbyPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Setting the switch here fires its listener, which recolours the labels and asks
                // the pager for the page that is already selected.
                if (position == 0) {
                    switchCompat.setChecked(false);
                }
                else{
                    switchCompat.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Assigned after the page listener is added; that listener reads the field when a page is
        // selected, not when it is registered.
        switchCompat = (SwitchCompat) findViewById(R.id.switch_compat);


        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    activateLobby();
                } else {
                    activateOfflineGames();
                }
            }
        });

        TextView friend_group = (TextView) findViewById(R.id.friend_group);
        TextView your_challenge = (TextView) findViewById(R.id.your_challenge);

        friend_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateLobby();
            }
        });
        your_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateOfflineGames();
            }
        });

        // The lobby list is used only for this check and is not passed to the pager adapter.
        if (active_offline_games.size() == 0) {
            switchCompat.setChecked(true); // the checked-change listener switches to the offline games page
        }


    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        GameSound.getInstance().setShouldPause(true);

    }

    private void activateLobby() {
        TextView textView = (TextView) findViewById(R.id.friend_group);
        // The inactive label gets gray1 here but gray4 in activateOfflineGames.
        textView.setTextColor(getResources().getColor(R.color.ColorPrimary));
        textView = (TextView) findViewById(R.id.your_challenge);
        textView.setTextColor(getResources().getColor(R.color.gray1));
        pager.setCurrentItem(0);
    }

    private void activateOfflineGames() {
        TextView textView = (TextView) findViewById(R.id.friend_group);
        textView.setTextColor(getResources().getColor(R.color.gray4));
        textView = (TextView) findViewById(R.id.your_challenge);
        textView.setTextColor(getResources().getColor(R.color.ColorPrimary));
        pager.setCurrentItem(1);
    }


}
