/*
 * Each test saves a login, stores paid matches in GameDBHelper with chosen ages, starts home, and
 * reads the CHECK_REFUND requests and the dialogs and balances that follow. Replies are built from
 * the stored CHECK_REFUND reply with status, processed_ids and failed_ids overwritten. That lets
 * each test decide which matches come back refunded and which failed. The refund list shows the
 * newest match first, and the row indexes used below depend on that order.
 */
package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;

/**
 * Refunds of paid matches that did not start: the refund screen from the drawer, with its
 * support mail, and the stake screen's automatic check of ghost matches.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {

    /**
     * One minute in milliseconds, used for match ages counted back from now.
     */
    private static final long MINUTE = 60 * 1000;

    private GameServerStandIn server;
    /**
     * Taken from the Robolectric environment when the test object is built; every helper and check
     * uses this same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    /** A paid match stored the way the match search stores it. */
    private void storeMatch(String id, long age, boolean ghost) {
        // The age is subtracted from the current time, so ages are in milliseconds; ghost matches
        // differ only in the ghost flag and the last argument.
        GameDBHelper.getInstance(app).createMatchEntry(id, System.currentTimeMillis() - age, "stake_10", 10, 0, ghost, ghost ? 1 : 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The refund button of the row at this place in the list. */
    private static TextView button(Activity refund, int row) {
        RecyclerView list = refund.findViewById(R.id.recycle_view);
        // getChildAt counts rows that are laid out, so each use follows an idle that lets the list
        // lay out.
        return list.getChildAt(row).findViewById(R.id.check_refund);
    }

    @Test
    public void theRefundScreenChecksOneMatchAndMailsSupportAboutAFailedOne() throws Exception {
        storeMatch("mk7003", 10 * MINUTE, false);
        storeMatch("mk7005", 20 * MINUTE, false);
        storeMatch("mk7006", MINUTE, false);
        Activity home = TestHost.startHome().get();
        home.findViewById(R.id.refund).performClick();
        Activity refund = TestHost.follow(home);
        assertEquals(RefundActivity.class, refund.getClass());
        TestHost.idleFor(100);
        // Row 0 is mk7006, stored one minute ago, so its button is disabled and asks to wait; row
        // 1 is mk7003 at ten minutes, whose check sends only its own id.
        assertEquals("CHECK AFTER 4 MINUTES", button(refund, 0).getText().toString());
        assertFalse(button(refund, 0).isEnabled());

        button(refund, 1).performClick();
        Dialog refunded = TestHost.shownDialog(R.id.no_worries_text, "REFUNDED!");
        assertEquals("[\"mk7003\"]", server.calls("CHECK_REFUND").get(0).params().get("requested_ids"));
        assertEquals("REFUNDED!", text(refunded.findViewById(android.R.id.content), R.id.no_worries_text));
        assertEquals("\u20B910 added back to your account", text(refunded.findViewById(android.R.id.content), R.id.description));
        assertEquals(60, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_drinks"));
        assertEquals(20, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_bars"));
        refunded.findViewById(R.id.back).performClick();
        TestHost.idleFor(100);
        // After the refund, mk7003 leaves the list, so row 1 becomes mk7005, twenty minutes old.
        assertEquals(2, ((RecyclerView) refund.findViewById(R.id.recycle_view)).getAdapter().getItemCount());

        // Status 150 with mk7005 failed and nothing processed gives the CHECK COMPLETE! dialog and
        // turns that row's button into NEED HELP?.
        JSONObject failed = new JSONObject(GameServerStandIn.readReply("CHECK_REFUND")).put("status", 150)
                .put("processed_ids", new JSONArray()).put("failed_ids", new JSONArray().put("mk7005"));
        server.reply("CHECK_REFUND", failed.toString());
        button(refund, 1).performClick();
        Dialog none = TestHost.shownDialog(R.id.no_worries_text, "CHECK COMPLETE!");
        assertEquals("CHECK COMPLETE!", text(none.findViewById(android.R.id.content), R.id.no_worries_text));
        none.findViewById(R.id.play_again).performClick();
        TestHost.idleFor(100);
        assertEquals("NEED HELP?", button(refund, 1).getText().toString());

        button(refund, 1).performClick();
        // The help button starts a send intent to support, with a file from the cache attached
        // through the file provider and a read grant.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("query id : mk7005"));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.garrivio.fileprovider", attachment.getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(app.getCacheDir(), attachment.getLastPathSegment());
        assertEquals(FileProvider.getUriForFile(app, "co.garrivio.fileprovider", file), attachment);
        String matches = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The attachment lists the matches still stored: mk7005 and the newer mk7006.
        assertTrue(matches, matches.contains("mk7005") && matches.contains("mk7006"));
    }

    @Test
    public void anAppUpdatedFromDatabaseVersion2ListsItsPaidMatches() throws Exception {
        // the database as version 2 left it: no notification and no match status table yet
        SQLiteDatabase db = GameDBHelper.getInstance(app).getWritableDatabase();
        db.execSQL("DROP TABLE appNotificationEntryTable");
        db.execSQL("DROP TABLE gameStatusEntryTable");
        // Dropping the two tables and lowering the version leaves the database as an app updated
        // from version 2 would find it; closing the helper means the next access opens the file
        // again at that version.
        db.setVersion(2);
        GameDBHelper.getInstance(app).close();

        storeMatch("mk7003", 10 * MINUTE, false);
        Activity home = TestHost.startHome().get();
        home.findViewById(R.id.refund).performClick();
        Activity refund = TestHost.follow(home);
        TestHost.idleFor(100);
        // A match stored after the upgrade still shows in the list, with its button ready to
        // check.
        assertEquals("CHECK REFUND", button(refund, 0).getText().toString());
    }

    @Test
    public void theStakeScreenChecksGhostMatchesOnItsOwn() throws Exception {
        // Two ghost matches: the check must send both ids in storage order, then treat g1 as
        // refunded and g2 as failed.
        storeMatch("g1", 10 * MINUTE, true);
        storeMatch("g2", 10 * MINUTE, true);
        JSONObject reply = new JSONObject(GameServerStandIn.readReply("CHECK_REFUND"))
                .put("processed_ids", new JSONArray().put("g1")).put("failed_ids", new JSONArray().put("g2"));
        server.reply("CHECK_REFUND", reply.toString());
        // energy bars converted on an earlier start, so no other balance reply comes in meanwhile
        TinyDB.getInstance(app).putBoolean("bars_to_cash_converted", true);
        ActivityController<HomeActivity> home = TestHost.startHome();
        Dialog refunded = TestHost.shownDialog(R.id.no_worries_text, null);
        assertEquals("[\"g1\",\"g2\"]", server.calls("CHECK_REFUND").get(0).params().get("requested_ids"));
        assertEquals("\u20B910 added back to your account\nfor a recent match that didn't start",
                text(refunded.findViewById(android.R.id.content), R.id.description));
        assertEquals(60, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_drinks"));
        // After the check, no ghost match is left pending, whether it was refunded or failed.
        assertEquals(0, GameDBHelper.getInstance(app).getMatchEntryForGhostMatches().length());

        // nothing deducted for the next one: the check says so and refunds nothing
        storeMatch("g3", MINUTE, true);
        server.reply("CHECK_REFUND", new JSONObject(GameServerStandIn.readReply("CHECK_REFUND")).put("status", 150)
                .put("processed_ids", new JSONArray()).put("failed_ids", new JSONArray().put("g3")).toString());
        // Taking home through stop and restart runs the ghost check again, now for g3 alone, and
        // the idle gives that check time to run.
        home.pause().stop().restart().start().resume();
        TestHost.idleFor(3000);
        TestHost.shownDialog(R.id.no_worries_text, "ALL OKAY!");
        assertEquals("[\"g3\"]", server.calls("CHECK_REFUND").get(1).params().get("requested_ids"));
        // Status 150 refunds nothing, so the drink balance stays at the 60 reached after g1.
        assertEquals(60, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_drinks"));
    }
}
