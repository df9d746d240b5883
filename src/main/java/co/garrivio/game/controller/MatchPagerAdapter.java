/*
 * Supplies a pager with exactly one page: a new SingleMatchFragment told through its arguments to
 * show single matches. Returning POSITION_NONE makes notifyDataSetChanged replace that page with a
 * freshly created fragment.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MatchPagerAdapter extends FragmentStatePagerAdapter {
    private SingleMatchFragment singleMatchFragment = null;
    private FragmentManager fragmentManager;
    private SingleMatchFragment tournamentMatchFragment = null;

    public MatchPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // The field keeps only the most recently created fragment.
        singleMatchFragment = new SingleMatchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("match_type", "single_matches");
        singleMatchFragment.setArguments(bundle);
        return singleMatchFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
