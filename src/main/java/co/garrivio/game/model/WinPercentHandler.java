/*
 * Keeps a player's recent match history in TinyDB under fixed keys, and turns it into win rates
 * and JSON arrays. Win/loss results, entry fees, winnings and match types are each a rolling list
 * that keeps the newest five entries and drops the oldest. Entry fees and winnings stay aligned by
 * call order: setCashMatchEntryFee appends a 0 winnings slot for the new match, and
 * setCashMatchWinnings later overwrites that last slot with the real amount. A one-time reset,
 * guarded by its own stored flag, empties the fee, winnings and type lists. The cash match count
 * and the ghost flag are stored as single values.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

import java.util.ArrayList;

import org.json.JSONArray;

public class WinPercentHandler {
    private static final String CASH_WIN_PERCENT = "cash_win_percent";
    private static final String FREE_WIN_PERCENT = "free_win_percent";
    private static final String CASH_MATCH_COUNT = "cash_match_count";
    private static final String CASH_MATCH_WINNINGS = "cash_match_winnings";
    private static final String CASH_MATCH_ENTRY_FEE = "cash_match_entry_fee";
    private static final String CASH_MATCH_TYPE = "cash_match_type";
    private static final String GHOST_ENFORCED = "ghost_enforced";
    private static final String RESET_CASH_MATCH_HISTORY = "reset_cash_match_history";

    /**
     * Appends 1 for a win or 0 for a loss to the stored list. It starts from an empty list when
     * the key has never been written. After a sixth entry the oldest is removed, so at most the
     * last five results are kept.
     */
    public static void setCashMatchWinPercent(Context context, boolean win){
        ArrayList<Integer> cashWinPercentList = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_WIN_PERCENT)){
            cashWinPercentList = TinyDB.getInstance(context).getListInt(CASH_WIN_PERCENT);
        }
        int w = 0;
        if(win){
            w = 1;
        }
        cashWinPercentList.add(w);
        // With five stored results and a new one added, the size is 6 and index 0 is dropped. For
        // example, [1,0,1,1,0] plus a win becomes [0,1,1,0,1].
        if(cashWinPercentList.size() > 5){
            cashWinPercentList.remove(0);
        }
        TinyDB.getInstance(context).putListInt(CASH_WIN_PERCENT, cashWinPercentList);
    }

    /**
     * Returns null when no cash result was ever recorded, so callers can tell "no data" from a 0
     * rate. Otherwise the mean of the 0/1 entries is rounded to two decimals and then scaled to a
     * percentage. For example, [1,0,1,1,0] gives 3/5 = 0.6, which becomes 60. [1,0,0] gives 0.333,
     * which rounds to 0.33 and then becomes about 33.
     */
    public static Double getCashMatchWinPercent(Context context){
        if(TinyDB.getInstance(context).contains(CASH_WIN_PERCENT)){
            ArrayList<Integer> cashWinPercentList = TinyDB.getInstance(context).getListInt(CASH_WIN_PERCENT);
            int sum = 0;
            for(int i : cashWinPercentList){
                sum += i;
            }
            double percent = 0;
            // A zero sum skips the division. An all-loss list, or a stored empty list, therefore
            // yields 0 instead of dividing by a size of zero.
            if(sum > 0){
                percent = Math.round(sum/(double)cashWinPercentList.size() * 100.0)/100.0;
            }
            percent *= 100;
            return percent;
        }else{
            return null;
        }
    }

    /**
     * Uses the same rolling five-result window as the cash version, kept under its own key so free
     * and cash rates are independent.
     */
    public static void setFreeMatchWinPercent(Context context, boolean win){
        ArrayList<Integer> freeWinPercentList = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(FREE_WIN_PERCENT)){
            freeWinPercentList = TinyDB.getInstance(context).getListInt(FREE_WIN_PERCENT);
        }
        int w = 0;
        if(win){
            w = 1;
        }
        freeWinPercentList.add(w);
        if(freeWinPercentList.size() > 5){
            freeWinPercentList.remove(0);
        }
        TinyDB.getInstance(context).putListInt(FREE_WIN_PERCENT, freeWinPercentList);
    }

    /**
     * Computes the same rate as the cash version, over free-match results; returns null when none
     * were recorded.
     */
    public static Double getFreeMatchWinPercent(Context context){
        if(TinyDB.getInstance(context).contains(FREE_WIN_PERCENT)){
            ArrayList<Integer> freeWinPercentList = TinyDB.getInstance(context).getListInt(FREE_WIN_PERCENT);
            int sum = 0;
            for(int i : freeWinPercentList){
                sum += i;
            }
            double percent = 0;
            if(sum > 0){
                percent = Math.round(sum/(double)freeWinPercentList.size() * 100.0)/100.0;
            }
            percent *= 100;
            return percent;
        }else{
            return null;
        }
    }

    public static void setCashMatchCount(Context context, int count){
        TinyDB.getInstance(context).putInt(CASH_MATCH_COUNT, count);
    }

    public static int getCashMatchCount(Context context){
        return TinyDB.getInstance(context).getInt(CASH_MATCH_COUNT, 0);
    }

    /**
     * Derives free matches as the total from RankUnlockHandler minus the stored cash count; 12
     * total and 5 cash give 7. The cash count reads as 0 when it was never stored.
     */
    public static Integer getFreeMatchCount(Context context){
        int totalMatchCount = RankUnlockHandler.getMatchCount(context);
        Integer cashMatchCount = getCashMatchCount(context);
        if (cashMatchCount == null)
            return null;
        int freeMatchCount = totalMatchCount - cashMatchCount;
        return freeMatchCount;
    }

    public static void setGhostEnforced(Context context, boolean ghostEnforced){
        TinyDB.getInstance(context).putBoolean(GHOST_ENFORCED, ghostEnforced);
    }

    public static boolean getGhostEnforced(Context context){
        return TinyDB.getInstance(context).getBoolean(GHOST_ENFORCED, false);
    }

    /**
     * Records the fee of a newly started cash match in the rolling five-entry list. It then
     * appends a 0 winnings slot, so both lists gain one entry per match and their positions line
     * up.
     */
    public static void setCashMatchEntryFee(Context context, int fee){
        ArrayList<Integer> cashMatchEntryFeeList = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_MATCH_ENTRY_FEE)){
            cashMatchEntryFeeList = TinyDB.getInstance(context).getListInt(CASH_MATCH_ENTRY_FEE);
        }
        cashMatchEntryFeeList.add(fee);
        if(cashMatchEntryFeeList.size() > 5){
            cashMatchEntryFeeList.remove(0);
        }
        TinyDB.getInstance(context).putListInt(CASH_MATCH_ENTRY_FEE, cashMatchEntryFeeList);
        setCashMatchWinAmount(context, 0);
    }

    /**
     * Appends to the winnings list with the same five-entry cap. It is private, so new slots are
     * created only through setCashMatchEntryFee.
     */
    private static void setCashMatchWinAmount(Context context, int winningAmount){
        ArrayList<Integer> cashMatchWinnings = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_MATCH_WINNINGS)){
            cashMatchWinnings = TinyDB.getInstance(context).getListInt(CASH_MATCH_WINNINGS);
        }
        cashMatchWinnings.add(winningAmount);
        if(cashMatchWinnings.size() > 5){
            cashMatchWinnings.remove(0);
        }
        TinyDB.getInstance(context).putListInt(CASH_MATCH_WINNINGS, cashMatchWinnings);
    }

    /**
     * Overwrites the newest winnings slot, which holds the 0 placed by the latest
     * setCashMatchEntryFee, so it must run after that call for the same match. With an empty list
     * it appends instead. For example, [50,0] with amount 80 becomes [50,80].
     */
    public static void setCashMatchWinnings(Context context, int winningAmount){
        ArrayList<Integer> cashMatchWinnings = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_MATCH_WINNINGS)){
            cashMatchWinnings = TinyDB.getInstance(context).getListInt(CASH_MATCH_WINNINGS);
        }
        if(cashMatchWinnings.size() > 0){
            cashMatchWinnings.remove(cashMatchWinnings.size() - 1);
            cashMatchWinnings.add(winningAmount);
        }else{
            cashMatchWinnings.add(winningAmount);
        }
        TinyDB.getInstance(context).putListInt(CASH_MATCH_WINNINGS, cashMatchWinnings);
    }

    /**
     * Copies the stored fee list, oldest first, into a new JSONArray; the array is empty when
     * nothing was stored.
     */
    public static JSONArray getStakesPlayed(Context context) {
        JSONArray stakesPlayed = new JSONArray();
        ArrayList<Integer> cashMatchEntryFeeList = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_MATCH_ENTRY_FEE)){
            cashMatchEntryFeeList = TinyDB.getInstance(context).getListInt(CASH_MATCH_ENTRY_FEE);
        }
        for(int i:cashMatchEntryFeeList){
            stakesPlayed.put(i);
        }
        return stakesPlayed;
    }

    /**
     * Copies the winnings the same way; an entry is 0 for a match whose winnings were never set.
     */
    public static JSONArray getMatchWinnings(Context context) {
        JSONArray matchWinnings = new JSONArray();
        ArrayList<Integer> cashMatchWinningsList = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_MATCH_WINNINGS)){
            cashMatchWinningsList = TinyDB.getInstance(context).getListInt(CASH_MATCH_WINNINGS);
        }
        for(int i:cashMatchWinningsList){
            matchWinnings.put(i);
        }
        return matchWinnings;
    }

    /**
     * Match types follow the same rolling five-entry rule, but setCashMatchEntryFee does not
     * append to them. They line up with fees only if both are recorded for each match.
     */
    public static void setCashMatchType(Context context, String matchType){
        ArrayList<String> cashMatchTypeList = new ArrayList<>();
        if (TinyDB.getInstance(context).contains(CASH_MATCH_TYPE)) {
            cashMatchTypeList = TinyDB.getInstance(context).getListString(CASH_MATCH_TYPE);
        }
        cashMatchTypeList.add(matchType);
        if (cashMatchTypeList.size() > 5) {
            cashMatchTypeList.remove(0);
        }
        TinyDB.getInstance(context).putListString(CASH_MATCH_TYPE, cashMatchTypeList);
    }

    /**
     * Clears the history at most once while the stored flag stays true: the flag is written first,
     * and later calls find it set and do nothing. The three keys are written with empty lists
     * instead of being removed, so the next fee starts a fresh history.
     */
    public static void resetCashMatchStakesAndWinningsHistory(Context context){
        if (!TinyDB.getInstance(context).getBoolean(RESET_CASH_MATCH_HISTORY, false)) {
            TinyDB.getInstance(context).putBoolean(RESET_CASH_MATCH_HISTORY, true);
            ArrayList<Integer> cashMatchWinningsList = new ArrayList<>();
            TinyDB.getInstance(context).putListInt(CASH_MATCH_WINNINGS, cashMatchWinningsList);
            ArrayList<Integer> cashMatchEntryFeeList = new ArrayList<>();
            TinyDB.getInstance(context).putListInt(CASH_MATCH_ENTRY_FEE, cashMatchEntryFeeList);
            ArrayList<String> cashMatchTypeList = new ArrayList<>();
            TinyDB.getInstance(context).putListString(CASH_MATCH_TYPE, cashMatchTypeList);
        }
    }

    public static JSONArray getMatchTypeHistory(Context context) {
        JSONArray matchTypeHistory = new JSONArray();
        ArrayList<String> cashMatchTypeList = new ArrayList<>();
        if(TinyDB.getInstance(context).contains(CASH_MATCH_TYPE)){
            cashMatchTypeList = TinyDB.getInstance(context).getListString(CASH_MATCH_TYPE);
        }
        for(String matchType:cashMatchTypeList){
            matchTypeHistory.put(matchType);
        }
        return matchTypeHistory;
    }
}
