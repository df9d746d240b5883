/*
 * Sends the app's analytics events to three back ends: CleverTap (mostly through the MyCleverTap
 * singleton, and through CleverTapAPI directly for profiles), Flurry through FlurryAgent, and
 * Firebase Analytics. The event helpers hand an event name, with or without a property map, to
 * MyCleverTap; three of them also pass the same event to Flurry and write a local line through
 * CommonUtil.log. Property maps are HashMap<String, Object> objects owned by the caller: CleverTap
 * gets them as passed, and the private Flurry helper copies them into string-valued maps. Of the
 * logging helpers, only logFirebaseEvent calls into Firebase Analytics. cleverTapPushProfile
 * builds the user profile from its arguments, a root check and a locally stored flag. The nested
 * Event and Param classes hold the strings that callers use as event names, property keys and
 * values.
 */
package co.garrivio.util.network;

import android.content.Context;
import android.os.Bundle;

import co.garrivio.common.model.MyCleverTap;
import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.rootbeer.RootBeer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Has only static members and no fields, so each helper works only on its arguments and on the SDK
 * and utility singletons it looks up during that call.
 */
public class FirebaseUtil {

    /**
     * Looks up the FirebaseAnalytics object for the given context on every call. logFirebaseEvent
     * goes through here, so callers need not keep the instance themselves.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /***
     * For logging firebase events time_stamp value is must
     *
     * @param bundle
     * @param eventName
     */
    public static void logEvent(Context c ,FirebaseAnalytics analytics , Bundle bundle, String eventName) {
        // Writes the formatted time under Param.TIME_STAMP into the caller's Bundle in place,
        // replacing any earlier value for that key. A null bundle throws here, before anything is
        // logged or sent.
        bundle.putString(Param.TIME_STAMP, getLogTime());
        CommonUtil.log("Firebase", "EventName= " + eventName);

        // The event then reaches CleverTap through MyCleverTap.logEvent with eventName alone.
        // Unlike cleverTapLogEventWithoutProperties, this path sends nothing to Flurry.
        MyCleverTap cleverTap = MyCleverTap.getInstance();
        cleverTap.logEvent(c, eventName);
    }

    /**
     * Sends a bare event name to CleverTap, writes the local log line and then passes the same
     * name to Flurry with no parameters. No time stamp is added on this path.
     */
    public static void cleverTapLogEventWithoutProperties(Context c, String eventName){
        MyCleverTap cleverTap = MyCleverTap.getInstance();
        cleverTap.logEvent(c, eventName);
        CommonUtil.log("Firebase", "EventName= " + eventName);
        logFlurryEventsWithoutProperties(eventName);
    }

    /**
     * Passes the bundle to Firebase Analytics exactly as given. Callers that want a time_stamp key
     * here add it themselves, for example with getLogTime.
     */
    public static void logFirebaseEvent(Context c ,String eventName , Bundle bundle){
        getInstance(c).logEvent(eventName , bundle);
    }

    public static String getLogTime() {
        // Day/month and 24-hour hour:minute, with no year and no seconds. A new formatter is built
        // on each call, so no formatter state carries over between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
        // Pins the output to India Standard Time whatever the device's own zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The epoch value is multiplied by 1000 because DateFormat.format reads a Number as
        // milliseconds since the epoch, so the helper's value is treated as seconds. Example: a
        // value of 0 becomes 0 ms, which formats as 01/01 05:30 because Asia/Kolkata is UTC+05:30.
        // The long literal 1000L makes the product be computed in long arithmetic.
        return String.valueOf(dateFormat.format(CommonUtil.getCurrentGMTTimeInEpoch() * 1000L));
    }

    /**
     * Caps a string at 30 characters by keeping indexes 0 to 29. A 35-character value comes back
     * as its first 30 characters, and a value of 30 characters or fewer is returned unchanged. A
     * null value throws NullPointerException at the length check.
     */
    public static String trimValue(String value) {
        if (value.length() > 30) {
            value = value.substring(0, 30);
        }
        return value;
    }

    public static void cleverTapPushProfile(Context context, String username, String email, String id, String gender) {
        // Builds a single profile update and pushes it in one call at the end. Name, Email and
        // Identity are put even when they are null.
        HashMap<String, Object> devOverrides = new HashMap<>();
        devOverrides.put("Name", username);
        devOverrides.put("Email", email);
        devOverrides.put("Identity", id);
        // Every profile pushed from here carries app_mode set to garrivio_pro.
        devOverrides.put(Event.APP_MODE, Event.GARRIVIO_PRO);
        try {
            // The root check is wrapped on its own, so any exception from RootBeer only leaves out
            // the root_suspect key. The rest of the profile is still built and pushed.
            RootBeer rootBeer = new RootBeer(context);

            // Stored as a Boolean value, whereas is_converted below is stored as the string
            // "true".
            devOverrides.put("root_suspect", rootBeer.isRootedWithoutBusyBoxCheck());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TinyDB tinyDB = TinyDB.getInstance(context);
        // Reads the locally stored flag, which defaults to false. When the flag is false the key
        // is left out of the map rather than sent as false, so a push does not overwrite a value
        // already held by CleverTap for that key.
        if (tinyDB.getBoolean("is_converted", false))
            devOverrides.put("is_converted", "true");
        // Gender is the only argument that is checked for null before it is added.
        if (gender != null)
            devOverrides.put("Gender", gender);
        try {
            // If getInstance throws either CleverTap exception, the stack trace is printed and the
            // profile is not pushed at all. The caller gets no signal that this happened.
            CleverTapAPI clevertapObj = CleverTapAPI.getInstance(context);
            clevertapObj.profile.push(devOverrides);
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied satisfied) {
            satisfied.printStackTrace();
        }
    }


    public static void cleverTapPushEventswithProperties(Context context, String name, HashMap<String, Object> prop) {
        // Hands the caller's map to MyCleverTap as passed, then to the Flurry helper, which builds
        // its own string-valued copy. The local log line shows only the event name.
        MyCleverTap cleverTap = MyCleverTap.getInstance();
        cleverTap.logEventwithProperties(context, name, prop);
        CommonUtil.log("Firebase", "NAME= " + name);
        logFlurryEventsWithProperties(name, prop);
    }

    public static void cleverTapPushEventswithProperties(Context context, String name, String key, String value) {
        // Single-property overload that wraps key and value in a new one-entry map. A null key or
        // value is still put in, and the map is passed on to both back ends.
        HashMap<String, Object> prop = new HashMap<>();
        prop.put(key, value);
        MyCleverTap cleverTap = MyCleverTap.getInstance();
        cleverTap.logEventwithProperties(context, name, prop);
        // The log line shows the key but not the value.
        CommonUtil.log("Firebase", "NAME= " + name + " : " + key);
        logFlurryEventsWithProperties(name, prop);
    }


    public static void cleverTapPushEventswithChargedProperty(Context context, HashMap<String, Object> chargedDetail, ArrayList<HashMap<String, Object>> itemDetail) {
        // Only CleverTap receives these: no local log line is written and no Flurry copy is made.
        // Both maps are handed over as passed.
        MyCleverTap cleverTap = MyCleverTap.getInstance();
        cleverTap.logEventwithChargedProperty(context, chargedDetail, itemDetail);
    }

    public static void cleverTapCustomProperty(Context context, HashMap<String, Object> prop) {
        // Forwards a property map with no event name to MyCleverTap.logEventwithPropertiess.
        // Nothing is logged locally and nothing is sent to Flurry.
        MyCleverTap cleverTap = MyCleverTap.getInstance();
        cleverTap.logEventwithPropertiess(context, prop);
    }

    private static void logFlurryEventsWithProperties(String name, HashMap<String, Object> prop) {
        // FlurryAgent.logEvent takes a Map<String, String>, so a new map is filled rather than
        // passing prop through.
        Map<String, String> params = new HashMap<>();
        // The raw Iterator and Entry casts work because prop is typed HashMap<String, Object>, so
        // each key is a String or null.
        Iterator it = prop.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();
            // String.valueOf turns each value into text. For example, an Integer 50 becomes "50"
            // and a null value becomes the four-character string "null". An empty prop gives an
            // empty parameter map, which is still sent with the event.
            params.put((String) pair.getKey(), String.valueOf(pair.getValue()));
        }

        FlurryAgent.logEvent(name, params);
    }

    private static void logFlurryEventsWithoutProperties(String name) {
        // Used by cleverTapLogEventWithoutProperties when there are no properties to convert.
        FlurryAgent.logEvent(name);
    }

    public static void setFlurryUsername(String id){
        // Sets the Flurry user id for events sent after this call.
        FlurryAgent.setUserId(id);
    }

    public static void logPayment(int amount , double price , String reciept){
        // Product name, product id and the INR currency are fixed here. amount goes in as the
        // quantity, price as the price, and reciept as the transaction id, with an empty parameter
        // map.
        FlurryAgent.logPayment("EnergyPack" , "EnergyDrinks" , amount , price , "INR" ,reciept , new HashMap<String, String>());
    }

    /**
     * Strings used as event names, property keys and property values. The back ends record the
     * string value, not the constant's name, and several constants have values that differ from
     * their names.
     */
    public static class Event {
        public static final String TIE = "tie";
        public static final String NO_MATCH_FOUND = "no_match_found";
        public static final String AUTO_OTP = "auto_otp";
        public static final String MANUAL_REFERRAL = "manual_referral";
        public static final String CARD_TYPE = "card_type";
        public static final String CASH = "cash";
        public static final String POST_MATCH_PAGE = "post_match_page";
        public static final String POST_MATCH_BOTTOM = "post_match_bottom";
        public static final String POST_MATCH_MIDDLE = "post_match_middle";
        public static final String LEVEL = "level";
        public static final String RANDOM = "random";
        public static final String VALUE = "value";
        public static final String MANUAL_OTP = "manual_otp";
        public static final String DAILY_NOTIFICATION = "daily_notification";
        public static final String YES = "yes";
        public static final String NO = "no";
        public static final String CARD = "card";
        public static final String TYPE = "type";
        /**
         * Declared as Object, not String. It fits the values of HashMap<String, Object> property
         * maps, but needs a cast anywhere a String is required.
         */
        public static final Object RANDOM_GHOST_MATCH = "random_ghost_match";
        public static final String INTIATE_MATCH = "intiate_match";
        public static final String REFUNDED = "refunded";
        public static final String NOT_REFUNDED = "not_refunded";
        public static final String URL = "url";
        public static final String PLAYSTORE_RATE = "playstore_rate";
        public static final String ENTER_PHONE_NUMBER = "enter_phone_number";
        public static final String SUBMIT_PHONE_NUMBER = "submit_phone_number";
        public static final String DONT_SHOW_AGAIN = "dont_show_again";
        public static final String QUIZ_IMAGE_NOT_FOUND = "quiz_image_not_found";
        public static final String IAP_PAGE = "iap_page";
        public static final String EXPIRED = "expired";
        public static final String REFERRAL_PAGE = "referral_page";
        public static final String EXTENDED = "extended";
        public static final String APP_DISCOVERY = "app_discovery";
        public static final String BOT = "bot";
        public static final String CREATE_GHOST_MATCH = "create_ghost_match ";
        public static final String MATCH_KEY = "match_key";
        public static final String TX_ID = "tx_id";
        public static final String STATUS = "status";
        public static final String GOOGLE = "google";
        public static final String FACEBOOK = "facebook";
        public static final String GHOST_CHALLENGE = "ghost_challenge";
        public static final String SUBMIT_QUESTION = "submit_question";
        public static final String QUESTION_FETCH_CALL_FAILED = "question_fetch_call_failed ";
        public static final String SEARCHING = "searching";
        public static final String CONSUMPTION_FAIL = "consumption_fail";
        /**
         * Recorded as "tutorial_completed", without the onboarding prefix.
         */
        public static final String ONBOARDING_TUTORIAL_COMPLETED = "tutorial_completed";
        public static final String FRIEND_GHOST = "friend_ghost";
        public static final String DISCONNECTION = "disconnection";
        public static final String CASH_MATCH_NUDGE = "cash_match_nudge";
        public static final String CASH_UNLOCK_SHOW_PAGE = "cash_unlock_show_page";
        public static final String CASH_MATCH_UNLOCK = "cash_match_unlock";
        public static final String INTERNET_FAILURE = "internet_failure";
        /**
         * Recorded as "chat_activity", not "open_chat".
         */
        public static final String OPEN_CHAT = "chat_activity";
        public static final String CHAT_EMOJI = "chat_emoji";
        public static final String MESSAGE = "message";
        public static final String REPORT_QUESTION = "report_question";
        public static final String CONTACT_SU = "contact_su";
        /**
         * Recorded as "connection_issue".
         */
        public static final String SMART_FOX_CONNECTION_CLOSED = "connection_issue";
        public static final String SYSTEM_GHOST = "system_ghost";
        public static final String MANUAL_PROMO_ENTRY = "manual_promo_entry";
        /**
         * Recorded as "refer_earn_activity".
         */
        public static final String OPEN_REFER_EARN = "refer_earn_activity";
        public static final String PLAYING_WITH = "playing_with";
        public static final String SOCIAL_LOGIN = "social_login";
        public static final String ARENA = "arena";
        public static final String FRIENDS = "friends";
        public static final String APP_ENJOY = "app_enjoy";
        public static final String REVIEW_APP = "review_app";
        public static final String MATCH_BEGUN = "match_begun";
        public static final String POST_MATCH_RANDOM = "post_match_random";
        public static final String FB_POST_MATCH = "fb_post_match";
        public static final String PLAY_MATCH = "play_match";
        public static final String FACEBOOK_SHARE = "facebook_share";
        public static final String JOINED_GHOST_CHALLENGE = "joined_ghost_challenge";
        public static final String INVITE_FRIENDS = "invite_friends";
        public static final String MATCH_COMPLETION = "match_completion";
        public static final String FB_FRIEND_MATCH_COMPLETED = "fb_friend_match_completed";
        public static final String FB_SHARE_SCORE = "fb_share_score";
        public static final String SHARE_FEEDBACK = "share_feedback";
        public static final String CUSTOM = "custom";
        public static final String MATCH_CARD = "match_card";
        public static final String TOURNAMENT_CARD = "tournament_card";
        /**
         * CHAT and GAME_SCORE_CARD are recorded with a post_match_ prefix that is not part of
         * their names.
         */
        public static final String CHAT = "post_match_chat";
        public static final String GAME_SCORE_CARD = "post_match_score_card";
        public static final String TOURNAMENT_INTREST_SHOWN = "tournament_interest_shown";
        public static final String TOURNAMENT_PAGE = "tournament_page";
        public static final String CURRENCY_CHECK = "currency_check";
        public static final String CLAIM_STATUS = "claim_status ";
        public static final String CLAIM_LIVES = "claim_lives";
        public static final String IN_APP_PURCHASE_PAGE = "in_app_purchase_page";
        public static final String GAME_REQUEST = "game_request";
        public static final String PAYTM = "paytm";
        public static final String REFUND_QUERY = "refund_query";
        public static final String REASON = "reason";
        public static final String CALL_ESTABLISHED = "call_established";
        public static final String CALL_PROGRESSING = "call_progressing";
        public static final String CALL_FAILED = "call_failed";
        public static final String SINCH_CLIENT_STARTED = "sinch_client_started";
        public static final String SKIPPED_ARENA = "skipped_arena";
        public static final String JOINED_ARENA = "joined_arena";
        public static final String PUSH_TO_TALK = "push_to_talk";
        /**
         * Recorded as "match_abandoned".
         */
        public static final String MATCH_ABANDONS = "match_abandoned";
        public static final String COINS = "coins";
        public static final String POST_MATCH_UNLOCK = "post_match_unlock";
        public static final String EXPIRY_REASON = "expiry_reason";
        public static final String DAILY_LIVES_PLAY_QUIZ = "daily_lives_play_quiz";
        public static final String MATCH_RESULT = "match_result";
        public static final String INVITE_FRIEND_FROM_ARENA = "invite_friend_from_arena";
        /**
         * These three post-match constants are recorded with a _post_quiz suffix.
         */
        public static final String REJECT_POST_MATCH = "reject_post_quiz";
        public static final String REDEEM_POST_MATCH = "redeem_post_quiz";
        public static final String CLOSE_POST_MATCH = "close_post_quiz";
        public static final String DAILY_LIVES_EARNED_FROM_QUIZ = "daily_lives_earned_from_quiz";
        public static final String INVITER = "inviter";
        public static final String ADD_FRIEND = "add_friend";

        // Resource url blank
        public static final String URL_BLANK = "URL_blank";
        public static final String ACTION = "action";
        public static final String WINNINGS = "winnings";
        public static final String WEEKLY = "weekly";
        public static final String TOURNAMENT = "tournament";
        public static final String COINS_CONVERTED = "coins_converted";
        public static final String ADDED_AMOUNT = "added_amount";
        public static final String MAIN_BALANCE = "main_balance";
        public static final String PIGGY_BAL_ADDED = "piggy_bal_added";
        public static final String POST_REFERRAL_ACTION = "post_referral_action";
        public static final String SOCIAL_COMPLETED = "social_completed";
        public static final String FORCED_GHOST_MATCH = "forced_ghost_match";
        public static final String MATCH_SOUND = "match_sound";
        public static final String MATCH_INVITE = "match_invite";
        public static final String GHOST_DETAIL_PAGE = "ghost_detail_page";
        public static final String UNLOCK_CASH_MATCH = "unlock_cash_match";
        public static final String GEAR_UP_PAGE = "gear_up_page";
        public static final String GEAR_UP_SELECTION = "gear_up_selection";
        public static final String DAILY = "daily";
        public static final String TAKE_SURVEY = "take_survey";
        public static final String SURRENDERED = "surrendered";
        public static final String SELF_GHOST_MATCH_DETECTED = "self_ghost_match_detected";
        public static final String BATTERY_OPTIMIZATION = "battery_optimization";
        public static final String FOLLOW_SOCIAL_PAGE = "follow_social_page";
        public static final String CANNOT_CLAIM = "cannot_claim";
        public static final String DOWNLOAD_FAILED = "download_failed";
        public static final String ZERO = "zero";
        public static final String PIGGY_BAL = "piggy_bal";
        public static final String GLOBAL_LEADERBOARD = "global_leaderboard";
        public static final String MATCH_RANK = "match_rank";
        public static final String MATCH_TYPE = "match_type ";
        public static final String BOWLING = "bowling";
        public static final String BATTING = "batting";
        public static final String SKIPPED_GHOST_CHALLENGE = "skipped_ghost_challenge";
        public static final String SIDEBAR_MENU = "sidebar_menu";
        public static final String ACCOUNTS_PAGE = "accounts_page";
        public static final String GROUP_OWNER = "group_owner";
        /**
         * Pairs with BRIEF_PROFILE_CALL_EVENT ("profile_fetch_call"). Each of the three call
         * events near the end of this class has a matching _failed variant.
         */
        public static final String PROFILE_FETCH_CALL_FAILED = "profile_fetch_call_failed";
        public static final String ENERGY_BAR = "energy_bar";
        public static final String ADD_FRIEND_BIO = "bio";
        public static final String FB_ENTER_PHONE_NUMBER = "fb_enter_phone_number";
        public static final String COMBINED_EARNINGS_NUDGE = "combined_earnings_nudge";
        public static final String PIGGY_AMOUNT = "piggy_amount";
        public static final String CARD_RECHARGE = "card_recharge";
        public static final String CARD_EXTEND = "card_extend";
        public static final String FINAL_CARD_BALANCE = "final_card_balance";
        public static final String ONLINE_PAYMENT = "online_payment";
        public static final String COINS_REFERRAL = "coins_referral";
        public static final String ENTRY_FEE = "entry_fee";
        public static final String WINNINGS_CHECK = "winnings_check";
        public static final String LOW_BALANCE_WITH_PIGGY = "low_balance_with_piggy";
        public static final String ENTRY_FEE_MODAL = "entry_fee_modal";
        /**
         * One of five bucket labels, together with LESS_THAN_10, TEN_TO_15, FIFTEEN_TO_20 and
         * THIRTY_AND_ABOVE. The labels only name the ranges; whether a boundary such as 20 falls
         * in the lower or the upper bucket is decided by the code that picks the label.
         */
        public static final String TWENTY_TO_30 = "20_to_30";
        public static final String PRIVATE_MESSAGE = "private_message";
        public static final String TOP_EARNERS = "top_earners";
        public static final String OPEN_ANDROID_DIALOG = "open_android_dialog";
        public static final String FRIEND_LEADERBOARD = "friend_leaderboard";
        public static final String WHITELIST_STATUS = "whitelist_status";
        public static final String CURRENCY_PURCHASE = "currency_purchase";
        /**
         * Key used by cleverTapPushProfile, always paired with GARRIVIO_PRO.
         */
        public static final String APP_MODE = "app_mode";
        public static final String BUY_COIN_NUDGE = "buy_coin_nudge";
        public static final String TOURNAMENT_TYPE = "tournament_type";
        public static final String NEW_BALANCE = "new_balance";
        public static final String MAX_VALUE = "max_value";
        public static final String MAX_RECHARGE = "max_recharge";
        public static final String DISPLAY_COMPLETED = "display_completed";
        public static final String DISPLAY_PENDING = "display_pending";
        public static final String ROOM_ID = "room_id";
        public static final String SHARE_REFERRAL_CODE = "share_referral_code";
        public static final String METADATA_UPDATE_ALARM = "metadata_update_alarm";
        public static final String CURATED_NEWS_ACTION = "curated_news_action";
        public static final String DISPLAYED = "displayed";
        public static final String PIGGY_BANK_APPLY_CHECK = "piggy_bank_apply_check";
        public static final String PIGGY_BANK_APPLY_UNCHECK = "piggy_bank_apply_uncheck";
        public static final String MUTE = "mute";
        public static final String CALLED_FROM = "called_from";
        public static final String NON_CASH = "non_cash";
        public static final String TIME_OVER = "time_over";
        public static final String CHAT_MESSAGE_SEND = "chat_message_send";
        public static final String TOURNAMENT_PARTICIPATION = "tournament_participation";
        /**
         * Recorded as "reward".
         */
        public static final String TOURNAMENT_REWARD = "reward";
        public static final String TOURNAMENT_RESULT = "tournament_result";
        public static final String REFERRAL_DETECTION = "referral_detection";
        public static final String FB_MATCH_COUNT = "fb_match_count";
        public static final String SHARE_SCORE = "post_match_score";
        public static final String PLATFORM = "platform";
        public static final String FB_SHARE_MODAL = "fb_share_modal";
        public static final String FB_MATCH_THRESHOLD_REACHED = "fb_match_threshold_reached";
        public static final String POWERS = "powers";
        public static final String POWER_BALLS = "power_balls";
        /**
         * Recorded as "leaderboard".
         */
        public static final String LEADERBOARD_SHARE = "leaderboard";
        public static final String NOTIFICATIONS_PAGE = "notifications_page";
        public static final String ACTION_TAKEN = "action_taken";
        /**
         * Same value as FACEBOOK, so the back ends cannot tell which of the two constants a caller
         * used.
         */
        public static final String FACEBOOOK = "facebook";
        public static final String CURRENCY_PURCHASE_ANDROID = "currency_purchase_android";
        public static final String CURRENCY_TYPE = "currency_type";
        public static final String CURRENCY_UNITS = "currency_units";
        public static final String COINS_REFUND_PROCESS = "coins_refund_process";
        public static final String STAKES_PAGE = "stakes_page";
        public static final String WHATSAPP_SHARE = "whatsapp_share";
        public static final String OTHRES_SHARE = "others_share";
        public static final String ACTION_TYPE = "action_type";
        public static final String SURVEY_COMPLETED_NOT_ELIGIBLE = "survey_completed_not_eligible";
        public static final String EVENT_VOICE_CHAT = "voice_chat";
        public static final String COINS_REFUND_PAGE = "coins_refund_page";
        public static final String WINNINGS_CASHOUT = "winnings_cashout";
        public static final String MODE = "mode";
        public static final String USER_ID = "user_id";
        public static final String HOME_PAGE = "home_page";
        /**
         * Recorded as "friend_group_created".
         */
        public static final String FRIEND_LOBBY_CREATED = "friend_group_created";
        public static final String FRIEND_MATCH_COMPLETED = "friend_match_completed";
        public static final String QUESTION = "question";
        public static final String ARENA_FULL = "arena_full";
        public static final String MULTIPLAYER = "multi_player";
        public static final String FAILURE_CONFIRMED = "failure_confirmed";
        public static final String GARRIVIO_PRO= "garrivio_pro";
        public static final String DECLINED = "declined";
        public static final String OFFERED = "offered";
        public static final String INITIATED = "initiated";
        public static final String USER_GENDER = "user_gender";
        public static final String ARENA_OWNER= "arena_owner";
        public static final String DONT_TAKE_SURVEY = "dont_take_survey";
        public static final String TOURNAMENT_CATEGORY = "tournament_category";
        /**
         * Recorded as "amount".
         */
        public static final String PURCHASE_AMOUNT = "amount";
        public static final String OFFLINE_INVITE = "offline_invite";
        public static final String CURRENCY_PG_PURCHASE_INTENT = "currency_pg_purchase_intent";
        public static final String CMC_RANGE = "cmc_range";
        public static final String AGE_RANGE = "age_range";
        public static final String COINS_TO_CASH_CONVERSION = "coins_to_cash_conversion";
        public static final String CURRENCY_INTEREST = "currency_interest";
        public static final String PURCHASE_INTEREST = "purchase_interest";
        public static final String PURCHASE_PG_INTEREST = "purchase_pg_interest";
        public static final String CHAT_VIEW_PROFILE = "chat_view_profile";
        public static final String GROUP_VIEW_PROFILE = "group_view_profile";
        public static final String LOSS = "loss";
        public static final String WIN = "win";
        /**
         * Recorded as "group_noti_click".
         */
        public static final String GROUP_NOTIFICATION_CLICK = "group_noti_click";
        public static final String USER_ACTION = "user_action";
        public static final String USER_PROFILE = "user_profile";
        /**
         * Recorded as "enabled".
         */
        public static final String DAILY_NOTIFICATION_PROPERTY = "enabled";
        public static final String COMPLETED = "completed";
        public static final String ACTIVE = "active";
        public static final String TRUE = "true";
        public static final String FIFTEEN_TO_20 = "15_to_20";
        public static final String THIRTY_AND_ABOVE = "30_and_above";
        public static final String TEN_TO_15 = "10_to_15";
        public static final String LESS_THAN_10 = "less_than_10";
        public static final String BIO_PAGE = "bio_page";
        public static final String ENERGY_DRINK = "energy_drink";
        public static final String ACTIVE_TOURNAMENT_CARD = "active_tournament_card";
        public static final String TAPCROW = "tapcrow";
        public static final String APP_UPDATE_MESSAGE_TO_FRIEND = "app_update_message_to_friend";
        public static final String UNL_CARD_NUDGE = "unl_card_nudge";
        public static final String ADD_MONEY_CLICK = "add_money_click";
        public static final String MULTIPLIER = "multiplier";
        public static final String SCORE_SUBMIT_CALL_FAILED = "score_submit_call_failed";
        public static final String POLLFISH = "pollfish";
        public static final String TRAFFIC_SOURCE = "traffic_source";
        public static final String WINNING_AMOUNT = "winning_amount";
        public static final String WINNING_BALANCE = "winning_balance";
        public static final String QUIZ_TYPE = "quiz_type";
        public static final String SURVEY_COMPLETED_ELIGIBLE = "survey_completed_eligible";
        public static final String SURVEY_DROPPED = "survey_dropped";
        /**
         * These three events are recorded as profile_fetch_call, score_submit_call and
         * question_fetch_call. Their failure counterparts append _failed to each value.
         */
        public static final String BRIEF_PROFILE_CALL_EVENT = "profile_fetch_call";
        public static final String SCORE_SUBMIT_CALL_EVENT = "score_submit_call";
        public static final String QUESTION_CALL_EVENT = "question_fetch_call";
        public static final String CLOSE = "close";
        public static final String D7 = "d7";
        /**
         * Recorded as "display_postponed".
         */
        public static final String DISPLAY_POSTPOND = "display_postponed";
        public static final String FB_PLAY_MATCH = "fb_play_match";
        public static final String FB_PURCHASE = "fb_purchase";
        public static final String GUEST = "guest";
        public static final String GUEST_JOINED_ARENA = "guest_joined_arena";
        public static final String INSTAGRAM = "instagram";
        public static final String POST_MATCH_REMATCH = "post_match_rematch";
        /**
         * Recorded as "post_match_modal", not "post_match_share".
         */
        public static final String POST_MATCH_SHARE = "post_match_modal";
        public static final String POST_RECHARGE_CUMULATIVE = "post_recharge_cumulative";
        public static final String RESULT = "result";
        public static final String SHARE = "share";
    }

    /**
     * A second set of names, mostly property keys and values. Some values repeat constants in
     * Event, so either class yields the same recorded string.
     */
    public static class Param {
        /**
         * Recorded as "challenge_friend".
         */
        public static final String BIO_PLAY_MATCH = "challenge_friend ";
        /**
         * Same value as Event.INTERNET_FAILURE.
         */
        public static final String INTERNET_FAILURE_VALUE = "internet_failure";
        public static final String FAILURE_VALUE = "failure";
        public static final String SUCCESS_VALUE = "success";
        public static final String ID = "id";
        public static final String GAME_PLAY_PAGE= "gameplay";
        /**
         * Same values as Event.STATUS and Event.REASON.
         */
        public static final String STATUS_PROPERTY = "status";
        public static final String INTERNET_DISCONNECTED="internet_disconnected";
        public static final String REASON_PROPERTY = "reason";
        /**
         * Holds "called_from", the same value as Event.CALLED_FROM, not the "play_match" value of
         * Event.PLAY_MATCH.
         */
        public static final String PLAY_MATCH = "called_from";
        public static final String SOURCE_PROPERTY = "source";
        public static final String START_MATCH = "start_match";
        /**
         * Key that logEvent fills with the getLogTime string before it sends the event.
         */
        public static final String TIME_STAMP = "time_stamp";
        public static final String SMARTFOX_SUSPECT = "smartfox_suspect";
        /**
         * Same value as Event.SEARCHING.
         */
        public static final String SEARCHING_PAGE = "searching";
        /**
         * Recorded as "post_match", which differs from Event.POST_MATCH_PAGE ("post_match_page").
         */
        public static final String POST_MATCH_PAGE = "post_match";
        /**
         * Same value as Event.INITIATED.
         */
        public static final String INITIATED_VALUE = "initiated";
        /**
         * Property keys for voice chat; the event name itself is Event.EVENT_VOICE_CHAT
         * ("voice_chat").
         */
        public static final String VOICE_CHAT_PROPERTY_CALLED_FROM = "voice_chat_called_from";
        public static final String VOICE_CHAT_PROPERTY_STATUS = "voice_chat_status";
    }

}
