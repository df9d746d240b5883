/*
 * Opens three screens directly, each with an explicit intent and a saved login from setUp, and
 * checks what each does by itself. The video screen loads its video and starts it. The tournament
 * leaderboard fills its bottom container with a single option row. The specific-invite screen
 * finishes on Back and drops the game connection.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.controller.GameInviteSpecificActivity;
import co.garrivio.common.controller.VideoActivity;
import co.garrivio.game.model.GameClient;

/**
 * Screens the manifest offers and no code starts, each opened by an explicit intent (none reads
 * extras).
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        TestHost.saveLogin();
    }

    /**
     * setup() takes the screen through create, start and resume, so every assertion sees it as it
     * is shown. The intent names only the class and carries no extras.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void eachOpensAndDoesWhatItsCodeDoes() throws Exception {
        VideoView video = open(VideoActivity.class).findViewById(R.id.videoView1);
        assertEquals("http://media.example/videos/sample-video.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        TournamentLeaderboardActivity leaderboard = open(TournamentLeaderboardActivity.class);
        ViewGroup bottom = leaderboard.findViewById(R.id.bottom_container);
        assertEquals(1, bottom.getChildCount());
        assertTrue(bottom.getChildAt(0).findViewById(R.id.option_layout_t) != null);

        // The client is connected first and the test waits for the connection. That way the final
        // isConnected check can only be false because leaving the invite screen disconnected it.
        GameClient.getInstance().connectAndLogin("u1001");
        TestHost.waitFor(() -> GameClient.getInstance().isConnected());
        GameInviteSpecificActivity invite = open(GameInviteSpecificActivity.class);
        invite.onBackPressed();
        assertTrue(invite.isFinishing());
        assertFalse(GameClient.getInstance().isConnected());
    }
}
