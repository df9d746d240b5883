/*
 * Walks the wallet from home. The account screen shows the balances. The withdraw screen checks
 * the amount and the phone number before it makes a CASHOUT call. The passbook lists the wallet
 * history. Each test starts from a fresh server and a saved login, and account() brings home past
 * its startup conversion before opening the account screen. Server replies are changed per test to
 * give a larger balance, a refused or failing cash-out, a refused history or a pending cash-out.
 * The tests then assert the toasts, dialog texts, recorded server calls and stored currency that
 * follow.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.stub.GameServerStandIn;

/**
 * The wallet from home: balances, cash-out to a Paytm number and the passbook.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryTest {

    /**
     * Records each call the app makes and serves the replies set with reply(); fresh() gives a new
     * one for every test.
     */
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    /**
     * Splash, then home once its start is over (the saved user's energy bars are converted 3 s
     * in), then the balance chip: the account screen.
     */
    private Activity account() throws Exception {
        Activity home = TestHost.start();
        // Advances the clock past the conversion point, then waits for the stored flag, so the
        // account screen opens on the converted balances.
        TestHost.idleFor(3000);
        TestHost.waitFor(() -> TinyDB.getInstance(home).getBoolean("bars_to_cash_converted", false));
        home.findViewById(R.id.energy_drink_layout).performClick();
        return TestHost.follow(home);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for the Paytm number twice in the cash-out dialog and confirms. */
    private static Dialog confirmNumber(String number, String again) {
        // Uses whichever dialog was shown last, so it must be called only after the cash-out
        // button has opened the number dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone_number_edittext)).setText(number);
        ((EditText) dialog.findViewById(R.id.confirm_number_edittext)).setText(again);
        dialog.findViewById(R.id.confirm_number_button).performClick();
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cashOutToPaytmShowsTheNewBalanceAndThePassbookListsTheHistory() throws Exception {
        Activity account = account();
        assertEquals(YourAccountActivity.class, account.getClass());
        List<String> texts = TestHost.texts(account);
        // The three figures appear side by side, with 150 + 52 = 202. The assertion message lists
        // every text on screen if one is missing.
        assertTrue(texts.toString(), texts.contains("\u20B9 150") && texts.contains("\u20B9 52") && texts.contains("\u20B9 202"));

        account.findViewById(R.id.withdraw).performClick();
        Activity wallet = TestHost.follow(account);
        assertEquals("\u20B9150", ((TextView) wallet.findViewById(R.id.balance)).getText().toString());
        // 151 is one more than the 150 balance, so the amount is refused with a toast before any
        // dialog opens.
        type(wallet, R.id.cashout_amount, "151");
        wallet.findViewById(R.id.cash_out_button).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());

        type(wallet, R.id.cashout_amount, "100");
        wallet.findViewById(R.id.cash_out_button).performClick();
        // Numbers that differ in the last digit are refused in the app, and no CASHOUT call
        // reaches the server.
        Dialog dialog = confirmNumber("9876543210", "9876543211");
        assertEquals("Both the phone numbers do not match", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("CASHOUT").isEmpty());

        confirmNumber("9876543210", "9876543210");
        // The server reply is handled asynchronously; the dialog title turns to SUCCESS! once it
        // has been processed.
        TestHost.waitFor(() -> "SUCCESS!".equals(text(dialog, R.id.title_text)));
        Map<String, String> params = server.calls("CASHOUT").get(0).params();
        assertEquals("100", params.get("cashout_amount"));
        // The number is sent with a +91 prefix, and txn_id begins with CO_ followed by the
        // username.
        assertEquals("+919876543210", params.get("mobile_number"));
        assertTrue(params.get("txn_id").startsWith("CO_u1001"));
        // For a 100 cash-out, both the message and later the passbook show 95 as the amount
        // received. The balance still drops by the full 100: 150 - 100 = 50.
        assertEquals("THE AMOUNT OF \u20B995 WILL REFLECT IN PAYTM ACCOUNT +919876543210 WITHIN 4 WORKING DAYS", text(dialog, R.id.msg));
        assertEquals("\u20B950", ((TextView) wallet.findViewById(R.id.balance)).getText().toString());
        assertEquals(50, VirtualCurrencyHandler.getRespectiveCurrency(RuntimeEnvironment.getApplication(), "cash"));
        // 50 is below the metadata's minimum of 100: the form gives way to the minimum message
        assertTrue(TestHost.texts(wallet).contains("MINIMUM BALANCE SHOULD BE \u20B9100 TO CASHOUT"));
        assertEquals(View.GONE, wallet.findViewById(R.id.withdraw_layout).getVisibility());

        wallet.onBackPressed();
        account.findViewById(R.id.passbook_layout).performClick();
        Activity passbook = TestHost.follow(account);
        assertEquals(CashoutHistoryActivity.class, passbook.getClass());
        // The passbook loads its history from the server asynchronously, so the test waits for a
        // known entry before checking the cash-out entry.
        TestHost.waitFor(() -> TestHost.texts(passbook).contains("Won \u20B940 in a match"));
        assertTrue(TestHost.texts(passbook).contains("Cashed out \u20B9100. Net receivable amount \u20B995"));
    }

    @Test
    public void aLargeAmountAShortNumberAndFailedCashOutsChangeNothing() throws Exception {
        // Both the currency reply and the conversion reply are raised to 6000, so the wallet also
        // shows 6000 after startup's conversion.
        JSONObject currency = new JSONObject(GameServerStandIn.readReply("USER_CURRENCY"));
        currency.getJSONObject("user").put("winning_balance", 6000);
        server.reply("USER_CURRENCY", currency.toString());
        JSONObject conversion = new JSONObject(GameServerStandIn.readReply("call_name_cash_conversion"));
        conversion.getJSONObject("updated_currency").put("winning_balance", 6000);
        server.reply("call_name_cash_conversion", conversion.toString());
        Activity account = account();
        account.findViewById(R.id.withdraw).performClick();
        Activity wallet = TestHost.follow(account);

        // With 6000 available, 5001 is still refused, so a single cash-out is capped at 5000 here,
        // below the balance.
        type(wallet, R.id.cashout_amount, "5001");
        wallet.findViewById(R.id.cash_out_button).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());

        type(wallet, R.id.cashout_amount, "5000");
        wallet.findViewById(R.id.cash_out_button).performClick();
        // Five digits fail the length check before any server call is made.
        confirmNumber("98765", "98765");
        assertEquals("Number should be 10 digits long", ShadowToast.getTextOfLatestToast());

        // A 500 status makes the app show the Oops! dialog with the server's info text as its
        // message.
        server.reply("CASHOUT", "{\"status\":500,\"info\":\"PAYTM ACCOUNT NOT FOUND\"}");
        Dialog refused = confirmNumber("9876543210", "9876543210");
        TestHost.waitFor(() -> "Oops!".equals(text(refused, R.id.title_text)));
        assertEquals("PAYTM ACCOUNT NOT FOUND", text(refused, R.id.msg));

        // a failed call is sent once more with the same transaction id, then given up
        server.reply("CASHOUT", 502, "");
        refused.findViewById(R.id.confirm_number_button).performClick();
        wallet.findViewById(R.id.cash_out_button).performClick();
        Dialog failed = confirmNumber("9876543210", "9876543210");
        TestHost.waitFor(() -> "SOMETHING WENT WRONG!".equals(text(failed, R.id.title_text)));
        List<GameServerStandIn.Call> calls = server.calls("CASHOUT");
        // The refused call, plus the failed call and its single retry, make three calls in all.
        assertEquals(3, calls.size());
        assertEquals(calls.get(1).params().get("txn_id"), calls.get(2).params().get("txn_id"));
        assertEquals("PLEASE TRY AGAIN", text(failed, R.id.msg));
        // No cash-out succeeded, so both the shown balance and the stored balance stay at 6000.
        assertEquals("\u20B96000", ((TextView) wallet.findViewById(R.id.balance)).getText().toString());
        assertEquals(6000, VirtualCurrencyHandler.getRespectiveCurrency(RuntimeEnvironment.getApplication(), "cash"));
    }

    @Test
    public void aRefusedPassbookRequestSaysTheTransactionsCouldNotBeLoaded() throws Exception {
        server.reply("WALLET_HISTORY", "{\"status\":500}");
        // Built directly without an intent: the passbook requests the history by itself and shows
        // the error text when the status is 500.
        Activity passbook = Robolectric.buildActivity(CashoutHistoryActivity.class).setup().get();
        TestHost.waitFor(() -> TestHost.texts(passbook).contains("Could not load your transactions."));
    }

    @Test
    public void aRequestedCashOutShowsTheTimeLeftOfItsFourDays() throws Exception {
        JSONObject history = new JSONObject(GameServerStandIn.readReply("WALLET_HISTORY"));
        // requested 29 h 30 min ago: 66 h 30 min of the four days are left
        history.getJSONArray("wallet_history").getJSONObject(1).put("cashout_status", "requested")
                .put("created_at", System.currentTimeMillis() - (29 * 60 + 30) * 60 * 1000L);
        server.reply("WALLET_HISTORY", history.toString());
        Activity account = account();
        account.findViewById(R.id.passbook_layout).performClick();
        Activity passbook = TestHost.follow(account);
        TestHost.waitFor(() -> TestHost.texts(passbook).contains("Won \u20B940 in a match"));
        // 66 h 30 min is 2 days 18 h 30 min, and the passbook shows it as 2 days and 19 hours, so
        // the half hour counts as a full hour.
        assertTrue(TestHost.texts(passbook).toString(), TestHost.texts(passbook).contains("2 days and 19 hours"));
    }
}
