/*
 * Runs the match-selection screen: a semicircular radial menu of multiplayer match types, play
 * buttons for random and friends matches, and the user's balance, lives and pass details. Tapping
 * play checks lives and the match's inactive hours, then asks the server for the user's current
 * currency. The one listener registered in onResume sends every reply, by tag, into handleContent.
 * That method updates stored balances and then starts the match, offers an entry dialog, converts
 * winnings, recharges the pass or shows a shortage dialog. Click handlers and these replies share
 * fields such as selectedTournamentType, playView, transationID and the dialog references, and
 * each resume also retries refunds for stored ghost matches or a pending reverse conversion.
 */
package co.garrivio.game.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.ActionCompleteListener;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.CurrencyModel;
import co.garrivio.game.model.CurrencyViewModel;
import co.garrivio.game.model.EnergyPackModel;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.RankUnlockHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.game.view.FreedomPassDialogUtil;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.game.view.SemiCircularRadialMenu;
import co.garrivio.game.view.SemiCircularRadialMenuItem;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the chosen match type and any conversion transaction id in fields across resumes, so a
 * reply that arrives later still refers to what the user picked.
 */
public class SingleMatchFragment extends Fragment {

    /**
     * Key under which tournamentCreationListener is registered with ScoresContentHandler in
     * onResume and removed in onPause; each request below passes it so its reply reaches this
     * fragment.
     */
    private static final String LISTENER_KEY = "TOURNAMENT_GROUP_KEY";
    /**
     * The currency and winnings-entry tags are sent with "_" plus the category appended, for
     * example "ONE_ONE_GET_CURRENCY_TAG_random", so handleContent matches them with contains,
     * while the refund, reverse-conversion and recharge tags are sent bare and matched with
     * equals.
     */
    private static final String LISTENER_ENTRY_USING_SU_TAG = "ENTRY_USING_SU_TAG";
    private static final String LISTENER_CASH_REFUND = "CASH_REFUND_TAG";
    /**
     * The category suffix carried by this tag is what later decides whether a match is entered as
     * "random" or "friends".
     */
    private static final String LISTENER_UPDATE_CURRENCY_TAG = "ONE_ONE_GET_CURRENCY_TAG";
    /**
     * Public tag for the pass recharge request; the reply is handled in handleContent and a 500
     * status there opens the pass-extension screen.
     */
    public static final String REQUEST_CARD_RECHARGE_TAG = "request_card_recharge_tag";
    private static final String TAG_REVERSE_CONVERSION = "tag_reverse_conversion";

    /**
     * Prefix of the transaction id built in requestConsumptionUsingSUWinnings: prefix, then the
     * stored userjid, then the current time in milliseconds.
     */
    private String WINNING_PURCHASE_IDENTIFIER = "WP";
    /**
     * Null when no winnings conversion is pending; set when a conversion request is built, reused
     * if another request goes out before a reply, and cleared in handleContent once it has been
     * stored for a possible reverse conversion.
     */
    private String transationID = null;

    /**
     * Multiplayer match types from TournamentHandler, refilled in onCreate and setupMatchCards;
     * index 0 is the default selection and index 1 is treated specially for pass holders, so the
     * code expects at least two entries.
     */
    private ArrayList<String> matchList = new ArrayList<>();
    /**
     * dialog holds whichever last-match, pass or update dialog itemClickListener closes;
     * alertDialog holds the entry dialog closed by its own button; coinRefundDialog holds the
     * refund dialog closed on the refund reply or in onPause.
     */
    private Dialog alertDialog = null, dialog, coinRefundDialog;
    /**
     * Opened by every request method and closed by tournamentCreationListener before any reply is
     * handled.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Obtained from the activity's scope, so other fragments of the same activity share the same
     * CurrencyModel and see updates made here.
     */
    private CurrencyViewModel currencyViewModel;

    /**
     * The last play button tapped; its id picks random or friends in clickEvent_PlayMatch, and the
     * last-match dialog's proceed button replays it.
     */
    private View playView = null;
    /**
     * Delays the refund check request; onPause clears its callbacks so that request is not sent
     * after the user has left the screen.
     */
    private final Handler refundHandler = new Handler();

    /**
     * Match type the screen acts on; set from menu taps and from setupMatchCards, and read again
     * when asynchronous replies arrive.
     */
    private String selectedTournamentType = null;
    /**
     * Makes setupMatchCards move a pass holder to matchList.get(1) only once per fragment
     * instance, not on every resume, so a later manual choice is kept.
     */
    private boolean isFreedomPassSelection = false;

    /**
     * Single entry point for all server replies to this fragment.
     */
    private ScoresContentHandler.ContentListener tournamentCreationListener = new ScoresContentHandler.ContentListener() {

        @Override
        public void handleContent(String tag, String content, int requestStatusCode) {
            // Closes the spinner first, whatever the status, so no reply leaves it on screen.
            dismissInDeterminateProgress();
            // Only an HTTP 200 reply is parsed; any other status shows a toast, and a failed
            // refund check also closes the checking dialog because no parsed reply will close it.
            if (requestStatusCode == 200) {
                SingleMatchFragment.this.handleContent(tag, content);
            } else {
                if (tag.equals(LISTENER_CASH_REFUND)) {
                    if (coinRefundDialog != null && coinRefundDialog.isShowing()) {
                        coinRefundDialog.dismiss();
                    }
                }
                renderErrorLayout();
            }
        }
    };

    /**
     * Shared by the random and friends play buttons; the tapped view is saved before the lives
     * check so the match can be continued after a confirmation dialog.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameSound.getInstance().play("universal_button", false);
            playView = v;
            showMatchInitDialog();
        }
    };

    private SemiCircularRadialMenuItem.OnSemiCircularRadialMenuPressed menuItemClickListener = new SemiCircularRadialMenuItem.OnSemiCircularRadialMenuPressed() {
        @Override
        public void onMenuItemPressed(String type, boolean shouldLock) {
            // Re-tapping the card that is already selected does nothing, so the sound and layout
            // are not redone.
            if (!type.equals(selectedTournamentType)) {
                handleMatchSelection(type, shouldLock);
            }
        }
    };

    /**
     * Shows one of three panels for the chosen card: lock progress, a minimum pass balance notice,
     * or the play buttons with a character image. shouldLock comes from the menu item built in
     * setupMatchCards.
     */
    private void handleMatchSelection(String type, boolean shouldLock) {
        selectedTournamentType = type;
        View v = getView();
        GameSound.getInstance().play("select_quiz", false);
        LinearLayout playButtonsLayout = (LinearLayout) v.findViewById(R.id.play_buttons_layout),
                lockLayout = (LinearLayout) v.findViewById(R.id.lock_layout);
        FrameLayout unlimitedLockLayout = (FrameLayout) v.findViewById(R.id.unlimited_lock_layout);
        TournamentMetadata tournamentDetail = TournamentHandler.getTournamentDetail(getContext(), selectedTournamentType);
        ImageView image = (ImageView) v.findViewById(R.id.home_page_caharcter);
        if (shouldLock) {

            playButtonsLayout.setVisibility(View.GONE);
            lockLayout.setVisibility(View.VISIBLE);
            unlimitedLockLayout.setVisibility(View.GONE);
            // Locked cards show progress in stages: runs first, and cash matches only once the
            // runs requirement is met.
            int total_runs = TinyDB.getInstance(getContext()).getInt("total_runs", 0);
            TextView progress_msg = (TextView) v.findViewById(R.id.progress_msg);
            TextView lock_msg = (TextView) getView().findViewById(R.id.lock_msg);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.unlock_progress);
            image.setImageResource(R.drawable.ic_char_locked);

            // Example: unlock level 50 and 30 runs gives "30/50" and "20 MORE POINTS". With 60
            // runs the cash stage is shown instead, and 2 of 5 cash matches gives "2/5" and "3
            // CASH MATCHES AWAY".
            if (total_runs < tournamentDetail.getUnlockLevel()) {
                progress_msg.setText(total_runs + "/" + tournamentDetail.getUnlockLevel());
                lock_msg.setText((tournamentDetail.getUnlockLevel() - total_runs) + " MORE POINTS TO\nUNLOCK THIS MATCH");
                progressBar.setMax(tournamentDetail.getUnlockLevel());
                progressBar.setProgress(total_runs);
            } else {
                int cash_match_count = WinPercentHandler.getCashMatchCount(getContext());
                progress_msg.setText(cash_match_count + "/" + tournamentDetail.getUnlockCashMatchLevel());
                lock_msg.setText((tournamentDetail.getUnlockCashMatchLevel() - cash_match_count) + " CASH MATCHES AWAY TO\nUNLOCK THIS MATCH");
                progressBar.setMax(tournamentDetail.getUnlockCashMatchLevel());
                progressBar.setProgress(cash_match_count);
            }
        } else {
            // A pass holder whose pass balance is under the card's minimum factor sees the
            // minimum-balance panel instead of play buttons, for example a balance of 40 against a
            // factor of 50; matchList.get(1) is exempt, because a shortfall there is handled by a
            // recharge request.
            if (!selectedTournamentType.equals(matchList.get(1)) && (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext()) && FreedomPassGamePlayHandler.getFreedomPassBalance(getContext()) < tournamentDetail.getFreedomPassMinFactor())) {
                playButtonsLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.GONE);
                unlimitedLockLayout.setVisibility(View.VISIBLE);
                TextView unlimited_lock_msg = (TextView) v.findViewById(R.id.unlimited_lock_msg);
                unlimited_lock_msg.setText(TextUtils.concat("YOU NEED MINIMUM BALANCE OF\n", CommonUtil.getRobotoSpannableString(getContext(), "\u20B9" + tournamentDetail.getFreedomPassMinFactor()), " TO PLAY THIS STAKE MATCH"));
            } else {
                playButtonsLayout.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
                unlimitedLockLayout.setVisibility(View.GONE);
                // The character image follows the match group id, and any group not listed falls
                // back to the ic_char_100 image.
                if (tournamentDetail.getMatchGroupId().equals("free")) {
                    image.setImageResource(R.drawable.ic_char_free);
                } else if (tournamentDetail.getMatchGroupId().equals("cash_1")) {
                    image.setImageResource(R.drawable.ic_char_25);
                } else if (tournamentDetail.getMatchGroupId().equals("cash_2")) {
                    image.setImageResource(R.drawable.ic_char_50);
                } else if (tournamentDetail.getMatchGroupId().equals("cash_3")) {
                    image.setImageResource(R.drawable.ic_char_100);
                } else if (tournamentDetail.getMatchGroupId().equals("cash_4")) {
                    image.setImageResource(R.drawable.ic_char_200);
                } else if (tournamentDetail.getMatchGroupId().equals("cash_5")) {
                    image.setImageResource(R.drawable.ic_char_500);
                } else {
                    image.setImageResource(R.drawable.ic_char_100);
                }
            }
        }
    }

    /**
     * One listener serves the screen's buttons and several dialogs; it dispatches on the clicked
     * view's id, and ids not listed are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Proceed comes from the last-match dialog and continues the play flow with the
                // saved playView, skipping the lives check that opened the dialog.
                case R.id.proceed:
                    if (dialog != null) {
                        GameSound.getInstance().play("universal_button", false);
                        dialog.dismiss();
                    }
                    if (playView != null) {
                        clickEvent_PlayMatch(playView);
                    } else {
                        Toast.makeText(getContext(), "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Close and play-now both just cancel the current dialog without starting
                // anything.
                case R.id.close_image:
                case R.id.freedom_pass_play_now:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    break;

                // Assumes the host activity is HomeActivity; the cast fails otherwise.
                case R.id.back:
                    ((HomeActivity) getActivity()).changeFragment(true);
                    break;

                // The fee area is shown only for users without a pass, and opens the account
                // screen.
                case R.id.match_fee_layout:
                    clickEvent_EnergyDrink();
                    break;

                case R.id.freedom_pass_layout:
                    clickEvent_FreedomPass();
                    break;
            }
        }

    };

    /**
     * Clears GameSound's pause flag before leaving for the account screen, as startOneOnOneMatch
     * does before its screen; the pass dialog sets the flag to true instead.
     */
    private void clickEvent_EnergyDrink() {
        GameSound.getInstance().setShouldPause(false);
        YourAccountActivity.startActivity(getActivity());
    }

    /**
     * The returned dialog is kept in dialog so its close or play-now buttons can cancel it through
     * itemClickListener.
     */
    private void clickEvent_FreedomPass() {
        GameSound.getInstance().setShouldPause(true);
        dialog = FreedomPassDialogUtil.showActivePassDialog(getActivity(), itemClickListener, false);
    }

    /**
     * Shows the last-match dialog only when the lives balance exactly equals the lives the match
     * needs. For example, with 1 required and a balance of 1 it asks first, while a balance of 2
     * or 0 goes straight on and the server reply decides whether lives are short.
     */
    private void showMatchInitDialog() {
        int lives_balance = VirtualCurrencyHandler.getLivesBalance(getContext());
        TournamentMetadata tournamentDetail = TournamentHandler.getTournamentDetail(getContext(), selectedTournamentType);
        if (lives_balance == tournamentDetail.getRequiredLife()) {
            dialog = GameLifeUtil.showLastMatchDialog(getActivity(), itemClickListener);
        } else {
            clickEvent_PlayMatch(playView);
        }
    }

    /**
     * Loads sounds, resets the glow_friends flag and defaults the selection to the first match
     * type before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSound.getInstance().init(getActivity());
        GameSound.getInstance().loadSoundForSelectQuiz(getContext());
        TinyDB.getInstance(getContext()).putBoolean("glow_friends", false);
        matchList.clear();
        matchList.addAll(TournamentHandler.getMultiPlayerMatches(getContext()));
        selectedTournamentType = matchList.get(0);
        GameSound.getInstance().loadSoundForGameChallenge(getActivity());
        currencyViewModel = ViewModelProviders.of(getActivity()).get(CurrencyViewModel.class);
        // Bound to the fragment's lifecycle; LiveData delivers only while the fragment is at least
        // started, after onViewCreated, so setCoinsAndLives can use getView().
        currencyViewModel.getCurrencyModel().observe(this, new Observer<CurrencyModel>() {
            @Override
            public void onChanged(@Nullable CurrencyModel currencyModel) {
                setCoinsAndLives(currencyModel);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_single_match, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Click listeners are wired once per view; per-resume state is refreshed in onResume.
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered before any request is sent, because the refund and
        // reverse-conversion requests below may be sent during this same resume.
        ScoresContentHandler.getInstance().addResponseListener(tournamentCreationListener, LISTENER_KEY);
        // Cards are rebuilt on each resume so unlock counts, pass status and selection read from
        // storage are current.
        setupMatchCards(getView());
        checkAndRequestCashRefund();
        setFreedomPassBalanceAndDays();
        updateFreedomPassVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replies arriving while paused are not handled by this fragment.
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
        // Cancels a pending delayed refund check; the checking dialog is then closed, since no
        // reply will come to close it.
        refundHandler.removeCallbacksAndMessages(null);
        if (coinRefundDialog != null && coinRefundDialog.isShowing()) {
            coinRefundDialog.dismiss();
        }
    }

    /**
     * Called once from onViewCreated to wire the play, back and fee buttons.
     */
    private void initViews(View v) {
        v.findViewById(R.id.play_random).setOnClickListener(playClickListener);
        ImageView playFriendsView = (ImageView) v.findViewById(R.id.play_friends);
        // Pass holders get no friends button, so they can only start random matches.
        if (!FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
            playFriendsView.setOnClickListener(playClickListener);
        } else {
            playFriendsView.setVisibility(View.GONE);
        }

        v.findViewById(R.id.back).setOnClickListener(itemClickListener);
        v.findViewById(R.id.match_fee_layout).setOnClickListener(itemClickListener);
    }

    /**
     * Called by the view-model observer whenever the shared CurrencyModel changes. It shows
     * winning plus deposited balance, for example 120 + 30 shown as 150, and lives padded to two
     * digits, for example 5 as "05".
     */
    private void setCoinsAndLives(CurrencyModel currencyModel) {
        TextView coinView = (TextView) getView().findViewById(R.id.match_fee);
        int totalCoinAmount = currencyModel.getWinningBalance() + currencyModel.getDepositedBalance();
        int lives_balance = currencyModel.getLifeBalance();
        coinView.setText("\u20B9 " + totalCoinAmount);
        ((TextView) getView().findViewById(R.id.match_life)).setText(String.format("%02d", lives_balance));

        LinearLayout freedomPassLayout = (LinearLayout) getView().findViewById(R.id.freedom_pass_layout);

        // Same visibility toggle as updateFreedomPassVisibility: pass holders see pass details in
        // place of the fee area.
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
            freedomPassLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.match_fee_layout).setVisibility(View.GONE);
        } else {
            freedomPassLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.match_fee_layout).setVisibility(View.VISIBLE);
        }
        // The pass area's click listener is set here, on every currency update, not in initViews.
        freedomPassLayout.setOnClickListener(itemClickListener);
        setFreedomPassBalanceAndDays();
    }

    /**
     * Does nothing without a pass; otherwise shows the pass balance and days left, or "expired",
     * and asks HomeActivity to refresh its own pass data.
     */
    private void setFreedomPassBalanceAndDays() {
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
            ((TextView) getView().findViewById(R.id.freedom_pass_balance)).setText("\u20B9" + FreedomPassGamePlayHandler.getFreedomPassBalance(getContext()));
            TextView freedom_pass_days = (TextView) getView().findViewById(R.id.freedom_pass_days);
            if (!FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(getContext())) {
                freedom_pass_days.setText(FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(getContext()) + " days Left");
            } else {
                freedom_pass_days.setText("expired");
            }
            ((HomeActivity) getActivity()).setFreedomPassData();
        }
    }

    /**
     * Called from onResume so the pass and fee areas match pass status even before any currency
     * update arrives.
     */
    private void updateFreedomPassVisibility() {
        LinearLayout freedomPassLayout = (LinearLayout) getView().findViewById(R.id.freedom_pass_layout);
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
            freedomPassLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.match_fee_layout).setVisibility(View.GONE);
        } else {
            freedomPassLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.match_fee_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the radial menu from scratch: refreshes matchList, repairs the selection, computes
     * each card's lock and label, and selects a card.
     */
    public void setupMatchCards(View v) {
        SemiCircularRadialMenu radialMenu = (SemiCircularRadialMenu) v.findViewById(R.id.radial_menu);

        radialMenu.removeAllMenuItems();
        int total_run = TinyDB.getInstance(getContext()).getInt("total_runs", 0),
                total_cash_match_event = WinPercentHandler.getCashMatchCount(getContext());

        matchList.clear();
        matchList.addAll(TournamentHandler.getMultiPlayerMatches(getContext()));
        // A type that has dropped out of the list falls back to the first entry.
        if (!matchList.contains(selectedTournamentType)) {
            selectedTournamentType = matchList.get(0);
        }
        // On the first resume with an active pass, selection moves to the second match type; the
        // flag keeps later resumes from overriding the user's choice.
        if (!isFreedomPassSelection && FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
            selectedTournamentType = matchList.get(1);
            isFreedomPassSelection = true;
        }

        boolean shouldLock;
        TournamentMetadata tournamentDetail;
        int run_required_to_unlock, cash_match_required_to_unlock, win_cash;
        String center_top_text, center_botom_text;

        for (String category : matchList) {
            tournamentDetail = TournamentHandler.getTournamentDetail(getContext(), category);
            shouldLock = tournamentDetail.isLocked();
            if (shouldLock) {
                run_required_to_unlock = tournamentDetail.getUnlockLevel();
                cash_match_required_to_unlock = tournamentDetail.getUnlockCashMatchLevel();
                // A card flagged as locked opens only when both thresholds are met; for example 60
                // runs against 50 still stays locked with 2 of 5 cash matches.
                if (total_run >= run_required_to_unlock && total_cash_match_event >= cash_match_required_to_unlock) {
                    shouldLock = false;
                } else {
                    shouldLock = true;
                }
            } else {
                // For unlocked cards, once the match count passes the rank unlock limit, the
                // stored cash_unlock_dialog flag is set to false; this check runs once per
                // unlocked card.
                if (RankUnlockHandler.getMatchCount(getContext()) > RankUnlockHandler.getRankUnlockLimit(getContext())) {
                    TinyDB.getInstance(getContext()).putBoolean("cash_unlock_dialog", false);
                }
            }
            // The prize label uses the payout for 5 players.
            win_cash = tournamentDetail.getCashForPlayers(5);

            // A card whose cash win is 0 shows "TRIVIA / PLAY" instead of a prize amount.
            if (tournamentDetail.getCashWin() == 0) {
                center_top_text = "TRIVIA";
                center_botom_text = "PLAY";
            } else {
                center_top_text = "WIN UPTO";
                center_botom_text = "\u20B9" + win_cash;
            }
            SemiCircularRadialMenuItem item = new SemiCircularRadialMenuItem(tournamentDetail.getType(), center_top_text, center_botom_text, shouldLock);
            item.setOnSemiCircularRadialMenuPressed(menuItemClickListener);
            radialMenu.addMenuItem(tournamentDetail.getType(), item);
        }

        radialMenu.setSelectedItem(selectedTournamentType);
        // The stake_selection_from_nudge flag defaults to true, so while it is unset or true the
        // second match type is selected, and the flag is then stored as false so this happens
        // once.
        boolean elo = TinyDB.getInstance(getContext()).getBoolean("stake_selection_from_nudge", true);

        if (elo) {
            TinyDB.getInstance(getContext()).putBoolean("stake_selection_from_nudge", false);
            selectedTournamentType = matchList.get(1);
            radialMenu.setSelectedItem(selectedTournamentType);
        }
    }

    /**
     * Entry point once the lives check is done. Only multi_player types go on; the match is
     * refused during its inactive hours, and otherwise the tapped button picks the currency
     * request category.
     */
    private void clickEvent_PlayMatch(View v) {
        VirtualCurrencyHandler.getLivesBalance(getContext());
        TournamentMetadata tournamentDetail = TournamentHandler.getTournamentDetail(getActivity(), selectedTournamentType);
        if (tournamentDetail.getGameType().equals("multi_player")) {
            // Inactive hours are a window on the 24-hour clock. With from 2 and to 6, the match is
            // live before 2 or from 6 on, so 3 is inactive. With from 22 and to 4, the window
            // wraps midnight: it is live from 4 up to 22, so 23 is inactive and 10 is live.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                /*check for service, if inactive for maintenance*/
            int from = tournamentDetail.getInactiveRandom_1();
            int to = tournamentDetail.getInactiveRandom_2();
            //always live if either bound is -1
            boolean isLive = from == -1 || to == -1 || ((to > from) ? (currentHour < from || currentHour >= to) : (currentHour < from && currentHour >= to));

            if (!isLive) {
                FriendsTournamentDialogs.showInactiveTournamentDialog(getActivity(), from, to);
            } else {
                // Views other than the two play buttons start nothing.
                if (v.getId() == R.id.play_friends) {
                    requestUserCurrency("friends", tournamentDetail);
                } else if (v.getId() == R.id.play_random) {
                    requestUserCurrency("random", tournamentDetail);
                }
            }
        }
    }

    /**
     * Routes a parsed 200 reply by tag. Any exception, such as a missing JSON key, is caught and
     * printed, so a malformed reply just stops without further UI; the spinner is already closed.
     */
    private void handleContent(final String tag, String content) {
        try {
            if (tag.contains(LISTENER_UPDATE_CURRENCY_TAG)) {
                TournamentMetadata tournamentDetail;
                JSONObject json = new JSONObject(content);
                String msg = json.getString("info");
                int status = json.getInt("status");
                // Only status 200 refreshes balances and decides the match. 45 shows the update
                // dialog, 181 refreshes home-screen metadata, and other statuses do nothing.
                if (status == 200) {
                    tournamentDetail = TournamentHandler.getTournamentDetail(getContext(), selectedTournamentType);
                    int energy_drink, win_percent, cash_wug_count, lives;
                    JSONObject jsonObject = json.getJSONObject("user");

                    if (json.has("ghost_enforced")) {
                        boolean forced = json.getBoolean("ghost_enforced");
                        WinPercentHandler.setGhostEnforced(getContext(), forced);
                    }

                    if (json.has("free_win_percent")) {
                        // Each 0 or 1 element overwrites the stored flag, so the last valid
                        // element wins, for example [1, 0] stores false; other values are ignored.
                        // The cash array below works the same way.
                        JSONArray array = json.getJSONArray("free_win_percent");
                        for (int i = 0; i < array.length(); i++) {
                            win_percent = array.getInt(i);
                            if (win_percent == 0) {
                                WinPercentHandler.setFreeMatchWinPercent(getContext(), false);
                            } else if (win_percent == 1) {
                                WinPercentHandler.setFreeMatchWinPercent(getContext(), true);
                            }
                        }
                    }
                    if (json.has("cash_win_percent")) {
                        JSONArray array = json.getJSONArray("cash_win_percent");
                        for (int i = 0; i < array.length(); i++) {
                            win_percent = array.getInt(i);
                            if (win_percent == 0) {
                                WinPercentHandler.setCashMatchWinPercent(getContext(), false);
                            } else if (win_percent == 1) {
                                WinPercentHandler.setCashMatchWinPercent(getContext(), true);
                            }
                        }
                    }
                    if (json.has("match_count")) {
                        // For a free match the stored cash count is the local match count minus
                        // the server count, for example 12 - 5 = 7; for a cash match the server
                        // count is stored directly.
                        cash_wug_count = json.getInt("match_count");

                        int actual_match_count = RankUnlockHandler.getMatchCount(getContext());
                        if (tournamentDetail.isFreeMatch()) {
                            WinPercentHandler.setCashMatchCount(getContext(), (actual_match_count - cash_wug_count));
                        } else {
                            WinPercentHandler.setCashMatchCount(getContext(), cash_wug_count);
                        }
                    }

                    // The whole user object is stored under elo_rating before its fields are read.
                    TinyDB.getInstance(getContext()).putString("elo_rating", jsonObject.toString());
                    energy_drink = jsonObject.getInt("energy_drinks");
                    int winning_balance = jsonObject.getInt("winning_balance");
                    int energy_bar = jsonObject.getInt("energy_bars");
                    lives = jsonObject.getInt("lives");
                    InAppPurchasesMetadataHandler.putPiggyBankBalance(getContext(), jsonObject.getInt("piggybank_balance"));
                    // Balances are stored and published before the decision below, so the header
                    // shows server values whatever the outcome.
                    updateInAppCurrencies(winning_balance, energy_bar, energy_drink, lives);

                    // With enough lives, a free match with more than 3 lives starts at once. A
                    // free match with fewer lives, like any cash match, goes through the fee
                    // checks without a pass, or the balance checks with one. Too few lives leads
                    // to setLifeOver.
                    if (lives >= tournamentDetail.getRequiredLife()) {
                        if (tournamentDetail.isFreeMatch() && lives > 3) {
                            startOneOnOneMatch(tournamentDetail, tag);
                        } else if (!FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
                            // Energy drinks alone cover the fee, so the entry dialog starts the
                            // match directly.
                            if (energy_drink >= tournamentDetail.getCashFee()) {
                                alertDialog = FriendsTournamentDialogs.one_on_oneEntry_dialog(getActivity(), tournamentDetail, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GameSound.getInstance().play("universal_button", false);
                                        if (alertDialog != null) {
                                            alertDialog.dismiss();
                                        }
                                        startOneOnOneMatch(tournamentDetail, tag);
                                    }
                                });
                            } else {

                                // Example: fee 25 with 10 drinks gives a deficit of 15. Winnings
                                // of 20 cover it and the entry dialog converts 15 first; winnings
                                // of 12 lead to the low-balance dialog with a combined 22.
                                final int deficit = tournamentDetail.getCashFee() - energy_drink;

                                if (winning_balance >= deficit) {
                                    alertDialog = FriendsTournamentDialogs.one_on_oneEntry_dialog(getActivity(), tournamentDetail, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            GameSound.getInstance().play("universal_button", false);
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            /*auto call purchase_API*/
                                            TinyDB.getInstance(getContext()).putBoolean("checkbox_check", true);

                                            // The tag still carries the category suffix, so a tag
                                            // containing "random" converts for a random match and
                                            // any other for friends; the match itself starts from
                                            // the conversion reply.
                                            if (tag.contains("random")) {
                                                requestConsumptionUsingSUWinnings(deficit, "random");
                                            } else {
                                                requestConsumptionUsingSUWinnings(deficit, "friends");
                                            }

                                            HashMap<String, Object> logparams = new HashMap<>();

                                            logparams.put("value", "_" + deficit);
                                            logparams.put("mode", "winnings");
                                            logparams.put("currency_type", "energy_drinks");
                                            logparams.put("called_from", "match_card");
                                            FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "currency_purchase", logparams);

                                        }
                                    });
                                } else {
                                    FriendsTournamentDialogs.show_LowPotion(getActivity(), tournamentDetail.getCashFee(), deficit, tournamentDetail.getRequiredLife(), "TournamentCard", energy_drink + winning_balance);
                                }
                            }
                        } else {
                            // Pass data in the reply is stored locally only when unl_status is
                            // true, and is then shown on screen.
                            if (jsonObject.getBoolean("unl_status")) {
                                FreedomPassGamePlayHandler.setFreedomPassBalance(getContext(), jsonObject.getInt("card_balance"));
                                FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getContext(), jsonObject.getInt("card_top_up_amount"));
                                setFreedomPassBalanceAndDays();
                            }

                            // card_expired is read from the top-level reply; if it is absent,
                            // getBoolean throws and the catch ends handling with no dialog.
                            boolean cardExpired = json.getBoolean("card_expired");
                            if (!FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(getContext()) && !cardExpired) {
                                // With a valid pass and enough balance, the entry dialog starts
                                // the match. With too little, the second match type asks the
                                // server for a recharge, and any other type redraws its card as
                                // the minimum-balance panel.
                                if (FreedomPassGamePlayHandler.getFreedomPassBalance(getContext()) >= tournamentDetail.getFreedomPassMinFactor()) {
                                    initFreedomMatch(tournamentDetail, tag);
                                } else {
                                    if (selectedTournamentType.equals(matchList.get(1))) {
                                        requestFreedomPassRecharge();
                                    } else {
                                        handleMatchSelection(selectedTournamentType, false);
                                    }
                                }
                            } else {
                                freedomPassExpired();
                            }
                        }
                    } else {
                        setLifeOver();
                    }
                    ((HomeActivity) getActivity()).drawerMenuHelper.updateBalance();
                } else if (status == 45) {
                    //application update
                    JSONObject jsonUpdate = json.getJSONObject("update");
                    // The update details are stored before the drawer indicators read them.
                    UserUtil.setAppUpdate(getContext(), jsonUpdate.toString());
                    ((HomeActivity) getActivity()).drawerMenuHelper.updateAppUpdateIndicator();
                    ((HomeActivity) getActivity()).drawerMenuHelper.toggleDrawerNotification(0);
                    // Kept in dialog so its button can dismiss it after starting the update check.
                    dialog = FriendsTournamentDialogs.showUpdateDialog(getActivity(), true, jsonUpdate, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameSound.getInstance().play("universal_button", false);
                            ((HomeActivity) getActivity()).drawerMenuHelper.checkForUpdates(true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else if (status == 181) {
                    // Same handling for status 181 as in the winnings-entry reply below.
                    CommonUtil.updateMetadataOnHomeScreen(getContext());
                }
            } else if (tag.contains(LISTENER_ENTRY_USING_SU_TAG)) {

                // Saves the id before parsing, whatever the status, so requestReverseConversion
                // can later undo this conversion; clearing the field makes the next conversion
                // build a fresh id.
                TinyDB.getInstance(getContext()).putString("auto_conversion_transaction_id", transationID);
                transationID = null;

                JSONObject json = new JSONObject(content);
                int status = json.getInt("status");
                if (status == 200) {
                    TournamentMetadata tournamentDetail = TournamentHandler.getTournamentDetail(getContext(), selectedTournamentType);

                    int energy_drinks = json.getInt("energy_drinks");

                    VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), energy_drinks, "energy_drinks");
                    VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), json.getInt("winnings"), "cash");
                    // Cash and drinks come from the values just stored, energy bars from stored
                    // currency, and lives from the stored balance, so the header matches local
                    // storage.
                    updateInAppCurrencies(VirtualCurrencyHandler.getRespectiveCurrency(getContext(), "cash"), VirtualCurrencyHandler.getRespectiveCurrency(getContext(), "energy_bars"), TournamentHandler.getEnergyDrink(getContext()), VirtualCurrencyHandler.getLivesBalance(getContext()));
                    // Only a 200 reply starts the match, using the category carried in the tag.
                    startOneOnOneMatch(tournamentDetail, tag);
                } else if (status == 181) {
                    CommonUtil.updateMetadataOnHomeScreen(getContext());
                } else {
                    renderErrorLayout();
                }
            } else if (tag.equals(LISTENER_CASH_REFUND)) {
                // The refund reply closes the checking dialog first, whatever its status.
                if (coinRefundDialog != null && coinRefundDialog.isShowing()) {
                    coinRefundDialog.dismiss();
                }
                JSONObject json = new JSONObject(content);
                int status = json.getInt("status"),
                        deducted_ids,
                        total_refunded_coins, total_refunded_card_bal,
                        energy_drinks, lives_balance;
                String msg = json.getString("info");

                // Processed ids are removed from the local match table and failed ids are marked
                // with status 4, so the next resume's ghost-match query decides what is sent
                // again.
                if (status == 200 && msg.equals("success")) {
                    JSONArray array = json.getJSONArray("processed_ids");
                    String deducted_id;
                    for (int i = 0; i < array.length(); i++) {
                        deducted_id = array.getString(i);
                        GameDBHelper.getInstance(getContext()).removeMatchEntry(deducted_id);
                    }
                    JSONArray array2 = json.getJSONArray("failed_ids");
                    String failed_id;
                    for (int i = 0; i < array2.length(); i++) {
                        failed_id = array2.getString(i);
                        GameDBHelper.getInstance(getContext()).updateMatchStatus(failed_id, 4);
                    }
                    total_refunded_coins = json.getInt("total_refunded_coins");
                    total_refunded_card_bal = json.getInt("total_refunded_card_bal");
                    // The amount shown is the larger of the two refunds, for example 0 coins and
                    // 50 card balance shows 50, and the last argument tells the dialog the card
                    // refund was larger.
                    deducted_ids = (total_refunded_coins > total_refunded_card_bal) ? total_refunded_coins : total_refunded_card_bal;

                    JSONObject jsonObject = json.getJSONObject("updated_currency");

                    energy_drinks = jsonObject.getInt("energy_drinks");
                    // card_balance is read only when some card balance was refunded.
                    if (total_refunded_card_bal > 0) {
                        int card_balance = jsonObject.getInt("card_balance");
                        FreedomPassGamePlayHandler.setFreedomPassBalance(getContext(), card_balance);
                    }
                    lives_balance = jsonObject.getInt("lives");

                    updateInAppCurrencies(jsonObject.getInt("winning_balance"), jsonObject.getInt("energy_bars"), energy_drinks, lives_balance);

                    GameLifeUtil.refund_Coin_Dialog(getActivity(), deducted_ids, false, total_refunded_card_bal > total_refunded_coins);
                    HashMap<String, Object> logParams = new HashMap<>();
                    logParams.put("match_type ", FirebaseUtil.Event.RANDOM_GHOST_MATCH);
                    logParams.put("called_from", "home_page");
                    logParams.put("status", "refunded");
                    logParams.put("coins", total_refunded_coins);
                    FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "coins_refund_process", logParams);
                    // After a successful refund, any pending reverse conversion is requested next;
                    // with no ghost matches, onResume requests it directly instead.
                    requestReverseConversion();
                } else if (status == 150) {
                    if (coinRefundDialog != null && coinRefundDialog.isShowing()) {
                        coinRefundDialog.dismiss();
                    }
                    JSONArray array2 = json.getJSONArray("failed_ids");
                    String failed_id;
                    for (int i = 0; i < array2.length(); i++) {
                        failed_id = array2.getString(i);
                        GameDBHelper.getInstance(getContext()).updateMatchStatus(failed_id, 4);
                    }
                    coinRefundDialog = GameLifeUtil.refund_Coin_Dialog(getActivity(), 0, false, false);
                    HashMap<String, Object> logParams = new HashMap<>();
                    logParams.put("match_type ", FirebaseUtil.Event.RANDOM_GHOST_MATCH);
                    logParams.put("called_from", "home_page");
                    logParams.put("status", "not_refunded");
                    FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "coins_refund_process", logParams);
                }
            } else if (tag.equals(TAG_REVERSE_CONVERSION)) {
                // Status 200 applies the updated currency and clears the stored id, with energy
                // bars passed as 0; 150 only clears the id; any other status keeps it, so a later
                // request sends it again.
                JSONObject json = new JSONObject(content);
                int status = json.getInt("status");
                if (status == 200) {

                    JSONObject jsonObject = json.getJSONObject("updated_currency");
                    int energy_drinks = jsonObject.getInt("energy_drinks");
                    int lives_balance = jsonObject.getInt("lives");
                    updateInAppCurrencies(jsonObject.getInt("winning_balance"), 0, energy_drinks, lives_balance);
                    TinyDB.getInstance(getContext()).remove("auto_conversion_transaction_id");
                } else if (status == 150) {
                    TinyDB.getInstance(getContext()).remove("auto_conversion_transaction_id");
                }
            } else if (tag.equals(REQUEST_CARD_RECHARGE_TAG)) {
                // Handles the pass recharge reply: 200 applies the new pass data and opens the
                // recharge dialog, 500 opens the pass-extension screen, and anything else shows a
                // toast.
                JSONObject json = new JSONObject(content);
                int statusCode = json.getInt("status");
                if (statusCode == 200) {
                    JSONObject jsonObject = json.getJSONObject("user");

                    boolean freepass_status = jsonObject.getBoolean("unl_status");
                    // Balance and top-ups are read before being overwritten, so the recharge
                    // dialog gets the before values along with the recharge amount.
                    int pre_freedompass_balance = FreedomPassGamePlayHandler.getFreedomPassBalance(getContext());
                    int pre_freedompass_topups = FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(getContext());
                    // A 200 reply with unl_status false changes nothing and shows nothing.
                    if (freepass_status) {
                        FreedomPassGamePlayHandler.setFreedomPassBalance(getContext(), jsonObject.getInt("card_balance"));
                        FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(getContext(), jsonObject.getInt("card_top_up_amount"));

                        int recharge = json.getInt("recharge_amount");

                        // When the recharge dialog finishes, the entry dialog for the
                        // still-selected type opens with the "random" tag; pass holders have no
                        // friends button.
                        FreedomPassDialogUtil.showRechargingDialog(getActivity(), recharge, pre_freedompass_balance, pre_freedompass_topups, new ActionCompleteListener() {
                            @Override
                            public void onActionComplete() {
                                TournamentMetadata tournamentMetadata = TournamentHandler.getTournamentDetail(getActivity(), selectedTournamentType);
                                initFreedomMatch(tournamentMetadata, "random");
                            }
                        });
                        setFreedomPassBalanceAndDays();

                        HashMap<String, Object> logParams = new HashMap<>();
                        logParams.put("post_recharge_cumulative", jsonObject.getInt("card_top_up_amount"));
                        logParams.put("called_from", "stakes_page");
                        FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "card_recharge", logParams);
                    }
                } else if (statusCode == 500) {
                    freedomPassExpired();
                } else {
                    Toast.makeText(getContext(), "Oops! Something went wrong, try again", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the entry dialog and starts the match from its button; alertDialog is overwritten, so
     * only the latest entry dialog is dismissed there.
     */
    private void initFreedomMatch(final TournamentMetadata tournamentMetadata, final String tag) {
        alertDialog = FriendsTournamentDialogs.one_on_oneEntry_dialog(getActivity(), tournamentMetadata, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSound.getInstance().play("universal_button", false);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                startOneOnOneMatch(tournamentMetadata, tag);
            }
        });
    }

    /**
     * Reads the lives just stored from the server reply. A positive balance means some lives but
     * fewer than the match needs; zero shows the life-over dialog with the invite units.
     */
    private void setLifeOver() {
        int life_balance = VirtualCurrencyHandler.getLivesBalance(getContext());
        if (life_balance > 0) {
            GameLifeUtil.insufficientLifeError(getActivity());
        } else {
            int unit = InviteFriendsMetadataHandler.getUnits(getContext());
            GameLifeUtil.showLifeOverDialog(getActivity(), unit);
        }
    }

    /**
     * Sets checkbox_check, logs the match start with fee, category and ghost flag, records the
     * entry as random or friends from the tag, then opens GearUpActivity.
     */
    private void startOneOnOneMatch(TournamentMetadata tournamentDetail, String tag) {
        TinyDB.getInstance(getContext()).putBoolean("checkbox_check", true);
        HashMap<String, Object> logParams = new HashMap<>();
        logParams.put("match_type ", tournamentDetail.getType());
        logParams.put("tournament_category", TournamentHandler.getSelectedCategory(getContext()));
        logParams.put("called_from", "home_page");
        logParams.put("entry_fee", "_" + tournamentDetail.getCashFee());
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(getContext())) {
            logParams.put("card_type", FreedomPassGamePlayHandler.getCurrentFreedomPassId(getContext()));
        }
        logParams.put("forced_ghost_match", "_" + WinPercentHandler.getGhostEnforced(getContext()));
        FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "intiate_match", logParams);
        // Any tag not containing "random" is recorded as a friends entry.
        if (tag.contains("random")) {
            TournamentHandler.eventEnterTournament(getContext(), "random", tournamentDetail.getType(), tournamentDetail.getGameType(), null);
        } else {
            TournamentHandler.eventEnterTournament(getContext(), "friends", tournamentDetail.getType(), tournamentDetail.getGameType(), null);
        }
        GameSound.getInstance().setShouldPause(false);
        GearUpActivity.startActivity(getActivity());
    }

    /**
     * Stores all four values, then publishes a CurrencyModel built from drinks, cash and lives to
     * the shared view model, which in turn calls setCoinsAndLives through the observer; energy
     * bars are stored but not part of the model.
     */
    private void updateInAppCurrencies(int cash, int energyBar, int energyDrinks, int lives) {
        VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), energyBar, "energy_bars");
        VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), energyDrinks, "energy_drinks");
        VirtualCurrencyHandler.updateRespectiveCurrency(getContext(), cash, "cash");
        VirtualCurrencyHandler.setLivesBalance(getContext(), lives);

        CurrencyModel currencyModel = new CurrencyModel(energyDrinks, cash, lives);
        currencyViewModel.setCurrencyModel(currencyModel);
    }

    /**
     * Generic failure toast, used for non-200 replies and failed winnings-entry replies.
     */
    private void renderErrorLayout() {
        Toast.makeText(getActivity(), "OOPS! something went wrong", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the spinner and asks the server for current balances; the reply comes back through
     * LISTENER_UPDATE_CURRENCY_TAG with the category appended.
     */
    private void requestUserCurrency(String category, TournamentMetadata tournamentDetail) {
        showInDeterminateProgress("Please wait...");

        HashMap<String, String> parameters;
        // Friends requests send the default form parameters to USER_CURRENCY, while random
        // requests send a JSON body with match history to INITIATE_MATCH_REQUEST.
        if (category.equals("friends")) {
            parameters = CommonUtil.getDefaultParameters(getActivity());
            parameters.put("metadata_version", String.valueOf(TinyDB.getInstance(getContext()).getInt("tournament_metadata_version_key", 0)));
            ScoresContentHandler.getInstance().requestCall("USER_CURRENCY", parameters, LISTENER_KEY, LISTENER_UPDATE_CURRENCY_TAG + "_" + category);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", TinyDB.getInstance(getContext()).getString("userjid"));
                jsonObject.put("password", TinyDB.getInstance(getContext()).getString("password"));
                jsonObject.put("apk_version", CommonUtil.getBuildConfig());
                jsonObject.put("udid", CommonUtil.getDeviceId(getContext()));
                jsonObject.put("metadata_version", String.valueOf(TinyDB.getInstance(getContext()).getInt("tournament_metadata_version_key", 0)));

                // Free matches send only free-match stats; cash matches add stakes played,
                // winnings and match-type history.
                if (tournamentDetail.isFreeMatch()) {
                    jsonObject.put("win_percent", WinPercentHandler.getFreeMatchWinPercent(getContext()));
                    jsonObject.put("match_count", WinPercentHandler.getFreeMatchCount(getContext()));
                    jsonObject.put("match_type", "free");
                } else {
                    jsonObject.put("win_percent", WinPercentHandler.getCashMatchWinPercent(getContext()));
                    jsonObject.put("match_count", WinPercentHandler.getCashMatchCount(getContext()));
                    jsonObject.put("match_type", "cash");
                    jsonObject.put("stakes_played", WinPercentHandler.getStakesPlayed(getContext()));
                    jsonObject.put("match_winnings", WinPercentHandler.getMatchWinnings(getContext()));
                    jsonObject.put("match_type_history", WinPercentHandler.getMatchTypeHistory(getContext()));
                }
            } catch (Exception e) {
                // A failing put is caught here and the body is sent with whatever fields were
                // filled before it.
                e.printStackTrace();
            }
            ScoresContentHandler.getInstance().requestCall("INITIATE_MATCH_REQUEST", null, LISTENER_KEY, LISTENER_UPDATE_CURRENCY_TAG + "_" + category, jsonObject.toString());
        }
    }

    /**
     * Asks the server to turn amount of winnings into the same number of energy drinks, for
     * example a deficit of 15 gives units 15 and purchase amount 15, under the pending transaction
     * id.
     */
    private void requestConsumptionUsingSUWinnings(int amount, String category) {
        showInDeterminateProgress("Please wait...");
        EnergyPackModel energyPackModel = new EnergyPackModel(amount, amount, "energy_drinks", null, "custom_pack");
        HashMap<String, String> parameters = new HashMap<>();
        // A pending id is reused, so a repeated request before the reply carries the same
        // transaction id.
        if (transationID == null) {
            transationID = new String(WINNING_PURCHASE_IDENTIFIER);
            transationID = transationID.concat(TinyDB.getInstance(getContext()).getString("userjid") + System.currentTimeMillis());
        }
        parameters.put("username", TinyDB.getInstance(getContext()).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(getContext()).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(getContext()));
        // The pack is built with "energy_drinks", so the request names energy drinks unless the
        // model reports "energy_bars".
        parameters.put("currency", energyPackModel.getCurrencyType().equals("energy_bars") ? "energy_bars" : "energy_drinks");
        parameters.put("units", String.valueOf(energyPackModel.getValue()));
        parameters.put("purchase_amount", String.valueOf(energyPackModel.getAmount()));
        parameters.put("txn_id", transationID);
        parameters.put("metadata_version", String.valueOf(TinyDB.getInstance(getContext()).getInt("tournament_metadata_version_key", 0)));
        parameters.put("platform", "android");
        // keep the password out of the log
        HashMap<String, String> loggedParameters = new HashMap<>(parameters);
        loggedParameters.remove("password");
        CommonUtil.log("_logs", loggedParameters.toString());
        ScoresContentHandler.getInstance().requestCall("BUY_CURRENCY_USING_SU_WINNINGS", parameters, LISTENER_KEY, LISTENER_ENTRY_USING_SU_TAG + "_" + category);
    }

    /**
     * Sends a reverse conversion only when a transaction id is stored from a winnings conversion;
     * otherwise it opens no spinner and sends nothing.
     */
    private void requestReverseConversion() {

        if (TinyDB.getInstance(getContext()).contains("auto_conversion_transaction_id")) {
            String transactionId = TinyDB.getInstance(getContext()).getString("auto_conversion_transaction_id");
            showInDeterminateProgress("Please wait...");
            HashMap<String, String> parameters = CommonUtil.getDefaultParameters(getContext());
            parameters.put("txn_id", transactionId);
            CommonUtil.log("_logs", parameters.toString());
            ScoresContentHandler.getInstance().requestCall("reverse_conversion", parameters, LISTENER_KEY, TAG_REVERSE_CONVERSION);
        }
    }

    /**
     * Requests a recharge of the user's current pass type; the reply is handled under
     * REQUEST_CARD_RECHARGE_TAG.
     */
    private void requestFreedomPassRecharge() {
        showInDeterminateProgress("Please wait...");

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(getContext()).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(getContext()).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(getContext()));
        parameters.put("platform", "android");
        parameters.put("card_type", FreedomPassGamePlayHandler.getCurrentFreedomPassId(getContext()));
        ScoresContentHandler.getInstance().requestCall("call_name_card_recharge", parameters, LISTENER_KEY, REQUEST_CARD_RECHARGE_TAG);
    }

    /**
     * Ghost matches saved in the local database are sent for a refund check. The checking dialog
     * opens at once and the request goes out 3000 ms later, unless onPause cancels it first; with
     * none stored, a pending reverse conversion is requested instead.
     */
    private void checkAndRequestCashRefund() {
        final JSONArray refundMatches = GameDBHelper.getInstance(getContext()).getMatchEntryForGhostMatches();
        // The JSON array from the database is sent as is in requested_ids.
        if (refundMatches.length() > 0) {
            coinRefundDialog = GameLifeUtil.coin_Deduct_Checking_Dialog(getActivity());
            refundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    HashMap<String, Object> logParams = new HashMap<>();
                    logParams.put("match_type ", FirebaseUtil.Event.RANDOM_GHOST_MATCH);
                    logParams.put("called_from", "home_page");
                    logParams.put("status", "initiated");
                    FirebaseUtil.cleverTapPushEventswithProperties(getContext(), "coins_refund_process", logParams);

                    HashMap<String, String> parameters = CommonUtil.getDefaultParameters(getContext());
                    parameters.put("requested_ids", refundMatches.toString());
                    CommonUtil.log("_logs", parameters.toString());
                    ScoresContentHandler.getInstance().requestCall("CHECK_REFUND", parameters, LISTENER_KEY, LISTENER_CASH_REFUND);
                }
            }, 3000);

        } else {
            requestReverseConversion();
        }
    }

    /**
     * Opens the pass-extension screen when the pass has expired or the recharge request returns
     * 500.
     */
    private void freedomPassExpired() {
        FreedomPassExtendActivity.startActivity(getActivity());
    }


    /**
     * Tints a spare ProgressBar's indeterminate drawable with the theme color and hands it to the
     * dialog. progressDialog is overwritten on each call, so dismissInDeterminateProgress closes
     * only the latest one.
     */
    private void showInDeterminateProgress(String text) {

        ProgressBar progressBar_2 = new ProgressBar(getActivity());
        progressBar_2.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
        progressDialog = ProgressDialog.show(getActivity(), "", text, true);
        progressDialog.setIndeterminateDrawable(progressBar_2.getIndeterminateDrawable());
    }

    /**
     * Safe to call when no spinner exists or it is already closed.
     */
    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
