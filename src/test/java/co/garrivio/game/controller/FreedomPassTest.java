/*
 * Covers the Freedom Pass from home, the match entry, the extend screen and the result screen.
 * Pass holders are made by feeding an edited LOGIN reply, with balance, expiry, top-up amount and
 * card type, through LoginDataHandler. Later replies are edited copies of the stored ones, so each
 * test controls the pass balance and expiry it needs. Assertions check the calls sent (card_type,
 * purchase_activity and the Paytm checksum parameters), the pass state stored through
 * FreedomPassGamePlayHandler, and the texts shown. transactionAnswer is static, so it is put back
 * to unpaid after each test.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.login.controller.LoginDataHandler;
import co.garrivio.stub.GameServerStandIn;

/**
 * The Freedom Pass: its chip and dialog, the recharge before a match, the extend screen an
 * expired pass forces, and the pass card on the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FreedomPassTest {

    /**
     * One day in seconds, matching the epoch-seconds expiries built from now().
     */
    private static final long DAY = 24 * 60 * 60;

    private GameServerStandIn server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
    }

    @After
    public void restoreUnpaid() {
        PaytmPGService.transactionAnswer = PaytmPGService.UNPAID;
    }

    /** Stores the login of a pass holder: the LOGIN reply with the pass fields. */
    private void loginWithPass(int balance, long expiry) throws Exception {
        JSONObject login = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        login.getJSONObject("user").put("unl_status", true).put("card_balance", balance).put("card_expiry", expiry)
                .put("card_top_up_amount", 30).put("card_type", "pass7");
        // Stored through the login handler, so the pass fields land where the app reads them after
        // a real login.
        LoginDataHandler.handleLoginData(app, login);
    }

    /** Splash, then home once its start is over. */
    private Activity home() throws Exception {
        Activity home = TestHost.start();
        TestHost.idleFor(3000);
        TestHost.waitFor(() -> TinyDB.getInstance(app).getBoolean("bars_to_cash_converted", false));
        return home;
    }

    /** The result screen of a free match entered from the stake screen, which the opponents leave. */
    private ActivityController<GameResultActivity> resultScreen() throws Exception {
        TestHost.saveLogin();
        Activity home = home();
        home.findViewById(R.id.home_play_now).performClick();
        home.findViewById(R.id.play_random).performClick();
        TestHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(GearUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opens the result screen straight after gear-up, and the activity is then built from the
        // intent this call started.
        GameResultActivity.startGameResultActivity(home, true, false);
        return Robolectric.buildActivity(GameResultActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aPassHolderSeesThePassAndALowPassBalanceIsRechargedBeforeTheMatch() throws Exception {
        // Expires one minute short of three days, and home still shows 3 days.
        loginWithPass(20, now() + 3 * DAY - 60);
        Activity home = home();
        assertTrue(TestHost.texts(home).contains("\u20B920"));
        assertTrue(TestHost.texts(home).contains("3 days Left"));

        home.findViewById(R.id.freedom_pass_layout).performClick();
        Dialog pass = TestHost.shownDialog(R.id.freedom_pass_play_now, null);
        assertEquals("\u20B920", text(pass.findViewById(android.R.id.content), R.id.card_balance));
        assertEquals("3", text(pass.findViewById(android.R.id.content), R.id.card_validity));
        assertEquals("\u20B930", text(pass.findViewById(android.R.id.content), R.id.card_total_rchrg_amount));
        pass.findViewById(R.id.freedom_pass_play_now).performClick();
        TestHost.idleFor(500);
        // Play with friends is hidden once pass play is chosen.
        assertEquals(View.GONE, home.findViewById(R.id.play_friends).getVisibility());

        // the pass balance is below stake_10's minimum of 25: the card is recharged first
        JSONObject initiate = new JSONObject(GameServerStandIn.readReply("INITIATE_MATCH_REQUEST")).put("card_expired", false);
        initiate.getJSONObject("user").put("unl_status", true).put("card_balance", 20).put("card_top_up_amount", 30);
        server.reply("INITIATE_MATCH_REQUEST", initiate.toString());
        home.findViewById(R.id.play_random).performClick();
        // the recharging dialog plays its animations, then the match entry is offered
        Dialog entry = TestHost.shownDialog(R.id.play, null);
        boolean recharged = false;
        // The recharge dialog may already be closed by now, so every dialog shown is searched for
        // the ₹50 recharge value.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View value = dialog.findViewById(R.id.recharge_value);
            recharged |= value != null && "\u20B950".equals(((TextView) value).getText().toString());
        }
        assertTrue(recharged);
        Map<String, String> params = server.calls("call_name_card_recharge").get(0).params();
        assertEquals("pass7", params.get("card_type"));
        // After the recharge, the pass balance is 60 and total top-ups are 100, and the entry
        // dialog shows that 60.
        assertEquals(60, FreedomPassGamePlayHandler.getFreedomPassBalance(app));
        assertEquals(100, FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(app));
        assertEquals("( Pass balance: ", text(entry.findViewById(android.R.id.content), R.id.balance_title));
        assertEquals("\u20B960 )", text(entry.findViewById(android.R.id.content), R.id.balance_text));
        entry.findViewById(R.id.play).performClick();
        assertEquals(GearUpActivity.class, TestHost.follow(home).getClass());
    }

    @Test
    public void anExpiredPassForcesTheExtendScreenWhichExtendsWithTheBalance() throws Exception {
        // Expired a day ago, so home opens the extend screen straight away.
        loginWithPass(60, now() - DAY);
        Activity home = home();
        Activity extend = TestHost.follow(home);
        assertEquals(FreedomPassExtendActivity.class, extend.getClass());
        assertEquals("EXTEND FOR 7 DAYS!", text(extend.getWindow().getDecorView(), R.id.title_text1));
        assertEquals("\u20B960", text(extend.getWindow().getDecorView(), R.id.card_balance));
        // Back is refused while the pass remains expired.
        extend.onBackPressed();
        assertFalse(extend.isFinishing());

        assertEquals("EXTEND NOW FOR \u20B999", text(extend.getWindow().getDecorView(), R.id.extend_now_button));
        extend.findViewById(R.id.accept_checkbox_layout).performClick();
        // With the checkbox ticked the price reads ₹0, and the extension is paid through
        // call_name_purchase_using_balance below.
        assertEquals("EXTEND NOW FOR \u20B90", text(extend.getWindow().getDecorView(), R.id.extend_now_button));
        extend.findViewById(R.id.extend_now_button).performClick();
        Dialog extended = TestHost.shownDialog(R.id.continue_playing, null);
        Map<String, String> params = server.calls("call_name_purchase_using_balance").get(0).params();
        assertEquals("pass7", params.get("card_type"));
        assertEquals("extend", params.get("purchase_activity"));
        assertTrue(FreedomPassGamePlayHandler.getUnlimitedCardStatus(app));
        assertFalse(FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(app));
        assertEquals(50, FreedomPassGamePlayHandler.getFreedomPassBalance(app));
        // After the extension the pass holds 50 and the main cash balance is 101.
        assertEquals(101, VirtualCurrencyHandler.getRespectiveCurrency(app, "cash"));
        assertEquals("\u20B950", text(extended.findViewById(android.R.id.content), R.id.card_balance));

        extended.findViewById(R.id.continue_playing).performClick();
        assertTrue(extend.isFinishing());
    }

    @Test
    public void anUnpaidExtensionKeepsTheScreenUntilTheBalanceIsTransferred() throws Exception {
        loginWithPass(30, now() - DAY);
        Activity home = home();
        Activity extend = TestHost.follow(home);

        extend.findViewById(R.id.extend_now_button).performClick();
        TestHost.waitFor(() -> server.calls("REQUEST_CHECKSUM_PAYTM").size() == 1);
        TestHost.idleFor(1000);
        Map<String, String> params = server.calls("REQUEST_CHECKSUM_PAYTM").get(0).params();
        assertEquals("99", params.get("purchase_amount"));
        // Without the checkbox, the main balance is not used and Paytm is asked for the full 99.
        assertEquals("0", params.get("use_main_balance"));
        assertEquals("extend", params.get("purchase_activity"));
        assertEquals("pass7", params.get("order_detail"));
        // The default unpaid answer leaves the pass expired, so back is still refused below.
        assertTrue(FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(app));
        extend.onBackPressed();
        assertFalse(extend.isFinishing());

        extend.findViewById(R.id.transfer_my_balance).performClick();
        // The transfer animations may end, closing the dialog, before it is looked up.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.transfer_text) != null);
        Dialog transfer = ShadowDialog.getLatestDialog();
        assertEquals("Transferring freedom pass balance of \u20B930 to your main balance.",
                text(transfer.findViewById(android.R.id.content), R.id.transfer_text));
        assertFalse(FreedomPassGamePlayHandler.getUnlimitedCardStatus(app));
        // The transfer ends the pass and leaves 80 coins.
        assertEquals(80, VirtualCurrencyHandler.getRespectiveCurrency(app, "energy_drinks"));
        TestHost.idleFor(3000);
        assertEquals("TRANSFER COMPLETE!", text(transfer.findViewById(android.R.id.content), R.id.process_text));
        // The extend screen closes by itself once the transfer animation ends.
        TestHost.waitFor(extend::isFinishing);
        assertFalse(transfer.isShowing());
    }

    @Test
    public void theResultScreenSellsThePassFromTheBalanceAndRechargesIt() throws Exception {
        Activity result = resultScreen().get();
        View card = result.findViewById(R.id.freedom_pass_container);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("\u20B999", text(card, R.id.card_balance));

        // The first tap on this button opens the purchase choices on the card.
        result.findViewById(R.id.active_redeem_pass).performClick();
        assertEquals("PAY \u20B999 & ACTIVATE", text(card, R.id.activate_button));
        result.findViewById(R.id.accept_checkbox_layout).performClick();
        assertEquals("ACTIVATE NOW", text(card, R.id.activate_button));
        result.findViewById(R.id.activate_button).performClick();
        TestHost.waitFor(() -> FreedomPassGamePlayHandler.getUnlimitedCardStatus(app));
        // "buy" here, against "extend" from the extend screen.
        assertEquals("buy", server.calls("call_name_purchase_using_balance").get(0).params().get("purchase_activity"));
        assertEquals("Your Freedom Pass is active", text(card, R.id.title_text2));

        // The same button, now on an active pass, asks for a recharge.
        result.findViewById(R.id.active_redeem_pass).performClick();
        TestHost.waitFor(() -> server.calls("call_name_card_recharge").size() == 1);
        assertEquals("pass7", server.calls("call_name_card_recharge").get(0).params().get("card_type"));
        // Lets the recharge animations run, then polls until the button reads PLAY NOW.
        TestHost.idleFor(5000);
        TestHost.waitFor(() -> "PLAY NOW".equals(text(card, R.id.active_redeem_pass)));
        assertEquals(60, FreedomPassGamePlayHandler.getFreedomPassBalance(app));
        // The third tap, as PLAY NOW, finishes the result screen.
        result.findViewById(R.id.active_redeem_pass).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void aPurchaseAnsweredAfterTheResultScreenClosedIsLeftAlone() throws Exception {
        ActivityController<GameResultActivity> result = resultScreen();
        result.get().findViewById(R.id.active_redeem_pass).performClick();
        result.get().findViewById(R.id.accept_checkbox_layout).performClick();
        result.get().findViewById(R.id.activate_button).performClick();
        // The screen is destroyed before the purchase reply is handled; the test passes as long as
        // handling it later throws nothing.
        result.pause().stop().destroy();
        TestHost.waitFor(() -> server.calls("call_name_purchase_using_balance").size() == 1);
        // The closed screen's card no longer takes the reply, which it could not show.
        TestHost.idleFor(1000);
    }
}
