package co.garrivio.game.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

public class UserIntroAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private UserIntroFirstFragment userIntroFirstFragment = null;
    private UserIntroSecondFragment userIntroSecondFragment = null;

    // Constructor of the class
    public UserIntroAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;

    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position)
    {
        switch(position)
        {
            // First intro fragment
            case 0:
                userIntroFirstFragment = new UserIntroFirstFragment();
                return userIntroFirstFragment;

            // Second intro fragment
            default:
                userIntroSecondFragment = new UserIntroSecondFragment();
                return userIntroSecondFragment;
        }
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
