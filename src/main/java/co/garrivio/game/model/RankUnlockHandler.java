/*
 * Persists a match count, an unlock limit and an unlock flag in TinyDB. The limit defaults to 5
 * when none is stored. Only updateMatchCount sets the flag, and nothing here clears it.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

public class RankUnlockHandler {
    private static final int DEFAULT_RANK_UNLOCKING_LIMIT = 5;

    public static final String TOTAL_MATCHES_PLAYED = "total_matches_played";
    public static final String HAS_RANK_UNLOCKED = "has_rank_unlocked";
    public static final String RANK_UNLOCK_LIMIT = "rank_unlock_limit";

    public static boolean isRankUnlocked(Context context) {
        return TinyDB.getInstance(context).getBoolean(HAS_RANK_UNLOCKED, false);
    }

    public static void unlockRank(Context context) {
        TinyDB.getInstance(context).putBoolean(HAS_RANK_UNLOCKED, true);
    }

    public static int getRankUnlockLimit(Context context) {
        return TinyDB.getInstance(context).getInt(RANK_UNLOCK_LIMIT, DEFAULT_RANK_UNLOCKING_LIMIT);
    }

    /**
     * Changing the limit does not re-check the flag; the next updateMatchCount applies it.
     */
    public static void setRankUnlockLimit(Context context, int rankLimit) {
        TinyDB.getInstance(context).putInt(RANK_UNLOCK_LIMIT, rankLimit);

    }

    /**
     * Stores the given count as it is, without incrementing it. Example: with the default limit 5,
     * a count of 4 leaves the rank locked and 5 unlocks it. A later lower count keeps it unlocked.
     */
    public static void updateMatchCount(Context context, int matchCount) {
        TinyDB.getInstance(context).putInt(TOTAL_MATCHES_PLAYED, matchCount);

        if (getMatchCount(context) >= getRankUnlockLimit(context))
            unlockRank(context);
    }

    public static int getMatchCount(Context context) {
        return TinyDB.getInstance(context).getInt(TOTAL_MATCHES_PLAYED, 0);
    }
}
