package co.garrivio.game.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

public class OfflineNLobbyPagerAdapter extends FragmentStatePagerAdapter {

    private ActiveLobbyFragment activeLobbyFragment = null;
    private OfflineChallengeFragment offlineFragment = null;

    // Constructor of the class
    public OfflineNLobbyPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position)
    {
        switch(position)
        {
            // Active lobby fragment
            case 0:
                activeLobbyFragment = new ActiveLobbyFragment();
                return activeLobbyFragment;

            // Offline challenge fragment
            default:
                offlineFragment = new OfflineChallengeFragment();
                return offlineFragment;
        }
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
