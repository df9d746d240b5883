/*
 * Holds the game state for the signed-in player and the current opponent, keeps small per-install
 * flags in TinyDB, and sends game requests to the server through ScoresContentHandler under one
 * response key. Each request method stores a weak reference to the caller's listener under a
 * unique tag built from the request tag plus the listener's hash code, and sends that tag with the
 * call. A single ContentListener gets the replies, looks up the tag, cuts it back to the request
 * tag, parses the reply with the matching handleContent_ method, drops the registration and calls
 * the listener. addListeners must run before any reply can be routed. The profile and stats caches
 * are shared with the response parsers, and a counter tells screens when the player's own profile
 * or stats changed.
 */
package co.garrivio.game.model;

import android.app.Activity;
import android.content.Context;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.FacebookSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePlayHandler {

    //SINGLETON METHODS
    private static GamePlayHandler GAME_PLAY_HANDLER;

    /**
     * Creates the instance lazily on the first call; synchronized so two threads racing on that
     * first call still get the same object.
     */
    public static final synchronized GamePlayHandler getInstance() {
        if (GAME_PLAY_HANDLER == null)
            GAME_PLAY_HANDLER = new GamePlayHandler();

        return GAME_PLAY_HANDLER;
    }

    private GamePlayHandler() {

    }

    //TAGS PART
    private static final String REQUEST_KEY_GAME_PLAY = "GAME_PLAY_REQUEST_KEY";
    /**
     * Request tags chosen by callers; the dispatcher compares the part of the unique tag before
     * the first ':' with these constants to choose a parser.
     */
    public static final String REQUEST_TAG_OWN_PROFILE = "TAG_OWN_PROFILE";
    public static final String REQUEST_TAG_OTHER_PROFILE = "TAG_OTHER_PROFILE";
    public static final String REQUEST_TAG_BIO = "TAG_BIO";
    public static final String REQUEST_TAG_BRIEF_PROFILE = "TAG_BRIEF_PROFILE";
    public static final String REQUEST_TAG_OWN_STATS = "TAG_OWN_STATS";
    public static final String REQUEST_TAG_OTHER_STATS = "TAG_OTHER_STATS";
    public static final String REQUEST_TAG_MATCH_CONTENT = "TAG_MATCH_CONTENT";
    public static final String REQUEST_TAG_CONSUME_BOT = "TAG_CONSUME_BOT";
    public static final String REQUEST_TAG_GROUP_LEADER_BOARD = "TAG_GROUP_LEADER_BOARD";
    public static final String REQUEST_TAG_INVITE_GAME = "TAG_INVITE_GAME";
    public static final String REQUEST_TAG_IGNORE_INVITE_GAME = "TAG_IGNORE_INVITE_GAME";
    /**
     * The dispatcher has no branch for this tag, so its listener receives a null object together
     * with the status code.
     */
    public static final String REQUEST_TAG_ADD_FRIEND = "ADD_FRIEND";
    /**
     * Sent without a listener entry, so its reply reaches the dispatcher's else branch, where it
     * is matched by this exact string.
     */
    public static final String REQUEST_TAG_SUBMIT_APP_VERSION = "TAG_SUBMIT_APP_VERSION";
    public static final String REQUEST_TAG_GEAR_UP_CONSUMPTION = "GEAR_UP_CONSUMPTION";


    //INTERFACES
    public interface GameContentListener {
        /**
         * requestTag is the caller's own tag without the hash suffix; the type of content depends
         * on that tag (a profile, stats, a JSONObject, a String, a Boolean, or null); statusCode
         * is passed through unchanged from ScoresContentHandler.
         */
        void handleContent(String requestTag, Object content, int statusCode);

    }

    //WORKING VARIABLES BASED ON RESPONSE
    private GamePlayLogic gamePlayLogic;
    /**
     * In-memory counter that starts at 0 in each process; changeInProfileVersion raises it, and
     * screens compare a saved value against it through isVersionChangedOfProfile.
     */
    private int profileOrStatsVersion = 0;
    private UserGameProfile ownProfile = null;
    private UserGameStats ownStats = null;
    private UserGameProfile opponentProfile = null;
    private UserGameStats opponentStats = null;
    /**
     * Stats parsed for a level other than the cached profile's current level, keyed by that level
     * as a decimal string; for example, a reply for level 2 while the opponent is at level 3 is
     * stored under "2". Own and opponent replies share this map, so a later reply for the same
     * level replaces the earlier one.
     */
    private HashMap<String, UserGameStats> volatileUserStats = new HashMap<>();

    /**
     * Maps a unique tag such as "TAG_BIO:12345" to its listener; the weak reference does not keep
     * the listener, often a screen, from being garbage collected while a reply is pending.
     */
    private HashMap<String, WeakReference<GameContentListener>> mapOfGameContentListeners = new HashMap<>();
    /**
     * Maps each request tag to its current unique tag, so a new request with the same tag can find
     * and drop the earlier listener; this keeps at most one listener per request tag.
     */
    private HashMap<String, String> mapOfRequestTagAndUniqueTag = new HashMap<>();

    //PREFERENCE STRINGS AND KEYS
    private static final String PREFERENCE_KEY_GENDER = "GENDER_PREFERENCE";
    /**
     * TinyDB keys for per-install flags; each getter below supplies its own default when the key
     * is absent.
     */
    private static final String PREFERENCE_KEY_JOURNEY_BEGIN = "JOURNEY_BEGIN";
    private static final String PREFERENCE_KEY_PROMO_TAKEN = "PROMO_TAKEN";
    private static final String PREFERENCE_KEY_PROFILE_REQUESTED = "PREFERENCE_KEY_PROFILE_REQUESTED";
    private static final String PREFERENCE_KEY_ACHIEVEMENTS_LIST_UPDATE_REQUIRED = "ACHIEVEMENTS_LIST_UPDATE_REQUIRED";
    private static final String PREFERENCE_KEY_ACHIEVEMENTS_LIST_VERSION = "ACHIEVEMENTS_LIST_VERSION";
    private static final String PREFERENCE_KEY_PER_DAY_BIO_UPDATE = "BIO_UPDATE";
    private static final String PREFERENCE_KEY_APP_VERSION_ON_SERVER = "PREFERENCE_KEY_APP_VERSION_ON_SERVER";
    //supported methods
    public GamePlayLogic getGamePlayLogic() {
        // Created on first use and then reused; cleanUp leaves it in place.
        if (gamePlayLogic == null)
            gamePlayLogic = new GamePlayLogic();

        return gamePlayLogic;
    }

    public UserGameProfile getOwnGameProfile(Context context) {
        // Loaded from the database only while the cache is empty; later calls return the cached
        // object until cleanUp sets it to null.
        if (ownProfile == null) {
            ownProfile = UserGameProfile.loadProfileFromDB(context);
        }

        return ownProfile;
    }

    public UserGameProfile getOpponentGameProfile(String userId) {
        if (opponentProfile != null) {
            // A different opponent id (compared case-insensitively) replaces the cached profile
            // with a new one that holds only the id, and drops the opponent stats and the
            // level-keyed stats because they belonged to the previous opponent.
            if (opponentProfile.getId().equalsIgnoreCase(userId) == false) {
                opponentProfile = new UserGameProfile();
                opponentProfile.setId(userId);

                opponentStats = null;
                volatileUserStats.clear();
            }
        } else {
            opponentProfile = new UserGameProfile();
            opponentProfile.setId(userId);
        }
        return opponentProfile;
    }

    public UserGameProfile getOpponentGameProfile() {
        return opponentProfile;
    }

    /**
     * Reloads from the database whenever the requested level differs from the cached one. For
     * example, with level 2 cached, asking for 3 reloads, and asking for 3 again returns the
     * cache. The loader's result may be null, which updateStatsAsPerChangeInLevel treats as no
     * stored stats.
     */
    public UserGameStats getOwnGameStats(int level, Context context) {
        if (ownStats == null) {
            ownStats = UserGameStats.loadUserStatsFromDB(level, context);
        } else if (ownStats.getLevel() != level) {
            ownStats = UserGameStats.loadUserStatsFromDB(level, context);
        }
        return ownStats;
    }

    /**
     * Returns null whenever no opponent stats are cached; nothing else is checked in that case.
     */
    public UserGameStats getOpponentGameStats(String userId) {
        if (opponentStats != null) {
            // For the same opponent whose level moved, the stats for the new level come from
            // volatileUserStats and may be null if no reply for that level arrived; for a
            // different id, the profile is cleared as well.
            if (opponentProfile != null && opponentProfile.getId().equalsIgnoreCase(userId)) {
                if (opponentProfile.getLevel() != opponentStats.getLevel())
                    opponentStats = volatileUserStats.get(String.valueOf(opponentProfile.getLevel()));
            } else {
                opponentProfile = null;
                opponentStats = null;
                volatileUserStats.clear();
            }
        }

        return opponentStats;
    }

    public UserGameStats getOpponentGameStats(String userId, int level) {

        return null;
    }

    /**
     * Merges one match's stats into the new level's record and saves it, and if the level changed,
     * makes sure a record exists for the old level. Because getOwnGameStats replaces the cache
     * each time the level differs, after a level change ownStats holds the old level's stats, or
     * null, rather than the new one's.
     */
    public void updateStatsAsPerChangeInLevel(String entryId, UserGameStats stats,
                                              int newLevel, String newSubLevel, int oldLevel, String oldSubLevel, Context context) {

        //for new level
        UserGameStats newGameStats = getOwnGameStats(newLevel, context);
        if (newGameStats == null) {
            // A record created here is saved but not stored in the ownStats cache; the next
            // getOwnGameStats for this level reads it back from the database.
            newGameStats = new UserGameStats(newLevel, newSubLevel);
            newGameStats.updateUserStats(stats);
        } else {
            newGameStats.updateUserStats(stats);
        }

        UserGameStats.saveUserStats(newGameStats, newLevel, entryId, context);

        //for already present level
        if (newLevel != oldLevel) {
            UserGameStats gameStats = getOwnGameStats(oldLevel, context);
            if (gameStats == null) {
                gameStats = new UserGameStats(oldLevel, oldSubLevel);
                // Only written when no record exists, so an existing old-level record is left as
                // it is.
                UserGameStats.saveUserStats(gameStats, entryId, context);
            }
        }


        // Raises the counter so screens that hold an older version number know to reload profile
        // and stats.
        changeInProfileVersion();
    }

    public void earnedFansOnInvite(Context context) {
        UserGameProfile profile = getOwnGameProfile(context);

        // Adds 10 fans and lowers the fans still needed by 10, with a floor of 0: total 95 and
        // required 6 become 105 and 0.
        profile.updateFans(profile.getTotalFans() + 10
                , Math.max(0, profile.getRequiredFansToNextLevel() - 10));

        // Saved before the counter is raised, so a screen reacting to the new version reads the
        // updated profile.
        UserGameProfile.saveUserProfile(profile, context);
        changeInProfileVersion();
    }

    public int getProfileOrStatsVersion() {
        return profileOrStatsVersion;
    }

    public boolean isVersionChangedOfProfile(int version) {
        // Strictly greater: a screen that stored getProfileOrStatsVersion() gets true only after a
        // later increase, and the counter goes back to 0 when the process restarts.
        if (profileOrStatsVersion > version)
            return true;
        else
            return false;
    }

    public boolean isGenderPreferenceGiven(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        // A preference counts as given only once the key exists; isGenderPreferenceMale reports
        // true while it is absent.
        if (tinyDB.contains(PREFERENCE_KEY_GENDER))
            return true;

        return false;
    }

    public boolean isGenderPreferenceMale(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getBoolean(PREFERENCE_KEY_GENDER, true);
    }

    public void setGenderPreference(boolean male, Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putBoolean(PREFERENCE_KEY_GENDER, male);
    }

    public void gamePromoTaken(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putBoolean(PREFERENCE_KEY_PROMO_TAKEN, true);
    }

    public boolean isGamePromoTaken(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        // Reports false until gamePromoTaken has stored true.
        return tinyDB.getBoolean(PREFERENCE_KEY_PROMO_TAKEN, false);
    }

    public boolean isOwnProfileRequestRequired(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        // Defaults to true, so a fresh install asks for its own profile; the Pending call sets the
        // flag back to true and the Completed call clears it.
        return tinyDB.getBoolean(PREFERENCE_KEY_PROFILE_REQUESTED, true);
    }

    public void requestOwnProfile_Pending(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putBoolean(PREFERENCE_KEY_PROFILE_REQUESTED, true);
    }

    public void requestOwnProfile_Completed(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putBoolean(PREFERENCE_KEY_PROFILE_REQUESTED, false);
    }

    public boolean isAchievementsListCallRequired(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        // Also defaults to true until updateAchievementsListCallCompleted stores false.
        return tinyDB.getBoolean(PREFERENCE_KEY_ACHIEVEMENTS_LIST_UPDATE_REQUIRED, true);
    }

    public void updateAchievementsListCallCompleted(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putBoolean(PREFERENCE_KEY_ACHIEVEMENTS_LIST_UPDATE_REQUIRED, false);
    }

    public boolean syncAchievementsImagesIfRequired(Context context) {

        // When no achievement lacks an image, this returns true without syncing; otherwise it
        // returns whatever the helper's sync reports.
        ArrayList list = GameDBHelper.getInstance(context).listOfAchievements_WithoutImage();

        if (list.size() > 0)
            return GameDBHelper.getInstance(context).syncAchievementImages(context, list);
        else
            return true;

    }

    public int getAchievementsListVersion(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        // Reports 1 until a version has been stored.
        return tinyDB.getInt(PREFERENCE_KEY_ACHIEVEMENTS_LIST_VERSION, 1);
    }

    public void updateAchievementsListVersion(Context context, int version) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putInt(PREFERENCE_KEY_ACHIEVEMENTS_LIST_VERSION, version);
    }

    public void perDayBioCallCompleted(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Only the day of the year (1 to 366) is stored, so the same value comes back on the same
        // date a year later.
        int presentDay = calendar.get(Calendar.DAY_OF_YEAR);
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putInt(PREFERENCE_KEY_PER_DAY_BIO_UPDATE, presentDay);
    }


    public void updateAppVersionOnServerIfRequired(Context context) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        // The server-side version is written locally only by the dispatcher after a 200 reply to
        // SUBMIT_APP_VERSION, so this keeps submitting on every call until one submission
        // succeeds.
        String serverVersionName = tinyDB.getString(PREFERENCE_KEY_APP_VERSION_ON_SERVER);

        String currentVersionName = CommonUtil.getBuildConfig();

        // Case-insensitive comparison; any difference between the build and the stored name
        // triggers a submission.
        if (currentVersionName.equalsIgnoreCase(serverVersionName) == false) {
            //server contains the previous version, you need to update on server too

            submitAppVersion(REQUEST_TAG_SUBMIT_APP_VERSION, context);
        }

    }

    /**
     * Sends the plain request tag with no entry in the listener maps, so the reply goes to the
     * dispatcher's else branch, which records the version on success.
     */
    private void submitAppVersion(String requestTag, Context context) {
        HashMap<String, String> parameters = new HashMap<>();

        // Every request in this class sends the same four fields: the stored user jid and
        // password, the build's version name and the device id.
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        ScoresContentHandler.getInstance().requestCall("SUBMIT_APP_VERSION", parameters, REQUEST_KEY_GAME_PLAY, requestTag);

    }

//    end of application specific flags


    //PUBLIC METHODS TO COMMUNICATE WITH SERVER
    public void inviteForGame(String friend, String msg,String requestTag, GameContentListener listener, Context context){
        // The unique tag calls listener.hashCode(), so the listener must not be null. The reply is
        // parsed by handleContent_GameInvite only when the caller passes REQUEST_TAG_INVITE_GAME
        // or REQUEST_TAG_IGNORE_INVITE_GAME.
        String tag = requestTag + ":" + listener.hashCode();
        // A pending request with the same tag loses its listener: with "TAG_INVITE_GAME:111"
        // registered, a call from a listener with hash 222 removes that entry and registers
        // "TAG_INVITE_GAME:222", so the older reply finds nothing. If the same listener calls
        // twice, both replies share one key, and only the first reply is delivered.
        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));
        parameters.put("opponent_jid",friend);
        parameters.put("msg",msg);

        // The unique tag travels with the request and comes back as the requestKey in the
        // dispatcher.
        ScoresContentHandler.getInstance().requestCall("GAME_INVITE", parameters, REQUEST_KEY_GAME_PLAY, tag);

    }

    public void requestConsumptionOfGearUps(String requestTag, GameContentListener listener, TournamentMetadata tournamentMetadata,Context context){
        String tag = requestTag + ":" + listener.hashCode();
        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));
        // The match type comes from the tournament metadata; the metadata object must not be null.
        parameters.put("match_type",tournamentMetadata.getGameType());

        // The selected powers and, when the multiplier is on, the multiplier's name are added to
        // the list returned by TournamentHandler.
        ArrayList<String> gearUpItemsList = TournamentHandler.getSelectedPowers(context);
        boolean useMultiply = TournamentHandler.getMultiplierValue(context);
        if (useMultiply){
            gearUpItemsList.add(MultiplierMetadataHandler.getName(context));
        }

        JSONArray array = new JSONArray();
        for (String item:gearUpItemsList)
            array.put(item);

        // item_list is sent as JSON array text, for example ["a","b"].
        parameters.put("item_list",array.toString());


        ScoresContentHandler.getInstance().requestCall("GEAR_UP_CONSUMPTION", parameters, REQUEST_KEY_GAME_PLAY, tag);

    }

    /**
     * Replies to this request are parsed only if the caller's tag matches a dispatcher branch;
     * with REQUEST_TAG_ADD_FRIEND the listener receives null.
     */
    public void requestToAddAsFriendOnServer(String requestTag, GameContentListener listener, Context context, String friend){
        String tag = requestTag + ":" + listener.hashCode();
        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));
        parameters.put("friend",friend);



        ScoresContentHandler.getInstance().requestCall("ADD_FRIEND", parameters, REQUEST_KEY_GAME_PLAY, tag);

    }


	/**
	 * Cancels the listener registered for a request tag; a reply arriving later finds no entry and
	 * is ignored unless it is the app version submission.
	 */
	public void removeRequestTag(String requestTag){
		if(mapOfRequestTagAndUniqueTag != null){
			String tag = mapOfRequestTagAndUniqueTag.remove(requestTag);
			if(tag != null)
				mapOfGameContentListeners.remove(tag);
		}

	}


    /**
     * The caller's tag chooses the parser: REQUEST_TAG_OWN_PROFILE updates the cached own profile
     * and REQUEST_TAG_OTHER_PROFILE replaces the opponent profile.
     */
    void loadGameProfile(String entryId,String requestTag, GameContentListener listener, Context context) {
        String tag = requestTag + ":" + listener.hashCode();

        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("ID", entryId);
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        ScoresContentHandler.getInstance().requestCall("USER_GAME_PROFILE", parameters, REQUEST_KEY_GAME_PLAY, tag);

    }

    /**
     * The level id is sent as text; the parser keeps the reply as current stats only when its
     * level matches the cached profile's level.
     */
    void loadGameStats(String entryId,String levelId, String requestTag, GameContentListener listener, Context context) {
        String tag = requestTag + ":" + listener.hashCode();

        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("ID", entryId);
        parameters.put("LEVEL_ID", levelId);
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        ScoresContentHandler.getInstance().requestCall("USER_GAME_STATS", parameters, REQUEST_KEY_GAME_PLAY, tag);

    }


    /**
     * Sends only the common fields; the reply is handed back as a parsed JSONObject under
     * REQUEST_TAG_BIO.
     */
    void loadBio(String requestTag, GameContentListener listener, Context context) {
        String tag = requestTag + ":" + listener.hashCode();

        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        ScoresContentHandler.getInstance().requestCall("USER_BIO", parameters, REQUEST_KEY_GAME_PLAY, tag);

    }

    /**
     * The reply parser writes into opponentProfile, so getOpponentGameProfile(userId) has to run
     * first. The analytics event is pushed right after the request is queued.
     */
    void loadBriefProfile(String entryId, String requestTag, GameContentListener listener, Context context) {
        String uniqueTag = requestTag + ":" + listener.hashCode();

        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(uniqueTag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, uniqueTag);

        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));
        parameters.put("ID",entryId);

        ScoresContentHandler.getInstance().requestCall("USER_BRIEF_PROFILE", parameters, REQUEST_KEY_GAME_PLAY, uniqueTag);
        FirebaseUtil.cleverTapPushEventswithProperties(context,"profile_fetch_call","status","initiated");

    }

    /**
     * Both flags may be set together; reward_amount is sent only for one-on-one games, as decimal
     * text.
     */
    void loadGameContent(String subLevelId ,String levelId, String entryId, int reward_amount, String requestTag,GameContentListener listener
            , boolean oneOnOne, boolean isGKQuiz, Context context) {
        String tag = requestTag + ":" + listener.hashCode();

        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }

        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        parameters.put("SUB_LEVEL_ID", subLevelId);
        parameters.put("LEVEL_ID", levelId);
        parameters.put("ID", entryId);

        if(oneOnOne){
            parameters.put("game_type","one_on_one");
            parameters.put("reward_amount",reward_amount + "");
        }
        if(isGKQuiz){
            parameters.put("key_selected_quiz_type","quiz_type_gk");
        }

        ScoresContentHandler.getInstance().requestCall("GAME_QUESTIONS", parameters, REQUEST_KEY_GAME_PLAY, tag);
        FirebaseUtil.cleverTapPushEventswithProperties(context,"question_fetch_call","status","initiated");
    }

  /**
   * metadata_version and entry_fee are sent as decimal text; the reply under
   * REQUEST_TAG_CONSUME_BOT updates the three currency balances.
   */
  void consumeOneOnOneBotCost(String entryId,int version, int rewardAmount, String requestTag,GameContentListener listener
           , Context context){
      String tag = requestTag + ":" + listener.hashCode();

      if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
          mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
          mapOfRequestTagAndUniqueTag.remove(requestTag);
      }

      mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
      mapOfRequestTagAndUniqueTag.put(requestTag, tag);

      HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("metadata_version",version +"");
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        parameters.put("ID",entryId);
        parameters.put("entry_fee",rewardAmount + "");

      ScoresContentHandler.getInstance().requestCall("CONSUMPTION_ONE_ON_ONE", parameters, REQUEST_KEY_GAME_PLAY, tag);

  }

    /**
     * The group id is sent as group_id; a successful reply comes back as the parsed JSONObject.
     */
    void loadGroupLeaderBoard(Context context, String ID, String requestTag, GameContentListener listener) {
        String tag = requestTag + ":" + listener.hashCode();

        if (mapOfRequestTagAndUniqueTag.containsKey(requestTag) == true) {
            mapOfGameContentListeners.remove(mapOfRequestTagAndUniqueTag.get(requestTag));
            mapOfRequestTagAndUniqueTag.remove(requestTag);
        }
        mapOfGameContentListeners.put(tag, new WeakReference<>(listener));
        mapOfRequestTagAndUniqueTag.put(requestTag, tag);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", TinyDB.getInstance(context).getString("userjid"));
        parameters.put("password", TinyDB.getInstance(context).getString("password"));
        parameters.put("apk_version", CommonUtil.getBuildConfig());
        parameters.put("udid", CommonUtil.getDeviceId(context));

        parameters.put("group_id", ID);

        ScoresContentHandler.getInstance().requestCall("GROUP_LEADER_BOARD", parameters, REQUEST_KEY_GAME_PLAY, tag);
    }

    //INTERNAL METHODS
    private void changeInProfileVersion() {
        profileOrStatsVersion++;
    }


    //PRELIMINARY METHODS TO HANDLE RESPONSE
    private Object handleContent_UserProfile(String requestTag, String content, int status) {
        // Returns null for any status other than 200. For the own profile, the parsed values are
        // copied into the cached ownProfile and that cached object is returned, so existing
        // references see the update; this needs getOwnGameProfile to have run first, or the call
        // throws inside the dispatcher. The version counter is not raised here.
        UserGameProfile profile = null;
        if (status == 200) {
            profile = UserGameProfile.parseJSON(content);

            if (requestTag.equals(REQUEST_TAG_OWN_PROFILE)) {
                ownProfile.setProfile(profile);
                profile = ownProfile;
            } else if (requestTag.equals(REQUEST_TAG_OTHER_PROFILE)) {
                opponentProfile = profile;
            }
        }
        return profile;
    }

    /**
     * Stats matching the cached profile's level become current; others go into volatileUserStats
     * by level. For example, with the own profile at level 4, a level-4 reply sets ownStats and a
     * level-2 reply is stored under "2". With no profile cached, the stats are only returned.
     */
    private Object handleContent_UserStats(String requestTag, String content, int status) {
        UserGameStats stats = null;

        if (status == 200) {
            stats = UserGameStats.parseJSON(content);

            if (requestTag.equals(REQUEST_TAG_OWN_STATS)) {
                if (ownProfile != null) {
                    int presentLevel = ownProfile.getLevel();
                    if (presentLevel == stats.getLevel())
                        ownStats = stats;
                    else
                        volatileUserStats.put(String.valueOf(stats.getLevel()), stats);
                }
            } else if (requestTag.equals(REQUEST_TAG_OTHER_STATS)) {
                if (opponentProfile != null) {

                    int presentLevel = opponentProfile.getLevel();
                    if (presentLevel == stats.getLevel())
                        opponentStats = stats;
                    else
                        volatileUserStats.put(String.valueOf(stats.getLevel()), stats);

                }
            }
        }

        return stats;
    }

    /**
     * Returns the parsed object whenever content is valid JSON; reading "status" only logs a stack
     * trace when that field is missing, and the object is still returned. Content that is not JSON
     * gives null.
     */
    private Object handleContent_Bio(String content, int status) {
        JSONObject object = null;
        if (status == 200) {
            try {
                object = new JSONObject(content);
                object.getInt("status");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Returns opponentProfile in every case, including failures, so the listener can get an
     * unchanged or null profile. On an inner status of 200, the profile is parsed from the object
     * and the stats from the raw text, then both are merged into the opponent cache;
     * opponentProfile must not be null.
     */
    private Object handleContent_BriefProfile(String content, int status) {
        if (status == 200) {
            try {
                JSONObject object = new JSONObject(content);
                int res = object.getInt("status");
                if (res == 200) {
                    UserGameProfile profile = UserGameProfile.parseJSON(object);
                    UserGameStats stats = UserGameStats.parseJSON(content);

                    opponentProfile.setBriefProfile(profile);
                    opponentStats = stats;
                    opponentStats.updateInfoBasedOnProfile(opponentProfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return opponentProfile;
    }

    /**
     * An inner status of 200 returns what setUpGameRules reports. With status 45 and an active
     * activity, the update data is saved with the SDK's application context, the game client's
     * listener is removed before the client is destroyed, and the activity is finished. Without an
     * active activity nothing happens, and both cases return false.
     */
    private Object handleContent_MatchContent(String content, int status) {
        boolean success = false;
        if (status == 200) {
            try {
                JSONObject object = new JSONObject(content);
                int res = object.getInt("status");
                if (res == 200) {
                    success = getGamePlayLogic().setUpGameRules(object);
                } else if (res == 45){
                    Activity activity = CustomAppCompatActivity.getActiveActivity();
                    if (activity!=null){
                        JSONObject update = object.getJSONObject("update");
                        UserUtil.setAppUpdate(FacebookSdk.getApplicationContext(), update.toString());
                        //destroy socket and listeners

                        GameClient.getInstance().removeGameListener();
                        GameClient.getInstance().onDestroy();
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return success;
    }

    /**
     * An inner status of 200 or 150 returns true. On 200, success is set before the "user" block
     * is read, so a missing or malformed block is logged but still reported as success. The
     * balances are updated only when an activity is active.
     */
    private Object handleContent_ConsumeBotCost(String content,int status){
        boolean success = false;
        if (status == 200) {
            try {
                JSONObject object = new JSONObject(content);
                int res = object.getInt("status");
                if (res == 200){
                    success = true;

                    CustomAppCompatActivity activity = CustomAppCompatActivity.getActiveActivity();
                    if (activity != null){
                        JSONObject userBalanceInfo = object.getJSONObject("user");

                        int energyDrinks = userBalanceInfo.getInt("energy_drinks");
                        int cash = userBalanceInfo.getInt("winning_balance");
                        int energyBars = userBalanceInfo.getInt("energy_bars");

                        //update balance
                        VirtualCurrencyHandler.updateRespectiveCurrency(activity,energyBars
                                ,"energy_bars");
                        VirtualCurrencyHandler.updateRespectiveCurrency(activity,energyDrinks
                                ,"energy_drinks");
                        VirtualCurrencyHandler.updateRespectiveCurrency(activity,cash
                                ,"cash");
                    }

                    success = true;
                } else if (res == 150){
                    success = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        return success;
    }

    /**
     * Returns Boolean true only when both the outer and the inner status are 200.
     */
    private Object handleContent_SubmitGender(String content, int status) {
        Boolean success = false;
        if (status == 200) {
            try {
                JSONObject object = new JSONObject(content);
                int res = object.getInt("status");
                if (res == 200) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return success;
    }


    /**
     * Returns the parsed JSONObject on an inner status of 200 and Boolean false otherwise, so
     * listeners must check the type before using it.
     */
    private Object handleContent_GameInvite(String content, int status) {
        Object result = false;
        if (status == 200) {
            try {
                JSONObject object = new JSONObject(content);
                int res = object.getInt("status");
                if (res == 200) {
                    result = object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Checks only the outer status; the inner status in the body is left for the listener to read
     * from the raw string.
     */
    private Object handleContent_GearUpConsumption(String content, int status){
        Boolean isSuccess = false;
        // a successful call hands the raw response on, otherwise false
        if (status == 200){
            return content;
        }
        return isSuccess;
    }

    /**
     * Same shape as the invite parser: a JSONObject on an inner status of 200, otherwise Boolean
     * false.
     */
    private Object handleContent_GroupLeaderBoard(String content, int status) {
        Object result = false;
        if (status == 200) {
            try {
                JSONObject object = new JSONObject(content);
                int res = object.getInt("status");
                if (res == 200) {
                    result = object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Registers the dispatcher under this class's response key; until this runs, no reply is
     * routed to any GameContentListener.
     */
    public void addListeners() {
        //add content listener for game content
        ScoresContentHandler.getInstance().addResponseListener(gamePlayContentListener, REQUEST_KEY_GAME_PLAY);
    }

    /**
     * Unregisters the dispatcher and drops every listener; entries in mapOfRequestTagAndUniqueTag
     * are left in place.
     */
    private void removeListeners() {
        //remove all content listeners here
        ScoresContentHandler.getInstance().removeResponseListener(REQUEST_KEY_GAME_PLAY);
        mapOfGameContentListeners.clear();
    }

    /**
     * Clears the caches and the listener map, so pending replies find no listener and the next
     * getOwnGameProfile reloads from the database. The request-tag map, the version counter,
     * gamePlayLogic and the ScoresContentHandler registration stay as they are.
     */
    public void cleanUp(){
        ownProfile = null;
        ownStats = null;
        opponentProfile = null;
        opponentStats = null;
        volatileUserStats.clear();
        mapOfGameContentListeners.clear();
    }

    /**
     * Single entry point for every reply sent with REQUEST_KEY_GAME_PLAY; requestKey is the unique
     * tag that went out with the request.
     */
    private ScoresContentHandler.ContentListener gamePlayContentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestKey, String content, int statusCode) {

            //find the weak reference of Listener present in the string
            WeakReference<GameContentListener> weakReference = mapOfGameContentListeners.get(requestKey);

            // No entry means the request was replaced, cancelled or cleared, or it is the app
            // version submission, which never registers one.
            if (weakReference != null) {
                GameContentListener listener = weakReference.get();

                // When the listener has been collected, nothing is removed here, so its entries
                // stay until the same request tag is used again or the maps are cleared.
                if (listener != null) {
                    // The tag is cut at the first colon: "TAG_BIO:12345" gives "TAG_BIO", and a
                    // key without a colon is used whole. Request tags therefore must not contain
                    // ':'.
                    int temp = requestKey.indexOf(':');
                    String requestTag;
                    if (temp == -1)
                        requestTag = requestKey;
                    else {
                        requestTag = requestKey.substring(0, temp);
                    }
                    Object object = null;
                    // A tag with no matching branch leaves the object null, and the listener still
                    // gets the status code.
                    if (requestTag.equals(REQUEST_TAG_OWN_PROFILE) || requestTag.equals(REQUEST_TAG_OTHER_PROFILE))
                        object = handleContent_UserProfile(requestTag, content, statusCode);
                    else if (requestTag.equals(REQUEST_TAG_OWN_STATS) || requestTag.equals(REQUEST_TAG_OTHER_STATS))
                        object = handleContent_UserStats(requestTag, content, statusCode);
                    //CUSTOM PART

                    else if (requestTag.equals(REQUEST_TAG_BIO)) {
                        object = handleContent_Bio(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_BRIEF_PROFILE)) {
                        object = handleContent_BriefProfile(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_MATCH_CONTENT)) {
                        object = handleContent_MatchContent(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_INVITE_GAME)) {
                        object = handleContent_GameInvite(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_IGNORE_INVITE_GAME)) {
                        object = handleContent_GameInvite(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_GROUP_LEADER_BOARD)) {
                        object = handleContent_GroupLeaderBoard(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_GEAR_UP_CONSUMPTION)){
                        object = handleContent_GearUpConsumption(content, statusCode);
                    } else if (requestTag.equals(REQUEST_TAG_CONSUME_BOT)){
                        object = handleContent_ConsumeBotCost(content, statusCode);
                    }


                    //remove the listener and requestKey once, before the listener runs, so a
                    //request it makes again under the same tag keeps its own entry.
                    mapOfGameContentListeners.remove(requestKey);
                    // Both entries are gone before the listener runs, so a request that the
                    // listener issues from inside its callback registers cleanly.
                    mapOfRequestTagAndUniqueTag.remove(requestTag);
                    listener.handleContent(requestTag, object, statusCode);
                }
            } else {

                //handling app version update, which is sent with no listener

                if (requestKey.equalsIgnoreCase(REQUEST_TAG_SUBMIT_APP_VERSION)){
                    // Only a 200 reply stores the current build name, which stops
                    // updateAppVersionOnServerIfRequired from submitting again.
                    if (statusCode == 200){
                        TinyDB tinyDB = TinyDB.getInstance(null);
                        if (tinyDB != null)
                            tinyDB.putString(PREFERENCE_KEY_APP_VERSION_ON_SERVER, CommonUtil.getBuildConfig());
                    }
                }
            }

        }
    };

}
