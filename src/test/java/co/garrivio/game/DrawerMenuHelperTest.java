/*
 * Robolectric tests of two drawer features on the home screen. One is the feedback mail, with
 * device details and an attached match-status CSV. The other closes the drawer when a touch is
 * released at the bottom edge. Both tests start from a saved login, so TestHost.start opens home.
 */
package co.garrivio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuHelperTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    @Test
    public void feedbackMailCarriesTheDeviceDetailsAndTheMatchStatusFile() throws Exception {
        TestHost.saveLogin();
        // This match becomes the CSV's single row; by the header, its columns read m-77, the
        // creation time, stake_10, status 1, player count 4 and ghost 0 for false.
        GameDBHelper.getInstance(RuntimeEnvironment.getApplication())
                .createMatchEntry("m-77", 1700000000000L, "stake_10", 10, 1, false, 4);
        Activity home = TestHost.start();

        home.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The mail goes to a single support address with the subject Feedback, and its body
        // carries the device, build version 41 and the user's code ASHA1001.
        assertArrayEquals(new String[]{"support@quizhub.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Device : ") && text.contains("App version : 41")
                && text.contains("referrer code : ASHA1001"));
        // The CSV is shared from the cache through the file provider, so the mail carries the read
        // grant flag.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.garrivio.fileprovider", file.getAuthority());
        assertEquals("/cache/match_status.csv", file.getPath());
        String csv = new String(Files.readAllBytes(new File(home.getCacheDir(), "match_status.csv").toPath()),
                StandardCharsets.UTF_8);
        // Only the start and end of the row are checked, since the creation time between them is
        // formatted by the app.
        assertTrue(csv, csv.startsWith("match_id,created_at,type,status,player_count,ghost\nm-77,"));
        assertTrue(csv, csv.endsWith(",stake_10,1,4,0\n"));
    }

    @Test
    public void anOpenDrawerReleasedInTheBottomStripIsClosedSoBackLeavesHome() throws Exception {
        TestHost.saveLogin();
        Activity home = TestHost.start();
        View handle = home.findViewById(R.id.menu_handle);
        handle.performClick();
        // The idle lets the drawer finish opening before the touch.
        TestHost.idleFor(1000);
        // A drag of the close handle let go at the bottom of the screen snaps the drawer shut.
        View close = ((View) handle.getParent()).findViewById(R.id.close);
        // The touch is released at one less than the screen height, the last pixel row, inside the
        // bottom strip.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, CommonUtil.getScreenHeight(home) - 1, 0));
        // The handle showing again means the drawer is closed.
        assertEquals(View.VISIBLE, handle.getVisibility());
        // With the drawer shut, back finishes home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
