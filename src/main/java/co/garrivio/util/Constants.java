/*
 * Gathers the fixed strings, integer codes and other values that the app's code refers to by name
 * rather than by literal. Most members are public static final String keys, some with lowercase
 * values and some with uppercase ones. The rest are int request codes, int and long durations, a
 * JSON error string, a list of image extensions and two float transparency levels. No member reads
 * another, so there is no call order to keep. Several names share one value, so a key written
 * under one of them is read back under any other name with the same string.
 */
package co.garrivio.util;

import java.util.Arrays;
import java.util.List;

public class Constants {
    public static final String CARD_TYPE ="card_type";
    public static final String AMOUNT ="purchase_amount";
    /**
     * APP_ID holds "garrivio" while REQUEST_PARAMETER_APP_ID holds "app", so the two are different
     * strings and cannot be swapped.
     */
    public static final String APP_ID ="garrivio";
    public static final String REQUEST_TRANSACTION_ID ="txn_id"	;
    public static final String ORDER_DETAILS ="order_detail"	;
    /**
     * APP_MODE is the key string "garrivio_pro", while APP_MODE_VALUE is "GarrivioPro"; the two differ
     * in case and form, so they are not interchangeable.
     */
    public static final String APP_MODE ="garrivio_pro";
    public static final String APP_MODE_VALUE= "GarrivioPro";
    public static final String SINGLE_MATCHES ="single_matches";
    public static final String ELO_RATING ="elo_rating";
    /**
     * CASH_ELO_RATING and FREE_ELO_RATING end in an underscore and ELO_RATING does not, so all
     * three keys are distinct; a suffix appended to either prefix, e.g. CASH_ELO_RATING + "2",
     * gives "cash_elo_rating_2".
     */
    public static final String CASH_ELO_RATING ="cash_elo_rating_";
    public static final String FREE_ELO_RATING ="free_elo_rating_";
    public static final String FIRST_ACCESS ="first_access";
    public static final String WIN_PERCENT ="win_percent";
    public static final String MATCH_COUNT ="match_count";
    public static final String CASH_MATCH_PLAYED ="cash_match_played";
    public static final String ELO_RANGE ="elo_range";
    public static final String IS_BOT ="bot";
    public static final String PAYMENT_STATUS ="payment_status";
    public static final String CASH_PAYING_USER ="cash_paying_user";
    public static final String IS_CONVERTED ="is_converted";
    /**
     * KEY_REFERRED_BY ("referred_by") and KEY_REFERRED ("referred") are separate keys even though
     * one value is a prefix of the other, so an exact lookup never confuses them.
     */
    public static final String KEY_REFERRED_BY ="referred_by";
    public static final String TOTAL_WIN_AMOUNT ="total_win_amount";
    public static final String KEY_REFERRED ="referred";
    public static final String KEY_FOR_VOICE_STATUS ="key_for_voice_status";
    /**
     * DEFAULT_PLATFORM_NAME is a value, "android", whereas PLATFORM further down is the key
     * "platform".
     */
    public static final String DEFAULT_PLATFORM_NAME = "android";
    public static final String IS_FIRST_RUN = "is_first_run";
    public static final String IS_ROOTED_DEVICE = "is_rooted_device";
    /**
     * The INTENT_KEY_ values here are uppercase while later ones such as INTENT_KEY_PLAYER_NAME
     * are lowercase; String keys match case-sensitively, so "TYPE" here and ENERGY_TYPE's "type"
     * never clash.
     */
    public static final String INTENT_KEY_TYPE = "TYPE";
    public static final String INTENT_KEY_SEARCH_ON = "SEARCH_ON";
    public static final String INTENT_KEY_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String INTENT_KEY_TAB_INDEX = "TAB_INDEX";
    /**
     * PHOTO_ALBUM holds "image" and PHOTO holds "photo"; the name does not predict the value.
     */
    public static final String PHOTO_ALBUM ="image";
    public static final String PHOTO ="photo";
    /**
     * Same value, "player_name", as PLAYER_NAME, so either constant addresses the same entry.
     */
    public static final String INTENT_KEY_PLAYER_NAME = "player_name";
    public static final String INTENT_KEY_REVIEW = "review";
    public static final String INTENT_KEY_PUSH = "push_service";
    public static final String INTENT_KEY_DAILY_LIFE_DATA = "daily_life_data";

    public static final String DISPLAY_Q_RATING_UNLOCK_DIALOG = "q_rating_unlock_dialog";
    public static final String DISPLAY_CASH_UNLOCK_DIALOG ="cash_unlock_dialog";
    public static final String DISPLAY_OPTIMIZATION_DIALOG ="optimization_dialog";
    public static final String FIRST_PIGGY_MATCH = "first_piggy_match";
    public static final String Q_RATING = "q_rating";
    public static final String LAST_ACCESS = "last_access";
    public static final String USE_MAIN_BALANCE ="use_main_balance";
    /**
     * MATCH_TYPE and REQUEST_PARAMETER_MATCH_TYPE share "match_type"; changing the value of one
     * alone would make them diverge.
     */
    public static final String MATCH_TYPE ="match_type";
    public static final String NEW_USER ="new_user_login";
    public static final String UPDATE_AVAILABLE_TAG ="update_available_tag";
    public static final String TICKER_DATA ="ticker_data";

    public static final String INTENT_KEY_GAME_ABANDONED = "game_abandoned";
    public static final String INTENT_KEY_GAME_ENDED_PREMATURELY = "ended_prematurely";
    public static final String INTENT_KEY_GAME_RESULT = "game_result";
    public static final String INTENT_KEY_EVENT = "EVENT";
    public static final String INTENT_KEY_ROOM_NAME = "ROOM_NAME";
    public static final String INTENT_KEY_NOTIFICATION = "type_notification";
    public static final String INTENT_KEY_MIMETYPE = "MIME_TYPE";
    public static final String INTENT_KEY_FILENAME = "FILE_NAME";
    public static final String INTENT_KEY_URL = "URL";

    public static final String INTENT_KEY_ID = "ID";
    public static final String INTENT_KEY_TITLE = "TITLE";
    public static final String INTENT_KEY_RECORD = "open_record";

    public static final String INTENT_KEY_ADDED_MEMBERS ="added_members";

    public static final String DISPLAY_ONBOARDING_MATCH ="display_onboarding_match";
    public static final String STAKE_SELECTION_FROM_NUDGE ="stake_selection_from_nudge";
    public static final String MONETIZATION_MODE ="monetization_mode";
    /**
     * The value carries a "new_" prefix and an underscore inside "multi_player" that the constant
     * name does not, so it should be looked up through this constant.
     */
    public static final String MULTIPLAYER_MATCHES ="new_multi_player_matches";
    public static final String TOURNAMENT_MATCHES ="tournament_matches";
    public static final String CRICKET_MATCHES ="cricket_matches";
    public static final String GK_MATCHES ="gk_matches";
    public static final String TARGET_MU ="target_mu";
    public static final String CHECK_LOCATION ="location";
    public static final String ENABLE_LOCATION ="enable_location";

    public static final String BASE_APP = "base_app";



    /**
     * REQUEST_PARAMETER_ID is lowercase "id" and INTENT_KEY_ID is uppercase "ID", which are
     * different keys.
     */
    public static final String REQUEST_PARAMETER_ID = "id";
    public static final String REQUEST_PARAMETER_ATTEMPT = "attempts";
    public static final String REQUEST_PARAMETER_FRIEND = "friend";
    public static final String REQUEST_PARAMETER_GAME_TYPE = "game_type";
    public static final String REQUEST_PARAMETER_APP_ID = "app";
    public static final String REQUEST_PARAMETER_UNIQUE_KEY = "unique_key";
    public static final String REQUEST_PARAMETER_USING_FAST_PASS = "fast_pass";

    public static final String REQUEST_PARAMETER_KEY_AUTH_CODE = "auth_code";
    public static final String REQUEST_PARAMETER_KEY_GENDER = "gender";
    public static final String REQUEST_PARAMETER_KEY_APK_VERSION = "apk_version";
    public static final String REQUEST_PARAMETER_METADATA_VERSION = "metadata_version";
    public static final String REQUEST_PARAMETER_KEY_MESSAGE = "msg";
    public static final String REQUEST_PARAMETER_KEY_PASSWORD = "password";
    /**
     * Same string as REQUEST_PARAMETER_KEY_REDEEM_CODE, so both names send the parameter
     * "referral_code".
     */
    public static final String REQUEST_PARAMETER_KEY_REFERRAL_CODE = "referral_code";
    public static final String REQUEST_PARAMETER_KEY_PHONE_NUMBER = "phone_number";
    /**
     * "token" is also the value of TOKEN_PARAM and TAPCROW_TOKEN, so these three names are
     * interchangeable as strings.
     */
    public static final String REQUEST_PARAMETER_KEY_TOKEN = "token";
    public static final String REQUEST_PARAMETER_KEY_QUESTION_TEXT = "question_text";
    public static final String REQUEST_PARAMETER_KEY_OPTION_A = "option_a";
    public static final String REQUEST_PARAMETER_KEY_OPTION_B = "option_b";
    public static final String REQUEST_PARAMETER_KEY_OPTION_C = "option_c";
    public static final String REQUEST_PARAMETER_KEY_OPTION_D = "option_d";
    public static final String REQUEST_PARAMETER_KEY_CORRECT_ANSWER = "correct_answer";
    public static final String REQUEST_PARAMETER_KEY_UDID = "udid";
    public static final String REQUEST_PARAMETER_KEY_FILTER1 = "filter1";
    public static final String REQUEST_PARAMETER_KEY_FILTER2 = "filter2";
    public static final String REQUEST_PARAMETER_KEY_FILTER3 = "filter3";
    public static final String REQUEST_PARAMETER_KEY_USERS = "users";

    public static final String REQUEST_PARAMETER_TOURNAMENT_TYPE = "tournament_type";
    public static final String REQUEST_PARAMETER_TOURNAMENT_GROUP_ID = "group_id";
    public static final String REQUEST_PARAMETER_TOURNAMENT_FRIENDS = "friends";
    /**
     * Sends the parameter "reward", not "winnings"; go by the value, not the name.
     */
    public static final String REQUEST_PARAMETER_TOURNAMENT_WINNINGS = "reward";
    public static final String REQUEST_PARAMETER_MATCH_TYPE = "match_type";
    public static final String REQUEST_PARAMETER_ONE_ONE = "one_on_one";

    public static final String REQUEST_PARAMETER_SUB_LEVEL_ID = "sub_level_id";
    public static final String REQUEST_PARAMETER_KEY_LEVEL_ID = "level_id";
    public static final String REQUEST_PARAMETER_KEY_USER_NAME = "username";
    public static final String REQUEST_PARAMETER_KEY_USER_NAMES = "usernames";
    public static final String REQUEST_PARAMETER_KEY_REDEEM_CODE = "referral_code";
    /**
     * The value is "opponent_jid" although the name ends in _ID.
     */
    public static final String REQUEST_PARAMETER_KEY_OPPONENT_ID = "opponent_jid";
    public static final String REQUEST_DAILY_REWARD_REASON = "reason";
    public static final String REQUEST_PAYTM_PHONE_NUMBER = "mobile_number";
    public static final String REQUEST_CASHOUT_AMOUNT = "cashout_amount";
    /**
     * Sends "item_list"; nothing in the value matches the constant name.
     */
    public static final String REQUEST_PARAMETER_GEAR_UPS = "item_list";
    public static final String REQUEST_PARAMETERS_REQUESTED_IDS = "requested_ids";
    public static final String REQUEST_PARAM_QUESTION_ID = "question_id";
    public static final String TOKEN_PARAM = "token";

    /**
     * The value has a space after "get_the", so a key typed without it is a different string;
     * reading it back through this constant keeps writer and reader equal.
     */
    public static final String INTENT_FORWARD_SELECTED_IDS = "get_the _selected_ids";
    public static final String PLAYER_NAME = "player_name";
    public static final String INTENT_KEY_CONTACT_FRAGMENT_USAGE = "CONTACT_FRAGMENT_USAGE";
    public static final String INTENT_KEY_FRIENDS_FRAGMENT_USAGE = "FRIENDS_FRAGMENT_USAGE";
    public static final String INTENT_KEY_USER_AVAILABLE_STATUS = "USER_AVAILABLE_STATUS";

    public static final String NOTIFICATION_TYPE ="notification_type";
    public static final String NOTIFICATION_DATA ="notification_data";

    public static final String INTENT_KEY_MONEY = "money";
    public static final String REFERRER = "referrer";

    /**
     * Holds "possible_errors"; the name and value differ.
     */
    public static final String LIST_ERROR_TYPE = "possible_errors";

    //Error constants
    public static final String ERRORRESPONSE = "{\"success\":false,\"error\":true}";
    /**
     * CONNECTION_READ_TIME_OUT, 20000, is exactly twice this 10000; both are int, so they widen to
     * long without loss where a long is wanted.
     */
    public static final int CONNECTION_TIME_OUT = 10000;
    public static final int CONNECTION_READ_TIME_OUT = 20000;

    /**
     * All seven activity request codes here are distinct, and none falls in 101 to 108, the range
     * used by the permission codes, so each code identifies one request; a new code that repeats
     * any listed value would make two requests indistinguishable.
     */
    public static final int REQUEST_CODE_EDIT_SPORT = 1496;
    public static final int REQUEST_CODE_ADD_SPORT = 1595;
    public static final int REQUEST_CODE_PROFILE  = 1199;
    public static final int REQUEST_CODE_SCORE  = 1298;
    public static final int REQUEST_CODE_VIEW_PROFILE  = 1299;
    public static final int REQUEST_CODE_NEWS  = 1397;
    public static final int REQUEST_CODE_PICK_IMAGE = 2201;

    /**
     * Permission codes 101 to 106 are spread over these six lines out of order; together with
     * REQUEST_CODE_LOCATION_PERMISSION (107) and REQUEST_CODE_BLANK (108), each value from 101 to
     * 108 is used exactly once.
     */
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 106;
    public static final int REQUEST_CODE_CAMERA_EXTERNAL_STORAGE_PERMISSION = 101;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 104;
    public static final int REQUEST_CODE_CONTACT_PERMISSION = 102;
    public static final int REQUEST_CODE_GALLERY_STORAGE_PERMISSION = 105;
    public static final int REQUEST_CODE_PHONE_STATE_PERMISSION = 103;

    /**
     * These keys use short forms: TAPCROW_LATITUDE is "lat" and TAPCROW_LONGITUDE is "lng", while
     * TAPCROW_TOKEN repeats "token".
     */
    public static final String TAPCROW_TOKEN = "token";
    public static final String TAPCROW_LATITUDE = "lat";
    public static final String TAPCROW_DEVICE_ID = "device_id";
    public static final String TAPCROW_EMAIL = "email";
    public static final String TAPCROW_OS = "os";
    public static final String TAPCROW_KEY = "key";
    public static final String TAPCROW_LONGITUDE = "lng";
    public static final String TAPCROW_ACTION = "action";
    public static final String TAPCROW_COUPON_ID = "coupon_id";
    public static final String ENERGY_TYPE = "type";
    public static final String ENERGY_CHECK = "check";


    /**
     * CURRENCY_VALUE is "amount" while AMOUNT near the top is "purchase_amount", so they name
     * different keys.
     */
    public static final String CURRENCY_VALUE = "amount";
    public static final String CURRENCY_TYPE = "currency";
    public static final String CURRENCY_UNIT = "units";
    public static final String EARNED_VALUE = "earned";
    public static final String PIGGYBANK_CLAIM = "piggybank_claim";

    // Game config
    public static final int GAME_INVITE_VALID_DURATION = 240000;
    /**
     * This is a long and GAME_INVITE_VALID_DURATION above is an int; 240000 is twelve times 20000,
     * and mixing the two in arithmetic promotes the result to long.
     */
    public static final long SCORE_REFRESH_TIME_DURATION = 20000;

    //Image Attributes
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");

    public static final String PLATFORM ="platform";
    public static final String MINIMUN_CASHOUT_AMOUNT_IN_WINNINGS ="minimum_cashout_amount_winnings";
    public static final String MINIMUN_FASTPASS_CASHOUT_AMOUNT ="minimum_fastpass_cashout_amount";

    public static final String FAST_PASS_COUNT ="fast_pass_count";
    public static final String NAME ="name";
    /**
     * COLOR_WHITE and COLOR_BLUE are the words "white" and "blue", not numeric color values.
     */
    public static final String COLOR_WHITE ="white";
    public static final String COLOR_BLUE ="blue";
    public static final String TOTAL_RUNS ="total_runs";
    public static final String FANS_NO ="fan_no";
    /**
     * TX_ID is "tx_id" while REQUEST_TRANSACTION_ID is "txn_id"; they are different keys.
     */
    public static final String TX_ID ="tx_id";
    public static final String USER_REVIEW ="user_review";
    public static final String ONE_DAY_WIN_AMOUNT ="one_day_win_amount";
    public static final String BADGE_IMAHE ="badge_image";

    /**
     * These two floats are static but not final, so they are not constant variables and any code
     * can reassign them at run time; 0.2f and 1.0f are only their starting values.
     */
    public static float DISABLED_TRANSPARENCY = 0.2f;
    public static float ENABLED_TRANSPARENCY = 1.0f;
    /**
     * Holds the key "service_charge_percentage", not a percentage number.
     */
    public static final String SERVICE_CHARGE_PERCENTAGE = "service_charge_percentage";
    public static final String PURCHASE_ACTIVITY = "purchase_activity";

    public static final int REQUEST_CODE_BLANK = 108;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 107;
    /**
     * "token_sent_to_server" is a separate key from the plain "token" used by the request
     * parameters.
     */
    public static final String SENT_TOKEN_TO_SERVER ="token_sent_to_server";


    // order id
    public static final String ORDER_ID = "order_id";
}
