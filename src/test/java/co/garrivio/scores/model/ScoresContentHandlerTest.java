/*
 * Robolectric tests of how ScoresContentHandler routes a USER_CURRENCY reply back through
 * listeners registered under a key. Each test starts from TestHost.fresh() with a saved login and
 * sends the request through the request helper with the default parameters. Each delivery is
 * recorded by record() as a tag|code|content|thread string, so one assertEquals checks the tag,
 * the status, the body and that the callback ran on the main looper.
 */
package co.garrivio.scores.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;
import co.garrivio.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class ScoresContentHandlerTest {

    private GameServerStandIn server;
    private ScoresContentHandler handler;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        handler = ScoresContentHandler.getInstance();
    }

    @Test
    public void replyAndErrorReachTheListenerHeldAtDeliveryWithTheTagUnchanged() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        handler.addResponseListener(record(first), "currency_key");
        request("currency_key", "currency_tag_gk");
        // the screen that registers last under the key before the reply arrives gets it
        handler.addResponseListener(record(second), "currency_key");
        TestHost.waitFor(() -> second.size() == 1);
        // The listener registered first under the key is replaced, not joined, so it must receive
        // nothing.
        assertTrue(first.isEmpty());
        assertEquals("currency_tag_gk|200|" + GameServerStandIn.readReply("USER_CURRENCY") + "|main", second.get(0));

        // A 503 reply is still delivered to the listener with its status and body. The tag with
        // its '*' comes back exactly as it was sent.
        server.reply("USER_CURRENCY", 503, "{\"status\":503}");
        request("currency_key", "currency_tag*7");
        TestHost.waitFor(() -> second.size() == 2);
        assertEquals("currency_tag*7|503|{\"status\":503}|main", second.get(1));
    }

    @Test
    public void aReplyWithNoListenerIsDropped() throws Exception {
        request("currency_key", "currency_tag");
        // The wait is on the handler's log line rather than on a listener, since none is
        // registered.
        TestHost.waitFor(() -> ShadowLog.getLogsForTag("scores_content_handler").stream()
                .anyMatch(log -> log.msg.contains("reply dropped")));

        List<String> late = new ArrayList<>();
        handler.addResponseListener(record(late), "currency_key");
        // Idling a second gives any held-back reply time to arrive; a listener added after the
        // drop must still get nothing.
        TestHost.idleFor(1000);
        assertTrue(late.isEmpty());
    }

    private void request(String listenerKey, String tag) {
        HashMap<String, String> params = CommonUtil.getDefaultParameters(RuntimeEnvironment.getApplication());
        handler.requestCall("USER_CURRENCY", params, listenerKey, tag);
    }

    private static ScoresContentHandler.ContentListener record(List<String> into) {
        // The looper check records which thread ran the callback, not only that it ran.
        return (tag, content, code) -> into.add(tag + "|" + code + "|" + content + "|"
                + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
    }
}
