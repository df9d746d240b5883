package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameRecordActivityTest {

    private GameServerStandIn server;
    private int earlierCalls;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        // Hour-long sounds: the shadow restarts a looping player twice over each time it
        // completes, so a run that lets seconds pass would never end.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
        TestHost.saveLogin();
        earlierCalls = server.calls("SUBMIT_LEADERBOARD").size();
    }

    /** The SUBMIT_LEADERBOARD requests of this test. */
    private int boardCalls() {
        return server.calls("SUBMIT_LEADERBOARD").size() - earlierCalls;
    }

    @Test
    public void theDrawerOpensTheBoardsOfEachModeAndLevelAndARowOpensThatProfile() throws Exception {
        JSONObject board = new JSONObject(GameServerStandIn.readReply("SUBMIT_LEADERBOARD"));
        board.put("user_rank", new JSONObject(board.getJSONObject("user_rank").toString()).put("rank", 73));
        server.reply("SUBMIT_LEADERBOARD", board.toString());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.leaderboard).performClick();
        Activity record = TestHost.follow(home);
        assertEquals(GameRecordActivity.class, record.getClass());

        // The board opens on the Q-rating of the user's level, Global and Friends pages, with the
        // user's own rank 73 after a separator below the listed rows.
        TestHost.waitFor(() -> TestHost.texts(record).contains("73"));
        assertEquals(params("global", "q_rating", "2"), lastTwo("SUBMIT_LEADERBOARD").get(0));
        assertEquals(params("friends", "q_rating", "2"), lastTwo("SUBMIT_LEADERBOARD").get(1));
        assertTrue(TestHost.texts(record).containsAll(java.util.Arrays.asList("Global", "Friends", "Rookie", "Ravi Kumar", "1320")));
        assertEquals(4, page(record).getAdapter().getItemCount());

        record.findViewById(R.id.filter).performClick();
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        TestHost.idleFor(100);
        levels.performItemClick(levels.getChildAt(3), 3, 3);
        TestHost.waitFor(() -> boardCalls() == 4);
        assertEquals("Genius Jack", ((TextView) record.findViewById(R.id.filter_textview)).getText().toString());
        assertEquals(params("global", "q_rating", "4"), lastTwo("SUBMIT_LEADERBOARD").get(0));

        chooseMode(record, 0);
        TestHost.waitFor(() -> boardCalls() == 6);
        assertEquals(params("friends", "match_points", "4"), lastTwo("SUBMIT_LEADERBOARD").get(1));
        assertEquals(View.INVISIBLE, record.findViewById(R.id.filter).getVisibility());
        TestHost.waitFor(() -> TestHost.texts(record).containsAll(java.util.Arrays.asList("MATCH POINTS", "410")));

        chooseMode(record, 2);
        TestHost.waitFor(() -> TestHost.texts(record).contains("\u20b91500"));
        assertEquals(params("global", null, "4"), lastTwo("SUBMIT_TOP_EARNERS").get(0));
        assertTrue(TestHost.texts(record).contains("TOP EARNERS"));

        RecyclerView rows = page(record);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(record).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2002", profile.getStringExtra("ID"));
    }

    @Test
    public void aFailedReplyShowsTheErrorLayoutWhoseRetryAsksAgain() throws Exception {
        server.reply("SUBMIT_LEADERBOARD", 500, "{\"status\":500}");
        Activity record = Robolectric.buildActivity(GameRecordActivity.class).setup().get();
        TestHost.waitFor(() -> boardCalls() == 2 && TestHost.texts(record).contains("RETRY"));
        View pageRoot = pageRoot(record);
        assertEquals(View.VISIBLE, pageRoot.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, pageRoot.findViewById(R.id.content_layout).getVisibility());

        server.replyFromFile("SUBMIT_LEADERBOARD");
        pageRoot.findViewById(R.id.retry).performClick();
        TestHost.waitFor(() -> pageRoot.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pageRoot.findViewById(R.id.error).getVisibility());
        assertEquals(3, boardCalls());
        assertEquals(2, page(record).getAdapter().getItemCount());
    }

    private List<Map<String, String>> lastTwo(String callName) {
        List<GameServerStandIn.Call> calls = server.calls(callName);
        List<Map<String, String>> out = new java.util.ArrayList<>();
        for (GameServerStandIn.Call call : calls.subList(calls.size() - 2, calls.size())) {
            Map<String, String> p = call.params();
            Map<String, String> kept = new java.util.HashMap<>();
            kept.put("filter1", p.get("filter1"));
            kept.put("filter2", p.get("filter2"));
            kept.put("level_id", p.get("level_id"));
            out.add(kept);
        }
        return out;
    }

    private static Map<String, String> params(String filter1, String filter2, String level) {
        Map<String, String> p = new java.util.HashMap<>();
        p.put("filter1", filter1);
        p.put("filter2", filter2);
        p.put("level_id", level);
        return p;
    }

    /** Picks an item of the mode menu that the drop-down opens. */
    private static void chooseMode(Activity record, int position) {
        record.findViewById(R.id.drop_down_layout).performClick();
        TestHost.idleFor(100);
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private static ListView findList(View view) {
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
        android.support.v4.view.ViewPager pager = record.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
