/*
 * Holds the shared keys, command names, status codes and timing values that the game code uses to
 * read and write challenge data, room and user variables, event fields and command parameters.
 * Every member is static final, so a sender and a reader of one field both name it through the
 * same constant. A constant's value, not its Java name, is what appears in the stored or sent
 * object, so changing a value changes the key that any other reader of that data sees.
 */
package co.garrivio.game.model;

public class GameConstant {
    /**
     * The int constants here are compile-time constants, so Java copies their values into each
     * class that uses them; every such class must be rebuilt after a value changes.
     */
    public static final int ANSWER_TIME = 15000;

    /*
    Game Challenge information keys..
     */
    public static final String GAME_CHALLENGE_KEY = "g_key";
    /**
     * Challenge keys mix prefixed names such as g_owner with bare ones such as status, match_id
     * and created_at; each string must match the challenge data exactly, including case.
     */
    public static final String GAME_METADATA = "g_metadata";
    public static final String GAME_REQUEST_ID = "g";
    public static final String USER_REQUEST_ID = "uid";
    public static final String QA_REQUEST_ID = "q";
    public static final String GAME_OWNER_NAME = "g_owner";
    public static final String GAME_OWNER_JID = "g_jid";
    public static final String GAME_QUIZ_TYPE = "g_quiz_type";
    public static final String GAME_ROOM_NAME = "g_room_name";
    public static final String GAME_CREATED_AT = "created_at";
    public static final String GAME_ENTRY_FEE = "entry_fee";
    public static final String GAME_EXPIRY_TIME = "g_exp_time";
    public static final String GAME_END_TIME = "g_end_time";
    public static final String GAME_MATCH_ID = "match_id";
    public static final String GAME_PLAYER_COUNT = "player_count";
    public static final String GAME_STATUS = "status";

    /*
    Room Variables Keys..
     */
    public static final String RV_QUESTIONS = "rq";
    public static final String RV_MATCH_KEY = "mk";
    public static final String RV_LEADERBOARD_DATA = "ld";
    /**
     * Room variable names are only one or two letters; "pc" is also the value of
     * PARAM_NAME_CONSUMPTION, so the two keys stay apart only because they are read from different
     * objects.
     */
    public static final String RV_PLAYER_COUNT = "pc";
    public static final String RV_LOBBY_LOCKED = "ll";
    public static final String RV_LOBBY_LOCK_TIME = "lt";

    /*
    User Variable Keys..
     */
    public static final String UV_USER_NAME = "un";
    public static final String UV_USER_IMAGE = "ui";
    /**
     * UV_ELO_RATING and UV_Q_RATING differ only in their first letter, "uer" against "qer", so a
     * typo here silently reads the other rating.
     */
    public static final String UV_ELO_RATING = "uer";
    public static final String UV_Q_RATING = "qer";
    public static final String UV_RANK_UNLOCKED = "uru";
    public static final String UV_BADGE_DATA = "ubd";

    /*
    Event Constant Key..
     */
    public static final String EVENT_PARAM = "params";
    public static final String EVENT_CMD_NAME = "cmd";
    public static final String EVENT_CHANGED_VARS = "changedVars";


    /*
    For Params in Client Main Events..
     */
    public static final String PARAM_ROOM_NAME = "rn";
    public static final String PARAM_MAX_PLAYERS = "mx";
    public static final String PARAM_ELO_RANGE = "er";
    public static final String PARAM_ELO_RATING = "el";
    public static final String PARAM_LEADER_BOARD_READY = "lr";


    /*
    ClientMain Command Names..
     */
    public static final String CMD_NAME_QA = "qa";
    /**
     * All CMD_NAME_* values are distinct, which any lookup by command name relies on; a new
     * command must not reuse an existing string such as "cc" or "st".
     */
    public static final String CMD_NAME_ROOM_FULL = "rf";
    public static final String CMD_NAME_ATTACK_CARD = "ac";
    public static final String CMD_NAME_ATTACK_SUCCESS = "cas";
    public static final String CMD_NAME_CALL_QUESTION = "cq";
    public static final String CMD_NAME_DISPLAY_CORRECT_OPTION = "co";
    public static final String CMD_NAME_DISPLAY_NEXT_QA = "nq";
    public static final String CMD_NAME_PLAYER_READY = "plready";
    public static final String CMD_NAME_START_SEARCH = "ssc";
    public static final String CMD_NAME_CALL_CONSUMPTION = "cc";
    public static final String CMD_NAME_DISPLAY_LEADERBOARD = "lb";
    public static final String CMD_NAME_FRIENDS_LEFT = "fl";
    public static final String CMD_NAME_BOT_ATTACK = "bot_attack";
    public static final String CMD_NAME_BOT_ATTACK_SUCCESS = "bas";
    public static final String CMD_NAME_YOU_WON = "wn";
    public static final String CMD_NAME_PING = "cp";
    public static final String CMD_NAME_REMATCH = "rm";
    public static final String CMD_NAME_START = "st";
    public static final String CMD_NAME_STOP = "sp";

    /*
    Command Param Keys..
     */
    public static final String PARAM_NAME_DELTA = "d";
    public static final String PARAM_NAME_PING = "p";
    public static final String PARAM_NAME_COUNT = "c";
    public static final String PARAM_NAME_USER = "u";
    public static final String PARAM_NAME_QUESTION_NUMBER = "qn";
    /**
     * PARAM_NAME_QA is "a" while PARAM_NAME_ANSWER is "ao"; these are separate keys and are not
     * prefixes of one another in any lookup by exact key.
     */
    public static final String PARAM_NAME_ANSWER = "ao";
    public static final String PARAM_NAME_ATTACKER = "at";
    public static final String PARAM_NAME_ATTACKEE = "ae";
    public static final String PARAM_NAME_QA = "a";
    public static final String PARAM_NAME_CORRECT = "correct";
    public static final String PARAM_NAME_IS_ATTACK_SUCCESS = "as";
    /**
     * Same string "pc" as RV_PLAYER_COUNT.
     */
    public static final String PARAM_NAME_CONSUMPTION = "pc";
    public static final String PARAM_NAME_ROOM_GROUP = "rg";
    public static final String PARAM_NAME_BOT = "bt";
    public static final String PARAM_NAME_FRIENDS_MATCH = "fm";

    /**
     * Inlined into using classes like ANSWER_TIME; the same applies to POWER_DELIVERY below.
     */
    public static final int DISPLAY_OPTION_INTERVAL = 2000;

    /*
    Power Ball Time Delay..
     */
    public static final int POWER_DELIVERY = 500;

    /*
    Rematch....
     */
    public static final String REMATCH = "re";

    /*
    Defines Power Names..
     */
    public static final String POWER_BOUNCER = "blink_all";
    /**
     * Power constant names differ from their values, for example POWER_BOUNCER is "blink_all" and
     * POWER_FIFTY_FIFTY is "50-50"; the value is what gets compared or sent, and PowerBall uses
     * POWER_BOUNCER as its default power.
     */
    public static final String POWER_YORKER = "one_by_one";
    public static final String POWER_DIPPER = "blink_1_by_1";
    public static final String POWER_REVERSE = "upside_down";
    public static final String POWER_SLIDER = "slider";
    public static final String POWER_TRIPPY = "two_at_a_time";
    public static final String POWER_FIFTY_FIFTY = "50-50";

    public static final String GLOW_FRIENDS = "glow_friends";

    /**
     * Distinct int codes 0 to 4 for match states; renumbering one changes the meaning of any value
     * already saved under the old number.
     */
    public static class MatchStatus {
        public static final int CONSUMPTION_CALLED = 0;
        public static final int MATCH_STARTED = 1;
        public static final int USER_ABANDONED = 2;
        public static final int INTERNET_ABANDONED = 3;
        public static final int REFUND_NOT_ELIGIBLE = 4;
    }

    /**
     * These three keys sit outside the groups above but follow the same exact-string rule.
     */
    public static final String AUTO_CONVERSION_TRANSACTION_ID = "auto_conversion_transaction_id";
    public static final String BARS_TO_CASH_CONVERTED = "bars_to_cash_converted";
    public static final String RANDOM_MATCH = "random_match";

}
