/*
 * Drives the app from the home screen to the user's own ghost challenge and then back to it
 * through the link it shares. It runs on Robolectric, with the GameServerStandIn server that
 * TestHost supplies. The first test follows the list, the detail, the share intent and the deep
 * link in one run. It checks server calls by their count before and after each step. The second
 * test makes the list reply unreadable, then restores it for the retry.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.game.model.GameClient;
import co.garrivio.stub.GameServerStandIn;

/**
 * Ghost challenges: the user's challenge in "your challenges", its detail from the server,
 * and the link the detail shares, which leads the user back to the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDetailActivityTest {

    private GameServerStandIn server;

    /**
     * Runs before each test and sets up, in this order, a fresh server, the saved login and
     * onDestroy on the shared GameClient instance, all before any activity is built.
     */
    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        GameClient.getInstance().onDestroy();
    }

    @Test
    public void myChallengeIsListedAndItsDetailSharesALinkThatLeadsBackToTheDetail() throws Exception {
        Activity home = TestHost.start();
        home.findViewById(R.id.home_friends_group).performClick();
        Activity challenges = TestHost.follow(home);
        TestHost.waitFor(() -> TestHost.texts(challenges).contains("Your Challenge"));
        assertTrue(TestHost.texts(challenges).contains("#Current Rank: 1/2     #Score: 14"));

        // Counts the detail fetches made so far, so the check after opening the detail can demand
        // exactly one new call and read its parameters at that index.
        int detailCalls = server.calls("FETCH_CHALLENGE_DETAILS").size();
        TestHost.clickText(challenges, "Your Challenge");
        Activity detail = TestHost.follow(challenges);
        TestHost.waitFor(() -> TestHost.texts(detail).contains("Ravi Kumar"));
        List<GameServerStandIn.Call> calls = server.calls("FETCH_CHALLENGE_DETAILS");
        assertEquals(detailCalls + 1, calls.size());
        assertEquals("u1001_mk7001_offline", calls.get(detailCalls).params().get("unique_key"));
        assertTrue(TestHost.texts(detail).containsAll(Arrays.asList("Your Challenge", "Asha Rao")));

        detail.findViewById(R.id.share_challenge).performClick();
        TestHost.idleFor(100);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the link after "link=", and adding 5 skips those five
        // characters.
        String link = text.substring(text.indexOf("link=") + 5);
        assertTrue(link, link.startsWith("https://quizhub.example/ghost_match/?"));
        // The part after '?' is URL-encoded JSON. Once decoded, it must name the same challenge
        // key and the owner's jid.
        JSONObject shared = new JSONObject(URLDecoder.decode(link.substring(link.indexOf('?') + 1), "UTF-8"));
        assertEquals("u1001_mk7001_offline", shared.getString("g_key"));
        assertEquals("u1001", shared.getString("g_jid"));

        // Feeds the shared link back as a VIEW intent. Because it names the user's own challenge,
        // it is expected to open the detail, not the search screen that a friend's link opens in
        // OfflineSearchActivityTest.
        Activity linkHandler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Activity ownDetail = TestHost.follow(linkHandler);
        assertEquals(OfflineDetailActivity.class, ownDetail.getClass());
        JSONObject id = new JSONObject(ownDetail.getIntent().getStringExtra("ID"));
        assertEquals("u1001_mk7001_offline", id.getString("match_id"));
        TestHost.waitFor(() -> TestHost.texts(ownDetail).contains("Your Challenge"));
        // Back from a detail reached by a link starts HomeActivity.
        ownDetail.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(ownDetail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChallengeListItCannotReadOffersTheRetry() throws Exception {
        // A status of 200 with no list in it makes the challenge screen show its error view.
        server.reply("FETCH_CHALLENGE_LIST", "{\"status\":200}");
        Activity home = TestHost.start();
        home.findViewById(R.id.home_friends_group).performClick();
        Activity challenges = TestHost.follow(home);
        TestHost.waitFor(() -> challenges.findViewById(R.id.something_went_wrong).getVisibility() == View.VISIBLE);
        // The file reply is restored before the retry tap, so the retry's request gets a readable
        // list.
        server.replyFromFile("FETCH_CHALLENGE_LIST");
        challenges.findViewById(R.id.retry).performClick();
        TestHost.waitFor(() -> TestHost.texts(challenges).contains("Your Challenge"));
    }
}
