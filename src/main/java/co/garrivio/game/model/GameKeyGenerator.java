/*
 * Keeps two counters that each cycle through 1, 2 and 3, and builds room and match keys by
 * appending the current count to a quiz-type string. Both counters start at 0, so generateRoomKey
 * or generateMatchKey must run before the matching getter to get a key in that range. getInstance
 * lazily creates one shared instance, so every caller advances the same counters.
 */
package co.garrivio.game.model;

public class GameKeyGenerator {
    /*
    Generator For RoomName...Takes A Value Between 1-3;
     */
    private int roomNameCounter = 0;

    /*
    Generator For MatchKey..Takes A Value Between 1-3;
     */
    private int matchKeyCounter = 0;

    private static GameKeyGenerator GAME_KEY_GENERATOR;

    private GameKeyGenerator() {
    }

    public static GameKeyGenerator getInstance() {
        if (GAME_KEY_GENERATOR == null) {
            GAME_KEY_GENERATOR = new GameKeyGenerator();
        }
        return GAME_KEY_GENERATOR;
    }

    public void generateRoomKey() {
        roomNameCounter++;
        // Wraps after 3: a counter at 3 becomes 4 and is reset to 1, so getRoomKey("gk") yields
        // gk1, gk2, gk3, gk1 and so on.
        if (roomNameCounter == 4) roomNameCounter = 1;
    }

    public String getRoomKey(String qTypeStr) {
        return qTypeStr + this.roomNameCounter;
    }

    public String getRoomKeyForFriends(String qTypeStr) {
        // Uses whole seconds since the epoch instead of the counter, so two calls within the same
        // second give the same key.
        return qTypeStr + "_" + System.currentTimeMillis() / 1000;
    }

    public void generateMatchKey() {
        this.matchKeyCounter++;
        if (this.matchKeyCounter == 4) this.matchKeyCounter = 1;
    }

    public String getMatchKey(String qTypeStr) {
        return qTypeStr + ":" + this.matchKeyCounter;
    }

    public void resetMatchKey() {
        // After a reset, getMatchKey("gk") returns "gk:0" until generateMatchKey runs again.
        this.matchKeyCounter = 0;
    }
}
