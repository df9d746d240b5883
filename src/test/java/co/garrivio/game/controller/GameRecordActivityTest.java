/*
 * Tests the leaderboard screen. Each board load sends two SUBMIT_LEADERBOARD requests, one for the
 * Global page and one for the Friends page. assertPages checks the filter1, filter2 and level_id
 * of the last two requests, and boardCalls lets a test wait until a change has asked again. The
 * first test reaches the board from home, switches level through the filter dialog and mode
 * through the drop-down popup, and opens a profile from a row. The second makes the server fail
 * and retries. pageRoot and page find the pager page currently shown.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameRecordActivityTest {

    /**
     * Returned by TestHost.fresh(). Tests set replies on it per call name and read back the calls
     * the app made.
     */
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    private int boardCalls() {
        // Counts every SUBMIT_LEADERBOARD request since setUp, across both pages and all changes
        // of level or mode.
        return server.calls("SUBMIT_LEADERBOARD").size();
    }

    @Test
    public void theDrawerOpensTheBoardsOfEachModeAndLevelAndARowOpensThatProfile() throws Exception {
        JSONObject board = new JSONObject(GameServerStandIn.readReply("SUBMIT_LEADERBOARD"));
        // user_rank is rebuilt from its text before rank is set to 73, so the board's other fields
        // stay as they were read in.
        board.put("user_rank", new JSONObject(board.getJSONObject("user_rank").toString()).put("rank", 73));
        server.reply("SUBMIT_LEADERBOARD", board.toString());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.leaderboard).performClick();
        Activity record = TestHost.follow(home);
        assertEquals(GameRecordActivity.class, record.getClass());

        // The board opens on the Q-rating of the user's level, Global and Friends pages, with the
        // user's own rank 73 after a separator below the listed rows.
        TestHost.waitFor(() -> TestHost.texts(record).contains("73"));
        assertPages("SUBMIT_LEADERBOARD", "q_rating", "2");
        assertEquals("total_runs_scored", server.calls("SUBMIT_LEADERBOARD").get(0).params().get("filter3"));
        assertTrue(TestHost.texts(record).containsAll(Arrays.asList("Global", "Friends", "Rookie", "Ravi Kumar", "1320")));
        // Four rows: the listed rows plus the separator and the user's own-rank row described
        // above. With the plain stored reply, the retry test sees 2.
        assertEquals(4, page(record).getAdapter().getItemCount());

        record.findViewById(R.id.filter).performClick();
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        TestHost.idleFor(100);
        // Position 3 of the level dialog asks for level_id 4 and shows "Genius Jack". The call
        // count goes from 2 to 4 because both pages load again.
        levels.performItemClick(levels.getChildAt(3), 3, 3);
        TestHost.waitFor(() -> boardCalls() == 4);
        assertEquals("Genius Jack", ((TextView) record.findViewById(R.id.filter_textview)).getText().toString());
        assertPages("SUBMIT_LEADERBOARD", "q_rating", "4");

        chooseMode(record, 0);
        // Mode 0 reloads both pages (6 calls) with filter2 match_points, keeps level 4 and hides
        // the level filter.
        TestHost.waitFor(() -> boardCalls() == 6);
        assertPages("SUBMIT_LEADERBOARD", "match_points", "4");
        assertEquals(View.INVISIBLE, record.findViewById(R.id.filter).getVisibility());
        TestHost.waitFor(() -> TestHost.texts(record).containsAll(Arrays.asList("MATCH POINTS", "410")));

        chooseMode(record, 2);
        TestHost.waitFor(() -> TestHost.texts(record).contains("\u20b91500"));
        // Mode 2 switches to SUBMIT_TOP_EARNERS, sent with no filter2 value and still at level 4.
        assertPages("SUBMIT_TOP_EARNERS", null, "4");
        assertTrue(TestHost.texts(record).contains("TOP EARNERS"));

        RecyclerView rows = page(record);
        // The first top earner's row opens UserProfileActivity with that earner's id.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(record).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2002", profile.getStringExtra("ID"));
    }

    @Test
    public void aFailedReplyShowsTheErrorLayoutWhoseRetryAsksAgain() throws Exception {
        // Both pages get status 500, so two calls are made and each page shows its error layout
        // with RETRY.
        server.reply("SUBMIT_LEADERBOARD", 500, "{\"status\":500}");
        Activity record = Robolectric.buildActivity(GameRecordActivity.class).setup().get();
        TestHost.waitFor(() -> boardCalls() == 2 && TestHost.texts(record).contains("RETRY"));
        View pageRoot = pageRoot(record);
        assertEquals(View.VISIBLE, pageRoot.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, pageRoot.findViewById(R.id.content_layout).getVisibility());

        server.replyFromFile("SUBMIT_LEADERBOARD");
        // Retry belongs to the shown page only, so it adds a single call (3 in all) and only that
        // page switches to its content.
        pageRoot.findViewById(R.id.retry).performClick();
        TestHost.waitFor(() -> pageRoot.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pageRoot.findViewById(R.id.error).getVisibility());
        assertEquals(3, boardCalls());
        assertEquals(2, page(record).getAdapter().getItemCount());
    }

    /** The last two requests of the call were the Global and the Friends page's, with these filters. */
    private void assertPages(String callName, String filter2, String level) {
        List<GameServerStandIn.Call> calls = server.calls(callName);
        List<Map<String, String>> pages = new ArrayList<>();
        // Only the last two calls are checked, so this must run after a load has sent both page
        // requests. With fewer than two calls, subList throws.
        for (GameServerStandIn.Call call : calls.subList(calls.size() - 2, calls.size())) {
            Map<String, String> p = new HashMap<>();
            p.put("filter1", call.params().get("filter1"));
            p.put("filter2", call.params().get("filter2"));
            p.put("level_id", call.params().get("level_id"));
            pages.add(p);
        }
        // contains is used because the two page requests may arrive in either order. A null
        // filter2 also matches a call without that param, since get gives null for it.
        assertTrue(pages.toString(), pages.contains(pageParams("global", filter2, level)));
        assertTrue(pages.toString(), pages.contains(pageParams("friends", filter2, level)));
    }

    private static Map<String, String> pageParams(String filter1, String filter2, String level) {
        Map<String, String> p = new HashMap<>();
        p.put("filter1", filter1);
        p.put("filter2", filter2);
        p.put("level_id", level);
        return p;
    }

    /** Picks an item of the mode menu that the drop-down opens. */
    private static void chooseMode(Activity record, int position) {
        record.findViewById(R.id.drop_down_layout).performClick();
        TestHost.idleFor(100);
        // The drop-down opens a popup window, not a dialog. Its list is therefore found by
        // searching the content view of the application's latest popup window.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private static ListView findList(View view) {
        // Depth-first: this returns the view itself if it is a ListView, else the first ListView
        // among its descendants in child order, or null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the page on screen. */
    private static RecyclerView page(Activity record) {
        return pageRoot(record).findViewById(R.id.recycler_view);
    }

    private static View pageRoot(Activity record) {
        ViewPager pager = record.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset. For
            // example, with scrollX 1080, it is the child laid out at left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child lines up with the scroll offset, as during a scroll between pages.
        throw new AssertionError("no page shown");
    }
}
