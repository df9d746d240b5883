/*
 * Keeps four counters, for virtual currency, leaderboard, profile and tournament chat, in a lazily
 * created singleton. Each update method adds one to its counter. Each getter returns how many
 * updates that kind has had since the instance was created.
 */
package co.garrivio.game.model;

import java.util.HashMap;

public class DataVersionHandler {

    private static DataVersionHandler DATA_VERSION_HANDLER;
    private static final String VIRTUAL_CURRENCY_VERSION_KEY = "currency_key";
    private static final String LEADERBOARD_VERSION_KEY = "leaderboard_key";
    private static final String PROFILE_VERSION_KEY = "profile_key";
    private static final String TOURNAMENT_CHAT_VERSION_KEY = "tournament_chat_key";
    /**
     * Mirrors the four int fields: updates increment the field and copy it in, and getters read
     * only this map.
     */
    private HashMap<String, Integer> dataVersionMap = new HashMap<>();
    private int virtualCurrencyVersion = 0, leaderboardVersion = 0, profileVersion = 0, tournamentChatVersion = 0;

    private DataVersionHandler() {

        // Seeding every key with 0 keeps the getters from unboxing a null before the first update.
        dataVersionMap.put(VIRTUAL_CURRENCY_VERSION_KEY, virtualCurrencyVersion);
        dataVersionMap.put(LEADERBOARD_VERSION_KEY, leaderboardVersion);
        dataVersionMap.put(PROFILE_VERSION_KEY, profileVersion);
        dataVersionMap.put(TOURNAMENT_CHAT_VERSION_KEY, tournamentChatVersion);
    }

    public static DataVersionHandler getInstance() {

        if (DATA_VERSION_HANDLER == null) {
            DATA_VERSION_HANDLER = new DataVersionHandler();
        }

        return DATA_VERSION_HANDLER;
    }

    public void updateVirtualCurrencyVersion() {

        virtualCurrencyVersion++;
        dataVersionMap.put(VIRTUAL_CURRENCY_VERSION_KEY, virtualCurrencyVersion);
    }

    public void updateLeaderBoardVersion() {

        leaderboardVersion++;
        dataVersionMap.put(LEADERBOARD_VERSION_KEY, leaderboardVersion);
    }

    public void updateProfileVersion() {

        profileVersion++;
        dataVersionMap.put(PROFILE_VERSION_KEY, profileVersion);
    }

    public void updateTournamentChatVersion() {

        tournamentChatVersion++;
        dataVersionMap.put(TOURNAMENT_CHAT_VERSION_KEY, tournamentChatVersion);
    }

    public int getVirtualCurrencyVersion() {

        // Unboxes the stored Integer; for example, after two updateVirtualCurrencyVersion calls
        // this returns 2.
        return dataVersionMap.get(VIRTUAL_CURRENCY_VERSION_KEY);
    }

    public int getLeaderboardVersion() {

        return dataVersionMap.get(LEADERBOARD_VERSION_KEY);
    }

    public int getProfileVersion() {

        return dataVersionMap.get(PROFILE_VERSION_KEY);
    }

    public int getTournamentChatVersion() {

        return dataVersionMap.get(TOURNAMENT_CHAT_VERSION_KEY);
    }
}
