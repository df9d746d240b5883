package co.garrivio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuHelperTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    @Test
    public void feedbackMailCarriesTheDeviceDetailsAndTheMatchStatusFile() throws Exception {
        TestHost.saveLogin();
        GameDBHelper.getInstance(RuntimeEnvironment.getApplication())
                .createMatchEntry("m-77", 1700000000000L, "stake_10", 10, 1, false, 4);
        Activity home = TestHost.start();

        home.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@quizhub.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Device : ") && text.contains("App version : 41")
                && text.contains("referrer code : ASHA1001"));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.garrivio.fileprovider", file.getAuthority());
        assertEquals("/cache/match_status.csv", file.getPath());
        String csv = new String(Files.readAllBytes(new File(home.getCacheDir(), "match_status.csv").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(csv, csv.startsWith("match_id,created_at,type,status,player_count,ghost\nm-77,"));
        assertTrue(csv, csv.endsWith(",stake_10,1,4,0\n"));
    }
}
