/*
 * Shows one page of ranked rows (leaderboard, top earners, rating or a plain record list) fetched
 * through the request base class, with three flags choosing the layout, the request call name and
 * which views are used. initView wires up the list, swipe-to-refresh and the empty view. The
 * nested RecordComponentListener receives the raw reply and passes it to handleContent, which
 * keeps it only if it reports success. changeUI then calls renderDisplay to turn the last stored
 * reply into adapter rows before switching between content, empty and error views. dataArray and
 * response are the state shared between these steps.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.viewhelper.BasicVolleyRequestResponseViewHelper;
import co.garrivio.common.viewhelper.CustomComponentListener;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderBoardPagerFragment extends BasicVolleyRequestResponseViewHelper {
    private String title;
    private String RECORD_LISTENER_KEY = "record_listener_key_";
    private String RECORD_REQUEST_TAG = "record_request_tag_";
    private HashMap<String, String> requestParameters;
    private View contentLayout = null;
    private JSONArray dataArray = new JSONArray();
    private boolean isLeaderBoard = false, isTopEarners = false, isQRating = false;
    private RecyclerView mRecyclerView;
    private JSONObject response;
    private TextView name,runs;
    private Context context;
    private LinearLayout emptyDataView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public LeaderBoardPagerFragment(String title, boolean isLeaderBoard, boolean isTopEarners,boolean isQRating) {
        this.title = title;
        this.isLeaderBoard = isLeaderBoard;
        // With the title "Weekly" the key becomes "record_listener_key_Weekly". Suffixing by title
        // keeps the keys of sibling pages apart, so two pages with the same title would share a
        // listener key and request tag.
        RECORD_LISTENER_KEY = RECORD_LISTENER_KEY + this.title;
        RECORD_REQUEST_TAG = RECORD_REQUEST_TAG + this.title;
        this.isTopEarners = isTopEarners;
        this.isQRating = isQRating;
    }

    @Override
    public int getFragmentLayout() {
        // isLeaderBoard wins over isTopEarners, and a rating page or a page with no flag falls
        // through to the record layout.
        if (isLeaderBoard) {
            return R.layout.game_leaderboard;
        } else if (isTopEarners) {
            return R.layout.game_top_earners;
        }
        return R.layout.game_record;
    }

    @Override
    public String getFragmentTitle() {
        return title;
    }

    @Override
    public String getRequestListenerKey() {
        return RECORD_LISTENER_KEY;
    }

    @Override
    public CustomComponentListener getCustomComponentListener(View view) {
        ViewGroup errorView = (ViewGroup) view.findViewById(R.id.error);
        LottieAnimationView progressBar = (LottieAnimationView) view.findViewById(R.id.lottieAnimationView);
        // contentLayout and swipeRefreshLayout are read from the fields at call time, and both
        // stay null until initView has run.
        return new RecordComponentListener(getRequestTag(), progressBar, errorView, contentLayout,swipeRefreshLayout);
    }

    @Override
    public String getRequestTag() {
        return RECORD_REQUEST_TAG;
    }

    @Override
    public String getRequestCallName() {
        // Only top earners have their own call; rating pages and plain record pages reuse the
        // leaderboard call.
        if (isLeaderBoard) {
            return "SUBMIT_LEADERBOARD";
        } else if (isTopEarners) {
            return "SUBMIT_TOP_EARNERS";
        }

        return "SUBMIT_LEADERBOARD";
    }

    public void setRequestParameters(HashMap<String, String> sendData) {
        this.requestParameters = sendData;
    }

    @Override
    public HashMap<String, String> getRequestParameters() {
        return requestParameters;
    }

    @Override
    public void initialiseViews(View rootView) {
        initView(rootView);
    }

    public void initView(View rootView) {
        context = rootView.getContext();
        contentLayout = rootView.findViewById(R.id.content_layout);
        // The empty-data view is looked up only for the three ranked page kinds, and changeUI
        // touches it only for leaderboard pages.
        if (isLeaderBoard||isQRating||isTopEarners) {
            emptyDataView = (LinearLayout) rootView.findViewById(R.id.data_null);
            emptyDataView.setVisibility(View.GONE);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestContent();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with the initial empty array; renderDisplay later hands it each new
        // array through updateData instead of creating a new adapter.
        LeaderBoardItemAdapter leaderBoardItemAdapter = new LeaderBoardItemAdapter(context, dataArray,isLeaderBoard, isTopEarners,isQRating);
        mRecyclerView.setAdapter(leaderBoardItemAdapter);
    }

    /**
     * Returns true only when the reply parses as JSON and its info field equals Success, ignoring
     * case. A parse error or missing field is caught and returns false, and on any false result
     * the previously stored response is kept.
     */
    private boolean handleContent(String content) {
        boolean response_jsob = false;
        try {
            JSONObject response = new JSONObject(content);
            response_jsob = response.getString("info").equalsIgnoreCase("Success");
            if (response_jsob)
                this.response = response;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response_jsob;
    }

    private boolean renderDisplay() {
        boolean response_b = true;
        try {
            if (isLeaderBoard || isTopEarners||isQRating) {
                dataArray = this.response.getJSONArray("ranks");
                // When the reply carries the user's own rank, a separator row with rank -1 and
                // then the user row are appended unless the user is already listed. For example, a
                // last listed rank of 10 and a user rank of 25 gives rows ending 10, -1, 25.
                if (this.response.has("user_rank") && !this.response.get("user_rank").equals(JSONObject.NULL)) {
                    JSONObject user_rank = this.response.getJSONObject("user_rank");
                    int user_rank_i = user_rank.getInt("rank");
                    String user_name = user_rank.getString("username");
                    // If ranks is empty this lookup throws, which the catch turns into a false
                    // result and changeUI turns into the error layout.
                    JSONObject lastRow = dataArray.getJSONObject(dataArray.length() - 1);
                    int last_rank = lastRow.getInt("rank");
                    if (user_rank_i > last_rank) {
                        JSONObject j = new JSONObject();
                        j.put("rank", -1);
                        dataArray.put(j);
                        dataArray.put(user_rank);
                    }

                    else if (user_rank_i == last_rank){
                        // else should append only if user is not available in list
                        for (int i = dataArray.length() - 1; i >= 0; i--) {
                            JSONObject row = dataArray.getJSONObject(i);
                            int rowRank = row.getInt("rank");
                            String name = row.getString("username");
                            if (rowRank == user_rank_i) {
                                if (user_name.equalsIgnoreCase(name)) {
                                    break;
                                }
                            }
                            else{
                                JSONObject j = new JSONObject();
                                j.put("rank", -1);
                                dataArray.put(j);
                                dataArray.put(user_rank);
                                break;
                            }
                        }
                    }
                }

            }


            ((LeaderBoardItemAdapter) mRecyclerView.getAdapter()).updateData(dataArray);
        } catch (Exception e) {
            // Any missing key or type mismatch in the reply makes changeUI fall back to the error
            // layout.
            response_b = false;
            e.printStackTrace();

        }

        return response_b;
    }

    public class RecordComponentListener extends CustomComponentListener {
        public RecordComponentListener(String content_Request_Key, LottieAnimationView progress_view, ViewGroup errorLayoutView, View contentLayoutView,SwipeRefreshLayout swipeRefreshLayout) {
            super(content_Request_Key, progress_view, errorLayoutView, contentLayoutView, swipeRefreshLayout);
        }

        @Override
        protected void showProgress() {
            super.showProgress();
        }

        @Override
        protected void hideProgress() {
            super.hideProgress();
        }

        @Override
        protected boolean isContentLayoutAvailable() {
            return false;
        }

        @Override
        public boolean handleContent(String action, String requestResponse) {
            // Delegates to the outer fragment, which stores the parsed reply for the later
            // changeUI call.
            return LeaderBoardPagerFragment.this.handleContent(requestResponse);

        }

        @Override
        public void changeUI(String action) {
            if (renderDisplay()) {
                if (isLeaderBoard) {
                    // Only leaderboard pages show the empty view; other kinds show the content
                    // layout even with zero rows.
                    if(dataArray.length()==0){
                        contentLayout.setVisibility(View.GONE);
                        emptyDataView.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyDataView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showErrorLayout();
            }
        }

        @Override
        public void handleErrorContent(String errorCallName) {
        }
    }

}
