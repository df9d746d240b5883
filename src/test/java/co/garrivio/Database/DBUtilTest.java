/*
 * Checks that storing a tournament leaderboard twice merges the two. The second array raises u1001
 * from 30 to 55 points and adds u3003, while u2002, absent from it, keeps its row. Group 77 so
 * ends with three rows.
 */
package co.garrivio.Database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.TestHost;
import co.garrivio.game.model.TournamentHandler;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // TestHost.fresh drops the app's singletons, GameDBHelper among them, so the helper is
        // built anew on this test's application.
        TestHost.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aLeaderboardAddsNewPlayersAndUpdatesKnownOnes() throws Exception {
        TournamentHandler.updateTournamentLeaderboard(app, new JSONArray()
                .put(entry("u1001", 30, 2)).put(entry("u2002", 40, 2)));
        TournamentHandler.updateTournamentLeaderboard(app, new JSONArray()
                .put(entry("u1001", 55, 1)).put(entry("u3003", 10, 3)));

        // "77" is the group_id every entry() carries. The test expects the rows ordered u1001,
        // u2002, u3003, the order of their latest ranks 1, 2 and 3.
        ArrayList<Object[]> rows = GameDBHelper.getInstance(app).getTournamentUserEntries("77");
        assertEquals(3, rows.size());
        assertEquals("u1001", rows.get(0)[0]);
        assertEquals(55, rows.get(0)[3]);
        assertEquals("u2002", rows.get(1)[0]);
        assertEquals("u3003", rows.get(2)[0]);
    }

    /**
     * Builds one leaderboard item. Name repeats the username and photo is empty, so only points,
     * rank and group differ between items.
     */
    private static JSONObject entry(String username, int points, int rank) throws Exception {
        return new JSONObject().put("username", username).put("name", username).put("photo", "")
                .put("points", points).put("rank", rank).put("group_id", "77");
    }
}
