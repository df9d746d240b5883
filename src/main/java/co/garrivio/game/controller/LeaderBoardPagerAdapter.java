/*
 * Supplies the pages of a ranking pager. Page 0 fetches the global ranking and every later page
 * fetches the friends ranking, each as a GenericVolleyRequestResponseFragment wrapping a
 * LeaderBoardPagerFragment that holds the request parameters. Credentials, level, mode flags and
 * sort key are kept here, and each setter updates them and calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, that call makes the pager drop its pages and call getItem
 * again, so new pages are built with the current parameters.
 */
package co.garrivio.game.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.garrivio.common.viewhelper.GenericVolleyRequestResponseFragment;

import java.util.HashMap;

public class LeaderBoardPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * The number of titles sets the page count, so a setter that passes a different array changes
     * how many pages exist.
     */
    private String[] Titles;
    private String username = null;
    private String password = null;
    private String udid = null;
    private String apkVersion = null;
    private String level = null;
    private boolean isLeaderBoard = false;
    private boolean isTopEarners = false;
    /**
     * Starts in Q rating mode, so until a mode setter is called both pages send filter2
     * "q_rating".
     */
    private boolean isQRating = true;
    /**
     * Sort key sent as filter3, replaced through setThirdFilter.
     */
    private String filter3 = "total_runs_scored";

    public LeaderBoardPagerAdapter(FragmentManager fm, String[] titles, String username, String password, String apkVersion, String udid, String level) {
        super(fm);
        this.Titles = titles;
        this.username = username;
        this.password = password;
        this.udid = udid;
        this.apkVersion = apkVersion;
        this.level = level;
    }

    @Override
    public Fragment getItem(int position) {
        return getPagerItem(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return Titles.length;
    }

    // First page shows the global ranking, every other page the friends ranking
    private Fragment getPagerItem(int position) {
        Fragment fragment;
        if (position == 0) {
            HashMap<String, String> pagerParamsGlobal = getGlobalParameters();
            LeaderBoardPagerFragment topFragment = new LeaderBoardPagerFragment("batting", isLeaderBoard, isTopEarners,isQRating);
            topFragment.setRequestParameters(pagerParamsGlobal);
            fragment = new GenericVolleyRequestResponseFragment();
            ((GenericVolleyRequestResponseFragment) fragment).setBasicVolleyRequestResponseViewHelper(topFragment);
        } else {
            HashMap<String, String> pagerParamsFriends = getFriendsParameters();
            LeaderBoardPagerFragment bottomFragment = new LeaderBoardPagerFragment("bowling", isLeaderBoard, isTopEarners,isQRating);
            bottomFragment.setRequestParameters(pagerParamsFriends);
            fragment = new GenericVolleyRequestResponseFragment();
            ((GenericVolleyRequestResponseFragment) fragment).setBasicVolleyRequestResponseViewHelper(bottomFragment);
        }
        return fragment;
    }

    /**
     * filter2 is sent only in leaderboard or Q rating mode; other modes send no filter2. The
     * friends parameters below follow the same rule, with filter1 set to "friends". Both send
     * filter3, the sort set through setThirdFilter.
     */
    private HashMap<String, String> getGlobalParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("udid", udid);
        params.put("apk_version", apkVersion);
        params.put("level_id", level);
        params.put("filter1", "global");
        params.put("filter3", filter3);
        if (isLeaderBoard) {
            params.put("filter2", "match_points");
        }else if (isQRating){
            params.put("filter2", "q_rating");
        }
        return params;
    }

    private HashMap<String, String> getFriendsParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("udid", udid);
        params.put("apk_version", apkVersion);
        params.put("level_id", level);
        params.put("filter1", "friends");
        params.put("filter3", filter3);
        if (isLeaderBoard) {
            params.put("filter2", "match_points");
        }else if (isQRating){
            params.put("filter2", "q_rating");
        }
        return params;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone on each notifyDataSetChanged, so pages are
        // rebuilt and none keep stale parameters.
        return POSITION_NONE;
    }

    public void setBatting(boolean isBatting) {
        notifyDataSetChanged();
    }

    /**
     * Each mode setter sets its own flag and clears the others, so at most one mode is on. Passing
     * false leaves every flag off, the same as setRecord, and then no filter2 is sent.
     */
    public void setLeaderBoard(boolean isLeaderBoard, String[] titles) {
        this.isLeaderBoard = isLeaderBoard;
        this.isTopEarners = false;
        this.isQRating = false;
        this.Titles = titles;
        notifyDataSetChanged();
    }

    public void setQRating(boolean qRating, String[] titles) {
        this.isQRating = qRating;
        this.isLeaderBoard = false;
        this.isTopEarners = false;
        this.Titles = titles;
        notifyDataSetChanged();
    }

    public void setRecord(boolean isRecord, String[] titles) {
        isLeaderBoard = false;
        isTopEarners = false;
        this.isQRating = false;
        this.Titles = titles;
        notifyDataSetChanged();
    }

    public void setTopEarners(boolean isTopEarners, String[] titles) {
        this.isTopEarners = isTopEarners;
        isLeaderBoard = false;
        this.isQRating = false;
        this.Titles = titles;
        notifyDataSetChanged();
    }

    /**
     * Example: after setLevel("3"), both pages send level_id "3" once they are rebuilt.
     */
    public void setLevel(String level) {
        this.level = level;
        notifyDataSetChanged();
    }

    /**
     * Only filter3 changes. Example: setThirdFilter("some_key", true) rebuilds the pages, and both
     * then send filter3 "some_key".
     */
    public void setThirdFilter(String filter3, boolean isFragmentResume) {
        this.filter3 = filter3;
        notifyDataSetChanged();
    }

}
