/*
 * Defines the names of the app's local database tables and their columns as string constants, with
 * one static nested class per table. Every nested class implements BaseColumns, so each one also
 * carries the inherited _ID ("_id") and _COUNT ("_count") names beside its own constants. No code
 * here runs or holds state. The strings matter only where other code uses them to build queries,
 * so changing a value changes the identifier those queries name.
 */
package co.garrivio.Database;

import android.provider.BaseColumns;

/**
 * The nested classes are static, so a name is reached as
 * SportsUnityContract.MessagesEntry.TABLE_NAME without any instance of this class or the inner
 * one.
 */
public final class SportsUnityContract {

    /* Inner class that defines the table contents */
    public static abstract class ContactChatEntry implements BaseColumns {
        /**
         * The inner class is abstract and holds only constants. TABLE_NAME is the SQL table name,
         * and every COLUMN_ constant below it is a column name in that same table.
         */
        public static final String TABLE_NAME = "contactChatTable";
        /**
         * This string differs from the inherited BaseColumns._ID ("_id"), so the class offers two
         * id constants. They are not interchangeable: a query must use the one that matches the
         * table's real column.
         */
        public static final String COLUMN_ID = "incremental_id";
        /**
         * This is the same string as TournamentUserEntry.COLUMN_USER_ID. A query that joins those
         * two tables has to qualify "user_id" with the table name to tell the columns apart.
         */
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_NAME = "display_name";
        public static final String COLUMN_UPDATE_REQUIRED = "update_required";
        public static final String COLUMN_APP_VERSION = "app_version";
        public static final String COLUMN_LAST_MESSAGE_ID = "last_message_id";
        public static final String COLUMN_UNREAD_COUNT = "unread_count";
        public static final String COLUMN_LAST_USED = "last_used";
        public static final String COLUMN_AVAILABLE_STATUS = "available_status";
        public static final String COLUMN_FACEBOOK_ID = "facebook_id";
        public static final String COLUMN_GOOGLE_ID = "google_id";
        public static final String COLUMN_EMAIL_ID = "email_id";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_PENDING_FRIEND_REQUEST = "pending_friend_request";
        public static final String COLUMN_GROUP_CHAT = "group_chat";
        public static final String COLUMN_MUTE_CONVERSATION = "mute_conversation";
    }

    /* Inner class that defines the table contents */
    public static abstract class MessagesEntry implements BaseColumns {
        /**
         * Each COLUMN_ constant below names a column of "messagesTable". Several of them are
         * spelled differently from their counterparts in ContactChatEntry.
         */
        public static final String TABLE_NAME = "messagesTable";
        /**
         * "incremental_messages_id" differs from ContactChatEntry's "incremental_id", so the two
         * id columns can appear in one join without a table prefix.
         */
        public static final String COLUMN_ID = "incremental_messages_id";
        public static final String COLUMN_MESSAGE_ID = "message_id";
        public static final String COLUMN_CHAT_ID = "chat_id";
        public static final String COLUMN_DATA_TEXT = "text_data";
        public static final String COLUMN_DATA_MEDIA = "media_data";
        public static final String COLUMN_MEDIA_FILE_NAME = "media_file_name";
        public static final String COLUMN_MIME_TYPE = "data_mime_type";
        /**
         * "msg_user_id" is distinct from the "user_id" used by the contact and tournament user
         * tables, so this name is unambiguous when those tables are joined with this one.
         */
        public static final String COLUMN_USER_ID = "msg_user_id";
        public static final String COLUMN_SENDER = "sender";
        public static final String COLUMN_SEND_TIMESTAMP = "send_timestamp";
        public static final String COLUMN_RECEIVE_TIMESTAMP = "recieve_timestamp";
        /**
         * The constant is called SERVER_RECEIPT, but the stored column is
         * "receive_server_timestamp". Searching the database or raw SQL must use the string value,
         * not the constant name.
         */
        public static final String COLUMN_SERVER_RECEIPT = "receive_server_timestamp";
    }

    /* Inner class that defines the table contents */
    public static abstract class GameStatsEntry implements BaseColumns {
        /**
         * Each COLUMN_ constant below names a column of "gameStats". The values use camelCase,
         * unlike the snake_case columns of most other tables here.
         */
        public static final String TABLE_NAME = "gameStats";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_LEVEL = "level";
        public static final String COLUMN_LEVEL_LABEL = "levelLabel";
        public static final String COLUMN_TOTAL_RUNS = "totalRuns";
        public static final String COLUMN_TOTAL_MATCHES = "totalMatches";
        public static final String COLUMN_TOTAL_MATCHES_WON = "totalMatchesWon";
        public static final String COLUMN_TOTAl_SIXES = "totalSixes";
        public static final String COLUMN_TOTAL_FOURS = "totalFours";
        public static final String COLUMN_HIGHEST_INNS_RUNS = "highestInningsRuns";
        public static final String COLUMN_NOT_OUT = "notOut";
        public static final String COLUMN_BATTING_AVG = "battingAvg";
        public static final String COLUMN_STRIKE_RATE = "strikeRate";
        public static final String COLUMN_ECONOMY_RATE = "economyRate";
        /**
         * The constant name and its value differ ("wicketTaken"). Any raw SQL must use the value.
         */
        public static final String COLUMN_WICKETS_TAKEN = "wicketTaken";
        public static final String COLUMN_MAIDEN_OVERS = "maidenOvers";
        public static final String COLUMN_BOWLING_AVG = "bowlingAvg";
        public static final String COLUMN_BOWLING_STRIKE_RATE = "bowlingStrikeRate";
        public static final String COLUMN_BEST_BOWLING = "bestBowling";
        public static final String COLUMN_RUN_CONCEDED = "runConceded";
    }

    /* Inner class that defines the table contents */
    public static abstract class GameAchievementEntry implements BaseColumns {
        /**
         * Each COLUMN_ constant below names a column of "gameAchievement".
         */
        public static final String TABLE_NAME = "gameAchievement";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_IMAGE_LINK = "image_link";
        public static final String COLUMN_LOCKED = "achievement_locked";
        public static final String COLUMN_IMAGE_DATA = "image_data";
        /**
         * This is the same "level" string as GameStatsEntry.COLUMN_LEVEL, so a join of the two
         * tables must qualify it.
         */
        public static final String COLUMN_LEVEL = "level";
        public static final String COLUMN_LEVEL_NAME = "level_name";
    }

    /* Inner class that defines the table contents */
    public static abstract class GameInviteEntry implements BaseColumns {
        /**
         * Each COLUMN_ constant below names a column of "gameInvite".
         */
        public static final String TABLE_NAME = "gameInvite";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_REQUESTER_ID = "requester_id";
        public static final String COLUMN_GAME_ID = "game_id";
        public static final String COLUMN_STATUS = "request_status";
        public static final String COLUMN_INVITE_TIME = "invite_time";
        public static final String COLUMN_EXPIRE_TIME = "expire_time";
        public static final String COLUMN_GAME_TYPE = "game_type";
    }


    /* Inner class that defines the table contents */
    public static abstract class TournamentEntry implements BaseColumns {
        /**
         * Each COLUMN_ constant below names a column of "tournamentDetail".
         */
        public static final String TABLE_NAME = "tournamentDetail";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_LEADER_BOARD_UPDATE_REQUIRED = "leader_board_update_required";
        public static final String COLUMN_END_TIME = "end_time";
        public static final String COLUMN_INSTRUCTION_VIEWED = "instruction_viewed";
        public static final String COLUMN_WINNER = "winner";
        public static final String COLUMN_WIN_AMOUNT = "win_amount";
        public static final String COLUMN_WIN_AMOUNT_TYPE = "win_amount_type";
        public static final String COLUMN_MUTE_STATUS = "tournamnet_mute_status";
        public static final String COLUMN_SUBSCRIPTION_STATUS = "subscription_status";
        /**
         * This is the same "status" string as MatchStatusEntry.COLUMN_STATUS.
         */
        public static final String COLUMN_STATUS = "status";
        /**
         * This is the same "type" string as MatchStatusEntry.COLUMN_METADATA_TYPE.
         */
        public static final String COLUMN_TYPE = "type";

    }


    /* Inner class that defines the table contents */
    public static abstract class TournamentUserEntry implements BaseColumns {
        /**
         * The table string "groupUserTable" does not follow the class name. Looking this table up
         * in the database means searching for that string.
         */
        public static final String TABLE_NAME = "groupUserTable";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TOURNAMENT_ID = "tournament_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_USER_NAME = "user_name";
        public static final String COLUMN_USER_POINTS = "user_points";
        public static final String COLUMN_USER_PLAYED = "user_played";
        public static final String COLUMN_USER_RANK = "user_rank";
        public static final String COLUMN_USER_PHOTO = "user_photo";
        public static final String COLUMN_USER_PHOTO_LINK = "user_photo_link";
        public static final String COLUMN_TOURNAMENT_DATA = "tournament_data";
    }

    /* Inner class that defines the table contents */
    public static abstract class NotificationEntry implements BaseColumns {
        /**
         * This class declares no COLUMN_ID. The inherited BaseColumns._ID ("_id") is the only
         * id-style name it offers.
         */
        public static final String TABLE_NAME = "notificationEntryTable";
        /**
         * This is the same column string as AppNotificationEntry.COLUMN_NOTIFICATION_DATA,
         * although it belongs to a different table.
         */
        public static final String COLUMN_NOTIFICATION_DATA = "notification_data";
        public static final String COLUMN_NOTIFICATION_DATA_TYPE = "notification_data_type";
        public static final String COLUMN_MQTT_MESSAGE_TOPIC = "mqtt_message_topic";

    }

    /* Inner class that defines the table contents */
    public static abstract class GameLobbyEntry implements BaseColumns {
        /**
         * The table string "friendLobbyEntryTable" does not follow the class name GameLobbyEntry.
         */
        public static final String TABLE_NAME = "friendLobbyEntryTable";
        public static final String COLUMN_LOBBY_NAME = "lobby_name";
        public static final String COLUMN_OWNER_NAME = "lobby_owner_name";
        public static final String COLUMN_END_TIME = "lobby_end_time";
        public static final String COLUMN_QUIZ_TYPE = "lobby_quiz_type";
        public static final String COLUMN_GAME_METADATA = "game_metadata";

    }


    /* Inner class that defines the table contents */
    public static abstract class AppNotificationEntry implements BaseColumns {
        /**
         * This class is also built on BaseColumns. COLUMN_NOTIFICATION_ID is separate from the
         * inherited _ID.
         */
        public static final String TABLE_NAME = "appNotificationEntryTable";
        public static final String COLUMN_NOTIFICATION_ID = "notification_id";
        public static final String COLUMN_NOTIFICATION_DATA = "notification_data";
        public static final String COLUMN_NOTIFICATION_TYPE = "notification_type";

    }

    /**
     * The class follows the same pattern as the others: abstract, constants only, with _ID and
     * _COUNT inherited from BaseColumns.
     */
    public static abstract class MatchStatusEntry implements BaseColumns {
        /**
         * The table string "gameStatusEntryTable" does not follow the class name MatchStatusEntry.
         */
        public static final String TABLE_NAME = "gameStatusEntryTable";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_PLAYER_COUNT = "player_count";
        public static final String COLUMN_MATCH_ID = "match_id";
        public static final String COLUMN_ENTRY_FEE = "entry_fee";
        /**
         * The constant says METADATA_TYPE, but the column is the plain "type".
         */
        public static final String COLUMN_METADATA_TYPE = "type";
        public static final String COLUMN_GHOST = "ghost";
        public static final String COLUMN_CREATED_AT = "created_at";

    }

}
