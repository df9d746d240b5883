/*
 * Checks that a match entry whose fee exceeds the coin balance is paid partly from winnings. From
 * home, each test opens the stake menu, taps stake_10 on the radial menu and primes replies so the
 * user holds 4 coins against a fee of 10. Pressing play in the entry dialog sends
 * BUY_CURRENCY_USING_SU_WINNINGS for the 6 missing coins, stores its txn_id under
 * auto_conversion_transaction_id and lets the entry continue. When the stake screen or lobby
 * resumes, reverse_conversion is sent with that id and the stored id is removed. The lobby test
 * reaches FriendLobbyActivity through GearUpActivity and fakes the SmartFox room join.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.SpectatorToPlayerRequest;

/**
 * A match entry whose fee the coins do not cover is paid from the winnings
 * (BUY_CURRENCY_USING_SU_WINNINGS), from the stake screen and from a friend lobby; the conversion
 * is sent back (reverse_conversion) when the screen shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryFromWinningsTest {

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    /** Play now on home, then a tap on the second stake of the radial menu (stake_10, fee 10). */
    private static void pickSecondStake(Activity home) {
        home.findViewById(R.id.home_play_now).performClick();
        TestHost.idleFor(500);
        View menu = home.findViewById(R.id.radial_menu);
        // The menu is treated as a half circle: its outer radius is the smaller of half the width
        // and the full height. y lies midway between 0.45 and 1 of that radius, measured up from
        // the bottom. For example, width 1000 and height 400 give outer 400 and y = 400 − 400 ×
        // 1.45 / 2 = 110, so the tap lands at the top centre.
        float outer = Math.min(menu.getWidth() / 2f, menu.getHeight());
        float y = menu.getHeight() - outer * (1 + 0.45f) / 2;
        // A DOWN and then an UP 10 ms later at the same point make one tap.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, menu.getWidth() / 2f, y, 0));
    }

    /** The currency reply with these coins and winnings. */
    private static String currency(String callName, int coins, int winnings) throws Exception {
        JSONObject reply = new JSONObject(GameServerStandIn.readReply(callName));
        // Only the coin and winnings fields of the stored reply are changed.
        reply.getJSONObject("user").put("energy_drinks", coins).put("winning_balance", winnings);
        return reply.toString();
    }

    private static int balance(String currency) {
        return VirtualCurrencyHandler.getRespectiveCurrency(RuntimeEnvironment.getApplication(), currency);
    }

    /** Waits for the entry dialog and presses its play button. */
    private static void play() throws Exception {
        // Waits for any shown dialog that has a play button; no button text is required.
        TestHost.shownDialog(R.id.play, null).findViewById(R.id.play).performClick();
    }

    @Test
    public void theStakeScreenCoversTheFeeFromWinningsAndSendsTheConversionBackOnReturn() throws Exception {
        ActivityController<HomeActivity> home = TestHost.startHome();
        pickSecondStake(home.get());
        // 4 coins against stake_10's fee of 10 leaves 6 to buy, the units and purchase_amount
        // expected below.
        server.reply("INITIATE_MATCH_REQUEST", currency("INITIATE_MATCH_REQUEST", 4, 150));
        JSONObject bought = new JSONObject(GameServerStandIn.readReply("BUY_CURRENCY_USING_SU_WINNINGS"));
        // After the purchase the reply sets 10 coins and 144 winnings, which is 150 − 6.
        server.reply("BUY_CURRENCY_USING_SU_WINNINGS", bought.put("energy_drinks", 10).put("winnings", 144).toString());
        home.get().findViewById(R.id.play_random).performClick();
        play();

        TestHost.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals(GearUpActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> params = server.calls("BUY_CURRENCY_USING_SU_WINNINGS").get(0).params();
        assertEquals("6", params.get("units"));
        assertEquals("6", params.get("purchase_amount"));
        assertEquals("energy_drinks", params.get("currency"));
        String txnId = params.get("txn_id");
        assertTrue(txnId, txnId.startsWith("WPu1001"));
        assertEquals(10, balance("energy_drinks"));
        assertEquals(144, balance("cash"));
        assertEquals(txnId, TinyDB.getInstance(home.get()).getString("auto_conversion_transaction_id"));

        // back from the match: the stake screen sends the conversion id back and drops it
        home.pause().stop().restart().start().resume();
        TestHost.waitFor(() -> !TinyDB.getInstance(home.get()).contains("auto_conversion_transaction_id"));
        assertEquals(txnId, server.calls("reverse_conversion").get(0).params().get("txn_id"));
        // Cash is back at 150 after the reverse conversion, while the coins stay at 10.
        assertEquals(150, balance("cash"));
        assertEquals(10, balance("energy_drinks"));
    }

    @Test
    public void aFriendLobbyCoversTheFeeFromWinningsAndSendsTheConversionBackOnReturn() throws Exception {
        ActivityController<HomeActivity> home = TestHost.startHome();
        pickSecondStake(home.get());
        home.get().findViewById(R.id.play_friends).performClick();
        play();
        TestHost.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Activity gearUp = TestHost.follow(home.get());
        TestHost.idleFor(1000);
        Intent toLobby = shadowOf(gearUp).getNextStartedActivity();
        // Built from the intent gear-up started, so the lobby receives the same extras.
        ActivityController<FriendLobbyActivity> lobby = Robolectric.buildActivity(FriendLobbyActivity.class, toLobby).setup();
        TestHost.idleFor(500);

        SmartFox sfs = SmartFox.getLastCreated();
        String roomName = null;
        // The loop keeps the last extension request that carries "rn", and that value names the
        // fake room below.
        for (IRequest request : sfs.getSentRequests()) {
            if (request instanceof ExtensionRequest && ((ExtensionRequest) request).getParams().getUtfString("rn") != null) {
                roomName = ((ExtensionRequest) request).getParams().getUtfString("rn");
            }
        }
        SFSRoom room = new SFSRoom(7, roomName);
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("ll", false)));
        room.addUser(sfs.getMySelf());
        Map<String, Object> joined = new HashMap<>();
        joined.put("room", room);
        // Dispatched as if the SmartFox server had answered the join, with the user already in the
        // room.
        sfs.dispatchEvent(new BaseEvent("roomJoin", joined));
        TestHost.idleFor(500);

        // The lobby reads balances from USER_CURRENCY, primed with the same 4 coins and 150
        // winnings.
        server.reply("USER_CURRENCY", currency("USER_CURRENCY", 4, 150));
        lobby.get().findViewById(R.id.play_now).performClick();
        play();
        // Waits for both the purchase call and the stored coin balance, since balances are written
        // only after the reply is handled.
        TestHost.waitFor(() -> server.calls("BUY_CURRENCY_USING_SU_WINNINGS").size() == 1 && balance("energy_drinks") == 25);
        Map<String, String> params = server.calls("BUY_CURRENCY_USING_SU_WINNINGS").get(0).params();
        assertEquals("6", params.get("units"));
        assertEquals(135, balance("cash"));
        // the entry goes on: the user asks to become a player of the lobby's room
        TestHost.waitFor(() -> sfs.getSentRequests().stream().anyMatch(request -> request instanceof SpectatorToPlayerRequest));
        String txnId = params.get("txn_id");
        assertEquals(txnId, TinyDB.getInstance(home.get()).getString("auto_conversion_transaction_id"));

        // A pause and resume of the lobby is enough to send the conversion back.
        lobby.pause().resume();
        TestHost.waitFor(() -> !TinyDB.getInstance(home.get()).contains("auto_conversion_transaction_id"));
        assertEquals(txnId, server.calls("reverse_conversion").get(0).params().get("txn_id"));
        assertEquals(150, balance("cash"));
    }
}
