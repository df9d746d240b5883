/*
 * Opens the requests screen from home twice. The first time OPEN_REFERRAL fails with status 500
 * and an empty body, and the screen shows no_game_request. The second time it gets the stored
 * reply and lists a referral from Ravi Kumar, whose tapped name opens UserProfileActivity for
 * u2002.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;

/**
 * Requests: the drawer's requests screen lists OPEN_REFERRAL's referrals and opens the
 * referred friend's profile; with the server failing it shows that there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRequestActivityTest {

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    @Test
    public void theRequestsListTheReferralsAndOpenTheFriendsProfile() throws Exception {
        Activity home = TestHost.start();

        // The failing reply is set before the click, since the request is made once the screen
        // opens.
        server.reply("OPEN_REFERRAL", 500, "");
        home.findViewById(R.id.request).performClick();
        Activity failed = TestHost.follow(home);
        TestHost.waitFor(() -> failed.findViewById(R.id.no_game_request).getVisibility() == View.VISIBLE);

        // The second click opens a new requests screen, which asks again and now receives the
        // stored reply.
        server.replyFromFile("OPEN_REFERRAL");
        home.findViewById(R.id.request).performClick();
        Activity requests = TestHost.follow(home);
        TestHost.waitFor(() -> TestHost.texts(requests).contains("Ravi Kumar"));
        assertTrue(TestHost.texts(requests).toString(), TestHost.texts(requests).contains("has gifted you 10    "));

        TestHost.clickText(requests, "Ravi Kumar");
        Intent profile = shadowOf(requests).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2002", profile.getStringExtra("ID"));
    }
}
