package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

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
public class ContributeQuestionTest {

    /**
     * The form's inputs in the order fill() takes its values: question, then options A to D.
     */
    private static final int[] FIELDS = {R.id.question_text, R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d};

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
    }

    /** A registered user's home screen, then the drawer's submit-a-question item. */
    private Activity contribute() throws Exception {
        TestHost.saveLogin();
        Activity home = TestHost.start();
        home.findViewById(R.id.submit_question).performClick();
        return TestHost.follow(home);
    }

    private EditText field(Activity contribute, int id) {
        return contribute.findViewById(id);
    }

    /**
     * Sets each field from the value at the same position, so values needs at least five entries;
     * fewer throw ArrayIndexOutOfBoundsException.
     */
    private void fill(Activity contribute, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            field(contribute, FIELDS[i]).setText(values[i]);
        }
    }

    @Test
    public void sendsTheQuestionAndThanksTheUser() throws Exception {
        Activity contribute = contribute();
        fill(contribute, "Who wrote Gitanjali", "Tagore", "Premchand", "Nehru", "Bose");
        contribute.findViewById(R.id.submit_question).performClick();
        // The thank-you dialog is recognised by its no_worries_text view, which is only present
        // once the reply has been handled.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.no_worries_text) != null);

        // Name and username come from the LOGIN reply that saveLogin stored.
        Map<String, String> params = server.calls("CALL_NAME_CONTRIBUTE_QUESTION").get(0).params();
        assertEquals("Asha Rao", params.get("name"));
        assertEquals("u1001", params.get("username"));
        // The typed text "Who wrote Gitanjali" is sent with a question mark added.
        assertEquals("Who wrote Gitanjali?", params.get("question_text"));
        assertEquals("Tagore", params.get("option_a"));
        assertEquals("Bose", params.get("option_d"));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("THANK YOU!", ((TextView) thanks.findViewById(R.id.no_worries_text)).getText().toString());
        for (int id : FIELDS) {
            assertEquals("", field(contribute, id).getText().toString());
        }
    }

    @Test
    public void refusesEmptyFieldsAndReportsAFailedSubmission() throws Exception {
        Activity contribute = contribute();
        // Option A holds only spaces and option C is empty. The asserts below show that whitespace
        // counts as missing, while filled fields get no error.
        fill(contribute, "Who wrote Gitanjali", "  ", "Premchand", "", "Bose");
        contribute.findViewById(R.id.submit_question).performClick();
        assertEquals("Look you have missed something!", ShadowToast.getTextOfLatestToast());
        assertNull(field(contribute, R.id.question_text).getError());
        assertEquals("Enter correct option A", field(contribute, R.id.option_a).getError().toString());
        assertEquals("Enter wrong option C", field(contribute, R.id.option_c).getError().toString());
        assertNull(field(contribute, R.id.option_d).getError());
        // Time is let pass so a request sent late would still be recorded before the check that
        // none was.
        TestHost.idleFor(500);
        assertTrue(server.calls("CALL_NAME_CONTRIBUTE_QUESTION").isEmpty());

        // Overrides the served reply with a failure. After it, the fields keep their text instead
        // of being cleared.
        server.reply("CALL_NAME_CONTRIBUTE_QUESTION", "{\"status\":500,\"info\":\"failure\"}");
        fill(contribute, "Who wrote Gitanjali", "Tagore", "Premchand", "Nehru", "Bose");
        contribute.findViewById(R.id.submit_question).performClick();
        TestHost.waitFor(() -> "Something went wrong! Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tagore", field(contribute, R.id.option_a).getText().toString());
    }
}
