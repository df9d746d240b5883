/*
 * Keeps the device on one tracked Firebase Cloud Messaging topic at a time, chosen from the user's
 * game state, and records that choice in TinyDB. updateCashPlayingSubscription reads freedom-pass
 * status, coins plus energy drinks, a tournament cash fee and the stored "cash_paying" flag. It
 * then routes to one private helper, which drops the free topic and calls subscribeTopic to swap
 * the stored "current_subscription" for the new topic. subscribeToFreeTopic, setCashPayingUser,
 * fixMXBug and unsubscribeAll read and write the same TinyDB keys, so the order in which they run
 * decides which topic stays active.
 */
package co.garrivio.gcm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.util.CommonUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class FcmSubscriptionHandler {

    private static final String TAG = "subtag";

    /**
     * One-time cleanup: only when "mx_bug_fixed" is absent and "subscribe_to_free" exists does it
     * drop the "mxmxmx" topic and every known topic. Removing "subscribe_to_free" lets
     * subscribeToFreeTopic subscribe again. Both branches set "mx_bug_fixed", so later calls only
     * rewrite that flag.
     */
    public static final void fixMXBug(Context mContext) {
        boolean mxBugIsFixed = TinyDB.getInstance(mContext).contains("mx_bug_fixed");
        boolean userSubscribedToFree = TinyDB.getInstance(mContext).contains("subscribe_to_free");

        if (!mxBugIsFixed && userSubscribedToFree) {
            CommonUtil.log(TAG, "MX BUG FIXED");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("mxmxmx");
            unsubscribeAll(mContext);
            TinyDB.getInstance(mContext).putBoolean("mx_bug_fixed", true);
            TinyDB.getInstance(mContext).remove("subscribe_to_free");
        } else {
            TinyDB.getInstance(mContext).putBoolean("mx_bug_fixed", true);
        }
    }

    /**
     * Tests whether the key exists, not its value, so once unsubscribeFreeTopic has stored false
     * the key is present and this method does nothing.
     */
    public static final void subscribeToFreeTopic(Context mContext) {
        if (!TinyDB.getInstance(mContext).contains("subscribe_to_free")) {
            subscribeTopic(mContext, R.string.fcm_topic);
            TinyDB.getInstance(mContext).putBoolean("subscribe_to_free", true);
        }
    }

    /**
     * updateCashPlayingSubscription reads this flag to pick the cash-paying topics over the
     * cash-playing ones; no shown code clears it.
     */
    public static final void setCashPayingUser(Context mContext) {
        TinyDB.getInstance(mContext).putBoolean("cash_paying", true);
    }


    /**
     * Clearing "current_subscription" makes the next subscribeTopic call subscribe even to the
     * topic that was just dropped, because the stored name no longer matches. "subscribe_to_free"
     * is left as it is.
     */
    public static final void unsubscribeAll(Context mContext) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.fcm_topic));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.cash_playing_with_balance));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.cash_playing_less_balance));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.cash_paying_with_balance));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.freedom_pass_topic));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.cash_paying_less_balance));
        TinyDB.getInstance(mContext).remove("current_subscription");
        CommonUtil.log(TAG, "Unsubscribed from all topics");
    }

    /**
     * A freedom pass wins over balance. Otherwise, with 30 coins, 20 energy drinks and a fee of
     * 40, 50 >= 40 counts as having a balance, so a cash payer goes to cash_paying_with_balance.
     */
    public static final void updateCashPlayingSubscription(Context mContext) {
        if (FreedomPassGamePlayHandler.getUnlimitedCardStatus(mContext)) {
            subscribeToFreedomPassActive(mContext);
        } else {
            int currency = TournamentHandler.getCurrency(mContext) + TournamentHandler.getEnergyDrink(mContext);
            ArrayList<String> tournamentIDs = TournamentHandler.getMultiPlayerMatches(mContext);
            // Reads index 1, so the list needs at least two entries or ArrayList.get throws
            // IndexOutOfBoundsException.
            int tournamentFee = TournamentHandler.getTournamentDetail(mContext, tournamentIDs.get(1)).getCashFee();

            boolean isCashPayer = TinyDB.getInstance(mContext).getBoolean("cash_paying", false);
            // Equality counts as enough: currency 40 against fee 40 gives true.
            boolean userHasCashBalance = currency >= tournamentFee;

            if (isCashPayer) {
                subscribeToCashPayingTopic(mContext, userHasCashBalance);
            } else {
                boolean userPlayedFreeTournament = WinPercentHandler.getCashMatchCount(mContext) > 0;
                boolean userHasCurrency = currency > 0;

                // A non-payer with no cash matches and zero currency is left on whatever topic it
                // already has.
                if (userPlayedFreeTournament || userHasCurrency) {
                    subscribeToCashPlayingTopic(mContext, userHasCashBalance);
                }
            }
        }
    }

    /**
     * Drops the free topic first, then picks the playing topic by balance; subscribeTopic handles
     * the previously stored topic.
     */
    private static final void subscribeToCashPlayingTopic(Context mContext, boolean hasCashBalance) {
        unsubscribeFreeTopic(mContext);
        if (hasCashBalance) {
            subscribeTopic(mContext, R.string.cash_playing_with_balance);
        } else {
            subscribeTopic(mContext, R.string.cash_playing_less_balance);
        }
    }

    /**
     * Same flow as the cash-playing helper but with the paying topics.
     */
    private static final void subscribeToCashPayingTopic(Context mContext, boolean hasCashBalance) {
        unsubscribeFreeTopic(mContext);
        if (hasCashBalance) {
            subscribeTopic(mContext, R.string.cash_paying_with_balance);
        } else {
            subscribeTopic(mContext, R.string.cash_paying_less_balance);
        }
    }

    private static final void subscribeToFreedomPassActive(Context mContext) {
        unsubscribeFreeTopic(mContext);
        subscribeTopic(mContext, R.string.freedom_pass_topic);
    }

    /**
     * The default of true treats a missing key as subscribed, so the unsubscribe is still sent.
     * Storing false keeps the key present, which blocks subscribeToFreeTopic from then on.
     */
    private static final void unsubscribeFreeTopic(Context mContext) {
        boolean subscribedToFreeTopic = TinyDB.getInstance(mContext).getBoolean("subscribe_to_free", true);
        if (subscribedToFreeTopic) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(mContext.getResources().getString(R.string.fcm_topic));
            TinyDB.getInstance(mContext).putBoolean("subscribe_to_free", false);
        }
    }

    /**
     * Does nothing when the stored topic already equals the requested one, so repeated updates
     * don't resubscribe. Otherwise it unsubscribes from the old topic if one is stored, then
     * subscribes to the new one.
     */
    private static final void subscribeTopic(Context mContext, @StringRes final int topic) {
        final String newTopic = mContext.getResources().getString(topic);
        String currentSubscription = getCurrentSubscription(mContext);

        if (!currentSubscription.equals(newTopic)) {
            if (!TextUtils.isEmpty(currentSubscription)) {
                final String oldTopic = currentSubscription;
                FirebaseMessaging.getInstance().unsubscribeFromTopic(currentSubscription).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        CommonUtil.log(TAG, "UNSUBSCRIBED FROM " + oldTopic);
                    }
                });
            }

            FirebaseMessaging.getInstance().subscribeToTopic(newTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        CommonUtil.log(TAG, "SUBSCRIBED TO " + newTopic);
                    }
                }
            });

            // Written at once, before either task finishes, so a later call for the same topic is
            // skipped whatever the task outcome was.
            TinyDB.getInstance(mContext).putString("current_subscription", newTopic);
        }
    }

    private static final String getCurrentSubscription(Context mContext) {
        return TinyDB.getInstance(mContext).getString("current_subscription");
    }
}
