package co.garrivio.updater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppVerUpdaterTest {

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
    }

    /** A registered user's home screen. */
    private Activity home() throws Exception {
        TestHost.saveLogin();
        return TestHost.start();
    }

    /** The drawer's update item; the dialog AppVerUpdater shows. */
    private AlertDialog checkForUpdate(Activity home) throws Exception {
        // These snapshots are taken before the click; without them, a dialog or call left from an
        // earlier check would satisfy the wait at once.
        Dialog before = ShadowDialog.getLatestDialog();
        int calls = server.calls("app_update").size();
        home.findViewById(R.id.rate).performClick();
        TestHost.waitFor(() -> server.calls("app_update").size() > calls
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tellsWhenUpToDateAndOffersANewerVersion() throws Exception {
        Activity home = home();
        AlertDialog upToDate = checkForUpdate(home);
        assertEquals("You already have the latest version.", message(upToDate));
        upToDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click close the first dialog before the second check begins.
        TestHost.idleFor(10);

        // With this reply, versionCode 42 leads to the update dialog, where the default reply gave
        // the latest-version message.
        server.reply("app_update", "{\"versionCode\":42,\"url\":\"https://store.example/garrivio.apk\","
                + "\"releaseNotes\":\"Faster matches.\"}");
        AlertDialog update = checkForUpdate(home);
        assertEquals("A new version of the app is available.", message(update));
        assertEquals("Later", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleFor(10);
        // The positive button starts an ACTION_VIEW intent for the reply's url, read here from the
        // activity's started intents.
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://store.example/garrivio.apk", download.getDataString());
    }

    @Test
    public void reportsAMissingOrEmptyUpdateFile() throws Exception {
        Activity home = home();
        // A 404 and an empty JSON object each lead to a toast and no dialog, so these checks click
        // directly and wait on the latest toast text instead of using checkForUpdate.
        server.reply("app_update", 404, "Not Found");
        home.findViewById(R.id.rate).performClick();
        TestHost.waitFor(() -> "Json file is missing.".equals(ShadowToast.getTextOfLatestToast()));

        server.reply("app_update", "{}");
        home.findViewById(R.id.rate).performClick();
        TestHost.waitFor(() -> "The file containing information about the updates are empty."
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
