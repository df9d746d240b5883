/*
 * Tests the tournament side of chat. A tournament row is stored for the saved login before home
 * and the chat service start, so the chat subscribes to that tournament's topic. A GROUP_GAME_SYS
 * message published there must then lead to a GROUP_LEADER_BOARD request. From that reply it must
 * store the rank and the winner's name, credit the user's cash, and post a notification. Each wait
 * on the broker or the database orders a step before the next.
 */
package co.garrivio.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.ChatBroker;
import co.garrivio.Database.GameDBHelper;
import co.garrivio.TestHost;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentObject;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupMessagingTest {

    private GameServerStandIn server;
    private ChatBroker broker;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        if (broker != null) {
            broker.stop();
        }
    }

    /**
     * The chat subscribes to the user's tournament; the result published on its topic fetches the
     * group leaderboard, which is stored, and the cash won is credited and notified.
     */
    @Test
    public void tournamentResultFetchesAndStoresTheLeaderboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        broker = ChatBroker.start();
        TestHost.saveLogin();
        // no screen in the tree joins a tournament; the row is the one a joined tournament has
        String card = TournamentHandler.getMultiPlayerMatches(app).get(0);
        // The end time is an hour after now, so the stored tournament is still running when chat
        // starts.
        GameDBHelper.getInstance(app).addTournament(new TournamentObject("t501", System.currentTimeMillis() + 3600000, card, app));
        TestHost.start();
        broker.startChatService();
        // The test waits both for the broker to see the subscription and for the database to
        // record it, before publishing the result.
        TestHost.waitFor(() -> broker.subscriptions().contains("u1001:t501"));
        TestHost.waitFor(() -> GameDBHelper.getInstance(app).getTournamentSubscriptionStatus("t501"));
        // Cash is read before the result arrives, so the credit is checked as a difference rather
        // than an absolute balance.
        int cash = VirtualCurrencyHandler.getRespectiveCurrency(app, "cash");

        // The message lists comma-separated user:amount:currency entries, so u1001 is expected to
        // get 50 cash.
        broker.peer("u2002").publish("t501", new JSONObject().put("chat_type", "GROUP_GAME_SYS")
                .put("msg_type", 5).put("message", "u1001:50:cash,u2002:20:cash"));
        // The stored result flag marks the point where the leaderboard has been fetched and
        // stored.
        TestHost.waitFor(() -> GameDBHelper.getInstance(app).isResultOut("t501"));

        assertEquals("t501", server.calls("GROUP_LEADER_BOARD").get(0).params().get("group_id"));
        // The rank and the winner's name come from the GROUP_LEADER_BOARD reply the server
        // returns.
        assertEquals(1, GameDBHelper.getInstance(app).getTournamentRank(app, "t501"));
        assertEquals("Ravi Kumar", GameDBHelper.getInstance(app).getTournamentWinnerName("t501", "u2002"));
        assertEquals(cash + 50, VirtualCurrencyHandler.getRespectiveCurrency(app, "cash"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The win is posted as notification id 1, and its title carries the amount of 50 from the
        // published message.
        assertTrue(shadowOf(notifications).getNotification(1) != null);
        assertEquals("Congratulations! You won Rs. 50",
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
    }
}
