/*
 * Drives the coin shop with Robolectric. Each test resets the server double through TestHost,
 * stores a login and walks from home through the account screen to the shop. It then replaces the
 * static PaytmPGService.transactionAnswer to record or fake the payment callback. The first test
 * checks the custom amount's bounds, the checksum request sent to the server and the order handed
 * to Paytm, and that an unpaid answer leaves every balance unchanged. The second test feeds back a
 * paid response and checks the reward dialog and the stored balances. Because transactionAnswer is
 * shared static state, the @After hook must put the unpaid answer back.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;

/**
 * Buying coins with Paytm from the account screen. The Paytm stand-in answers unpaid; one
 * test lets it answer paid to reach the code's success path.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyEarnActivityTest {

    private GameServerStandIn server;
    /**
     * Filled only by the recording answer of the first test; as an instance field it starts empty
     * for every test, because JUnit builds a new test object per method.
     */
    private final List<PaytmOrder> orders = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    @After
    public void restoreUnpaid() {
        // Without this reset, a replaced static answer would carry into later tests run in the
        // same JVM and make their payments succeed or record.
        PaytmPGService.transactionAnswer = PaytmPGService.UNPAID;
    }

    /** Splash, home once its start is over, the balance chip, then add money: the shop. */
    private Activity shop() throws Exception {
        Activity home = TestHost.start();
        TestHost.idleFor(3000);
        // The shop is reached only once home has stored this TinyDB flag, so the clicks below act
        // on a home screen whose start-up has run.
        TestHost.waitFor(() -> TinyDB.getInstance(home).getBoolean("bars_to_cash_converted", false));
        home.findViewById(R.id.energy_drink_layout).performClick();
        Activity account = TestHost.follow(home);
        account.findViewById(R.id.add_money).performClick();
        return TestHost.follow(account);
    }

    /** The pack card at the given place in the grid (three a row). */
    private static View pack(Activity shop, int index) {
        ViewGroup rows = shop.findViewById(R.id.container);
        // index / 3 picks the row and index % 3 the card in it: index 1 is row 0, second card;
        // index 4 would be row 1, second card.
        return ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3);
    }

    private static int balance(String currency) {
        // Reads through the application context, so balances can be checked without holding an
        // activity.
        return VirtualCurrencyHandler.getRespectiveCurrency(RuntimeEnvironment.getApplication(), currency);
    }

    @Test
    public void aPurchaseAsksForAChecksumAndStartsPaytmWhichAnswersUnpaid() throws Exception {
        // Records the order before delegating to the unpaid answer, so the test sees what the shop
        // sent to Paytm while the payment still fails.
        PaytmPGService.transactionAnswer = (order, callback) -> {
            orders.add(order);
            PaytmPGService.UNPAID.answer(order, callback);
        };
        Activity shop = shop();
        assertEquals(BuyEarnActivity.class, shop.getClass());
        List<String> texts = TestHost.texts(shop);
        // The chip balance is written with a space after the rupee sign, unlike the pack prices,
        // so the exact strings matter.
        assertTrue(texts.toString(), texts.contains("\u20B950") && texts.contains("\u20B9110") && texts.contains("\u20B9 202"));
        TestHost.idleFor(1000);

        shop.findViewById(R.id.custom_amount_button).performClick();
        EditText amount = shop.findViewById(R.id.cashout_amount);
        // 5 and then 1001 are tried first, and the assertion below shows that neither reaches the
        // server, so both fall outside the accepted custom range.
        amount.setText("5");
        shop.findViewById(R.id.cash_out_button).performClick();
        amount.setText("1001");
        shop.findViewById(R.id.cash_out_button).performClick();
        assertTrue(server.calls("REQUEST_CHECKSUM_PAYTM").isEmpty());

        amount.setText("150");
        shop.findViewById(R.id.cash_out_button).performClick();
        // Paytm starts only after the checksum call returns, so the test polls for the recorded
        // order instead of asserting at once.
        TestHost.waitFor(() -> orders.size() == 1);
        Map<String, String> params = server.calls("REQUEST_CHECKSUM_PAYTM").get(0).params();
        assertEquals("150", params.get("purchase_amount"));
        assertEquals("custom_pack", params.get("order_detail"));
        assertEquals("1", params.get("piggybank_claim"));
        assertTrue(params.get("order_id").startsWith("paytm-u1001-"));
        Map<String, String> order = orders.get(0).getParams();
        // These are the values as they reach the Paytm order; TXN_AMOUNT is 100 although the
        // checksum request carried 150.
        assertEquals("paytm-u1001-1704067200000", order.get("ORDER_ID"));
        assertEquals("100", order.get("TXN_AMOUNT"));
        assertEquals("c2hhMjU2LXUxMDAxLTE3MDQwNjcyMDAwMDA=", order.get("CHECKSUMHASH"));
        assertEquals("u1001", order.get("CUST_ID"));

        // unpaid: no reward, no message, the balances as they were
        TestHost.idleFor(1000);
        // The reward dialog is the one holding total_value, so no shown dialog may contain that
        // view after an unpaid answer.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.total_value));
        }
        assertNull(ShadowToast.getLatestToast());
        // 52 coins plus 150 cash make the 202 shown on the chip, the same total the shop showed
        // before the purchase.
        assertEquals(52, balance("energy_drinks"));
        assertEquals(150, balance("cash"));
        assertEquals("\u20B9 202", ((TextView) shop.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void aPaidPackShowsTheRewardAndStoresTheBalances() throws Exception {
        PaytmPGService.transactionAnswer = (order, callback) -> {
            Bundle paid = new Bundle();
            paid.putString("txn_status", "success");
            paid.putString("updated", "true");
            paid.putString("winning_balance", "150.0");
            paid.putString("energy_bars", "0");
            paid.putString("energy_drinks", "172");
            paid.putString("earned", "110");
            paid.putString("piggybank_claimed", "10");
            paid.putString("piggybank_balance", "0");
            paid.putString("type", "energy_drinks");
            paid.putString("amount", "100");
            // Echoes the order's own ORDER_ID, as a paid reply for this order would.
            paid.putString("tx_id", order.getParams().get("ORDER_ID"));
            paid.putString("first_transaction", "false");
            callback.onTransactionResponse(paid);
        };
        Activity shop = shop();
        TestHost.idleFor(1000);
        // Index 1 is the second card of the first row, which the checksum request below names
        // pack_100.
        pack(shop, 1).performClick();
        // The paid callback's balances are stored asynchronously, so the test waits until the coin
        // balance reaches the reply's 172.
        TestHost.waitFor(() -> balance("energy_drinks") == 172);

        assertEquals("pack_100", server.calls("REQUEST_CHECKSUM_PAYTM").get(0).params().get("order_detail"));
        Dialog reward = ShadowDialog.getLatestDialog();
        // The ₹120 total is the 110 earned plus the 10 claimed from the piggy bank, the two rows
        // checked below.
        assertEquals("\u20B9120 added to your account", ((TextView) reward.findViewById(R.id.total_value)).getText().toString());
        assertEquals("\u20B9110", ((TextView) reward.findViewById(R.id.cash_balance_value)).getText().toString());
        assertEquals("\u20B910", ((TextView) reward.findViewById(R.id.piggy_balance_value)).getText().toString());
        assertEquals(150, balance("cash"));
        assertEquals(0, InAppPurchasesMetadataHandler.getPiggyBankBalance(RuntimeEnvironment.getApplication()));
        // 172 coins plus 150 cash give the chip's ₹322.
        assertEquals("\u20B9 322", ((TextView) shop.findViewById(R.id.balance)).getText().toString());
        // The reply leaves the piggy bank at 0, and the piggy row is hidden.
        assertEquals(View.GONE, shop.findViewById(R.id.piggy_layout).getVisibility());
    }
}
