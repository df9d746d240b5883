/*
 * Robolectric tests of the refer-and-earn screen, reached from the home screen's drawer item. Each
 * test gets a server object from TestHost.fresh and opens the screen through referEarn. It then
 * checks two things: the requests recorded under each call name, and what the screen's views show
 * after the replies. A reply is set per call name before the click that sends its request, and
 * that is how each test picks between success, refusal and failure.
 */
package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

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
public class ReferEarnActivityTest {

    /**
     * Share text every share button must carry: a greeting, a CRLF line break, then the invite
     * link ending in the user's own code ASHA1001, the code the first test also reads back from
     * the referrer-data request.
     */
    private static final String INVITE = "Join me for a quiz match! Use my link to sign up:\r\nhttps://invite.example/ASHA1001";

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // A new server object for each test, so call lists start empty and counts such as the two
        // referrer-data calls in the retry test hold.
        server = TestHost.fresh();
    }

    /** A registered user's home screen, then the drawer's refer item, once the referrer data is shown. */
    private Activity referEarn() throws Exception {
        // The login is saved before start so the program opens the home screen rather than the
        // intro or login screens.
        TestHost.saveLogin();
        Activity home = TestHost.start();
        home.findViewById(R.id.refer_earn).performClick();
        Activity refer = TestHost.follow(home);
        // Waits for both the request and its outcome: root shows on success and data_error on a
        // failed reply, so the retry test can use this helper too.
        TestHost.waitFor(() -> !server.calls("CALL_NAME_REFERRER_DATA").isEmpty()
                && (refer.findViewById(R.id.root).getVisibility() == View.VISIBLE
                || refer.findViewById(R.id.data_error).getVisibility() == View.VISIBLE));
        TestHost.idleFor(1000);
        return refer;
    }

    /**
     * Types the code and presses done; callers wait or idle afterwards before checking what the
     * screen or the server saw.
     */
    private void redeem(Activity refer, String code) {
        ((EditText) refer.findViewById(R.id.editText)).setText(code);
        refer.findViewById(R.id.done).performClick();
    }

    private TextView error(Activity refer) {
        return refer.findViewById(R.id.error_text);
    }

    @Test
    public void showsTheRewardsSharesTheLinkAndRedeemsACode() throws Exception {
        Activity refer = referEarn();
        assertEquals("ASHA1001", server.calls("CALL_NAME_REFERRER_DATA").get(0).params().get("referral_code"));
        assertTrue(TestHost.texts(refer).containsAll(Arrays.asList(
                "ASHA1001", "\u20B910\nEARNED SO FAR", "\u20B9100")));
        ProgressBar progress = refer.findViewById(R.id.progress_bar);
        // Max 100 and progress 10 mirror the ₹100 target and the ₹10 earned that the texts above
        // show.
        assertEquals(100, progress.getMax());
        assertEquals(10, progress.getProgress());

        refer.findViewById(R.id.whatsapp).performClick();
        // Each share click starts one activity, and getNextStartedActivity takes it off the queue,
        // so the next check sees the following click's intent.
        Intent whatsapp = shadowOf(refer).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(INVITE, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot is shared through the file provider authority and must already exist in
        // the cache with content when the intent is sent.
        assertEquals("co.garrivio.fileprovider", image.getAuthority());
        assertEquals("/cache/shot/image.jpg", image.getPath());
        assertTrue(new File(refer.getCacheDir(), "shot/image.jpg").length() > 0);
        refer.findViewById(R.id.fb).performClick();
        assertEquals(INVITE, shadowOf(refer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        refer.findViewById(R.id.others).performClick();
        // The generic share button wraps the send intent in a chooser, so the text sits on the
        // inner EXTRA_INTENT.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(INVITE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        redeem(refer, "BOB2002");
        // The latest dialog showing and holding the positive button is the sign that the redeem
        // reply was handled.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.game_dialog_positive) != null);
        assertEquals("BOB2002", server.calls("SUBMIT_REDEEM_CODE").get(0).params().get("referral_code"));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("OKAY", ((TextView) reward.findViewById(R.id.game_dialog_positive)).getText().toString());
        // A successful redeem leaves the input field empty.
        assertEquals("", ((EditText) refer.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void refusesAnEmptyOrOwnCodeAndShowsTheServersRefusal() throws Exception {
        Activity refer = referEarn();

        redeem(refer, "");
        assertEquals(View.VISIBLE, error(refer).getVisibility());
        redeem(refer, "ASHA1001");
        assertEquals(refer.getString(R.string.own_code_error), error(refer).getText().toString());
        TestHost.idleFor(500);
        assertTrue(server.calls("SUBMIT_REDEEM_CODE").isEmpty());

        server.reply("SUBMIT_REDEEM_CODE", "{\"status\":400,\"info\":\"Invalid code\"}");
        redeem(refer, "NOPE1");
        TestHost.waitFor(() -> "Invalid code".equals(error(refer).getText().toString()));
        assertEquals(View.VISIBLE, error(refer).getVisibility());

        server.reply("SUBMIT_REDEEM_CODE", 500, "");
        redeem(refer, "NOPE2");
        TestHost.waitFor(() -> refer.getString(R.string.oops_try_again).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedReferrerDataRequestOffersRetry() throws Exception {
        server.reply("CALL_NAME_REFERRER_DATA", 500, "");
        Activity refer = referEarn();
        assertEquals(View.VISIBLE, refer.findViewById(R.id.data_error).getVisibility());
        assertEquals(View.GONE, refer.findViewById(R.id.root).getVisibility());

        server.replyFromFile("CALL_NAME_REFERRER_DATA");
        refer.findViewById(R.id.retry).performClick();
        TestHost.waitFor(() -> refer.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        assertEquals(2, server.calls("CALL_NAME_REFERRER_DATA").size());
    }
}
