/*
 * Keeps two kinds of tournament state. The first is a static cache of card configs and match keys,
 * parsed from JSON strings held in TinyDB. The second is the player's current selection (category,
 * type, game type, id, powers and multiplier), also stored in TinyDB. loadTypes fills the cache
 * lazily, and getTournamentDetail and getMultiPlayerMatches call it before they read the cache.
 * eventEnterTournament and setGearUps write the selection, the getSelected methods and getPowers
 * read it back, and eventGameEnded resets only powers and multiplier. Leaderboard rows and ongoing
 * tournaments are handled through GameDBHelper.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentHandler
{
    public static final String TAG = "tournament_logs";

    //entry type
    public static final String CATEGORY_FRIENDS     = "friends";
    public static final String CATEGORY_RANDOM      = "random";

    private static final String KEY_SELECTED_CATEGORY  = "selected_category";
    private static final String KEY_SELECTED_TYPE      = "selected_type";
    private static final String KEY_SELECTED_GAME_TYPE = "selected_game_type";
    private static final String KEY_SELECTED_MULTIPLIER = "selected_multiplier";
    private static final String KEY_SELECTED_POWERS     = "selected_powers";
    private static final String KEY_SELECTED_ID         = "selected_id";
    private static final String TOURNAMENT_CARD_DETAILS = "tournament_card_details";

    public static final String KEY_SELECTED_QUIZ_TYPE   = "key_selected_quiz_type";

    public static final String TYPE_PRACTICE        = "net_practice";
    public static final String TYPE_ONE_ON_ONE      = "one_on_one";
    public static final String TYPE_MULTIPLAYER     = "multi_player";

    /**
     * Match keys parsed from the "new_multi_player_matches" string; an empty list here makes
     * loadTypes reload.
     */
    private static ArrayList <String> MULTIPLAYER_MATCHES = new ArrayList<>();
    /**
     * Working copy returned by getMultiPlayerMatches. Every caller gets this same instance, and it
     * is cleared and refilled on each call, so a list kept from an earlier call changes under its
     * holder.
     */
    private static ArrayList <String> NEW_MULTIPLAYER_MATCHES = new ArrayList<>();

    //powerup
    public static final String SLIDER       = "slider";
    public static final String BOUNCER      = "blink_all";
    public static final String REVERSE_SWING= "upside_down";
    public static final String YORKER       = "one_by_one";
    public static final String DIPPER       = "blink_1_by_1";
    public static final String TRIPPY       = "two_at_a_time";
    public static final String FIFTY_FIFTY  = "50-50";

    public static final String QUIZ_TYPE_GK     = "quiz_type_gk";
    public static final String QUIZ_TYPE_CRICKET= "quiz_type_cricket";

    public static int getEnergyBar(Context context)
    {
        return VirtualCurrencyHandler.getRespectiveCurrency(context,"energy_bars");
    }
    public static int getEnergyDrink(Context context)
    {
        return VirtualCurrencyHandler.getRespectiveCurrency(context,"energy_drinks");
    }
    public static int getCurrency(Context context)
    {
        return VirtualCurrencyHandler.getRespectiveCurrency(context,"cash");
    }

    /**
     * Only fills the static cache as a side effect; the list it returns is newly made and nothing
     * is added to it.
     */
    public static ArrayList<String> getTypes(Context context)
    {
        loadTypes(context);
        ArrayList <String> list =  new ArrayList<>();
        return list;
    }

    /**
     * Returns the match keys with one entry dropped, so at least two entries must be loaded or
     * remove throws IndexOutOfBoundsException. Example: [a, b, c] becomes [a, c] for cash paying
     * users and for builds other than "Garrivio", and [a, b] for other "Garrivio" users.
     */
    public static ArrayList<String> getMultiPlayerMatches(Context context)
    {
        loadTypes(context);
        NEW_MULTIPLAYER_MATCHES.clear();
        NEW_MULTIPLAYER_MATCHES.addAll(MULTIPLAYER_MATCHES);
        String baseApp = TinyDB.getInstance(context).getString("base_app");

        if(baseApp.equals("Garrivio"))
        {
            // A missing flag counts as a cash paying user because the default passed here is true.
            boolean isCashPayingUser = TinyDB.getInstance(context).getBoolean("cash_paying_user",true);

            // cash paying users lose the second entry, others lose the last one
            if(isCashPayingUser)
                NEW_MULTIPLAYER_MATCHES.remove(1);
            else
                NEW_MULTIPLAYER_MATCHES.remove(NEW_MULTIPLAYER_MATCHES.size()-1);
        }
        else
            NEW_MULTIPLAYER_MATCHES.remove(1);

        return NEW_MULTIPLAYER_MATCHES;
    }

    /**
     * True only if quizType is one of the strings in the JSON array stored in TinyDB under the key
     * given as type. Example: with ["quiz_type_gk"] stored, QUIZ_TYPE_GK gives true and
     * QUIZ_TYPE_CRICKET gives false.
     */
    public static boolean hasQuizTypeSupport(Context context, String type, String quizType)
    {
        ArrayList <String> list = getListOfQuizTypeMatches(context,type);
        return list.contains(quizType);
    }
    private static ArrayList <String> getListOfQuizTypeMatches(Context context, String type)
    {
        ArrayList<String> list = new ArrayList<>();

        try
        {
            // Every exception is caught, so a stored value that does not parse as a JSON array
            // yields an empty list, and hasQuizTypeSupport then answers false.
            JSONArray matchesJSON = new JSONArray(TinyDB.getInstance(context).getString(type));
            for(int i = 0; i < matchesJSON.length(); i++)
            {
                String match = matchesJSON.getString(i);
                list.add(match);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps each card key to its raw config. loadTypes reloads when this map or the match list is
     * empty.
     */
    private static HashMap<String,JSONObject> TOURNAMENT_TYPES =  new HashMap <> ();

    private static void loadTypes(Context context)
    {
        loadTypes(context,false);
    }

    /**
     * Reloads when the card map or the match list is empty, or when forced is true. Only
     * MULTIPLAYER_MATCHES is cleared; TOURNAMENT_TYPES entries are overwritten by key, so a card
     * dropped from the stored JSON stays cached until clear_TournamentCards_Data empties the map.
     */
    public static void loadTypes(Context context, boolean forced)
    {
        // An empty match list counts as unloaded, so a stored match array with no entries makes
        // every call parse both JSON strings again.
        if(TOURNAMENT_TYPES.size() == 0 || MULTIPLAYER_MATCHES.isEmpty() || forced)
        {
            MULTIPLAYER_MATCHES.clear();
            // A JSONException stops the load where it happens. Cards put before it stay in the
            // map, and if the match array fails to parse, the match list stays empty so the next
            // call tries again.
            try
            {
                JSONObject typesJSON;
                typesJSON = new JSONObject(getTournamentCardsDetails(context));
                Iterator <String>keys = typesJSON.keys();
                while (keys.hasNext()  )
                {
                    String    key       = keys.next();
                    JSONObject match_config =typesJSON.getJSONObject(key);
                    TOURNAMENT_TYPES.put(key, match_config);
                }

                JSONArray matchesJSON = new JSONArray(TinyDB.getInstance(context).getString("new_multi_player_matches"));
                for(int i = 0; i < matchesJSON.length(); i++)
                {
                    String match = matchesJSON.getString(i);
                    MULTIPLAYER_MATCHES.add(match);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts from the list PowerBallsMetadataHandler gives for the selected type, then moves each
     * selected power to the front. Each one is inserted at index 0 in turn, so they end up in
     * reverse selection order. Example: offered [a, b, c, d] with selected [c, a] becomes [c, a,
     * b, d], then [a, c, b, d]. A selected key absent from the offered list is still added.
     */
    public static ArrayList<String> getPowers(Context context)
    {
        ArrayList<String> list = new ArrayList<>();

        String type = getSelectedType(context);
        list.addAll(PowerBallsMetadataHandler.getPowerBallsListForTournament(type,context));

        ArrayList<String> selectedList = getSelectedPowers(context);
        if(selectedList != null && selectedList.size() > 0)
        {
            for(String item : selectedList)
            {
                list.remove(item);
                list.add(0,item);
            }
        }

        return list;
    }

    /**
     * Display name for a power key, or null for a key that matches none of the constants; a null
     * key throws NullPointerException.
     */
    public static String getPowerTitle(String key)
    {
        String title = null;

        if(key.equals(BOUNCER))
        {
            title = "BLINK ALL";
        }
        else if(key.equals(REVERSE_SWING))
        {
            title = "UPSIDE DOWN";
        }
        else if(key.equals(YORKER))
        {
            title = "ONE BY ONE";
        }
        else if(key.equals(SLIDER))
        {
            title = "SLIDER";
        }
        else if(key.equals(FIFTY_FIFTY))
        {
            title = "50-50";
        }
        else if(key.equals(DIPPER))
        {
            title = "BLINK 1 BY 1";
        }
        else if(key.equals(TRIPPY))
        {
            title = "TWO AT A TIME";
        }

        return title;
    }

    /**
     * Drawable id for a power key, 0 when the key matches none of the seven constants.
     */
    public static int getPowerImage(String key)
    {

        int resId = 0;

        if(key.equals(BOUNCER))
        {
            resId = R.drawable.ic_blink_all;
        }
        else if(key.equals(REVERSE_SWING))
        {
            resId = R.drawable.ic_upside_down;
        }
        else if(key.equals(YORKER))
        {
            resId = R.drawable.ic_one_by_one_unselected;
        }
        else if(key.equals(SLIDER))
        {
            resId = R.drawable.ic_slider;
        }
        else if(key.equals(FIFTY_FIFTY))
        {
            resId = R.drawable.ic_50_50;
        }
        else if(key.equals(DIPPER))
        {
            resId = R.drawable.ic_blink_once_unselected;
        }
        else if(key.equals(TRIPPY))
        {
            resId = R.drawable.ic_two_at_a_time_unselected;
        }

        return resId;
    }

    /**
     * Returns null when no cards could be loaded. When the card config lacks a field that
     * handleJSONData reads with a get call, the JSONException is logged. The object is still
     * returned, holding the values set before the failure plus its defaults.
     */
    public static TournamentMetadata getTournamentDetail(Context context, String matchKey)
    {

        loadTypes(context);
        TournamentMetadata metadata = null;
        if(TOURNAMENT_TYPES.size() > 0)
        {
            try
            {
                JSONObject jsonObject = TOURNAMENT_TYPES.get(matchKey);
                metadata = new TournamentMetadata();
                metadata.handleJSONData(matchKey, jsonObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return metadata;
    }


/**
 * Stores the raw card JSON only and does not rebuild the cached map. Callers need
 * loadTypes(context, true) or clear_TournamentCards_Data before getTournamentDetail sees the new
 * cards.
 */
public static void setTournamentDetails(Context context, String cards){
    TinyDB.getInstance(context).putString(TOURNAMENT_CARD_DETAILS,cards);

}

    private static String getTournamentCardsDetails(Context context)
    {
        String cards;

            cards = TinyDB.getInstance(context).getString(TOURNAMENT_CARD_DETAILS);

        return cards;
    }


    public static ArrayList<TournamentObject> getListOfOnGoing(Context context)
    {
        GameDBHelper gameDBhelper = GameDBHelper.getInstance(context);
        return gameDBhelper.listOfTournaments(context);
    }

    /**
     * Returns the same five fixed lines whatever selectedType is.
     */
    public static String[] getInstructions(String selectedType)
    {
        String instructions[] = {
                "Play against",
                "You earn 250 points for winning a completed match",
                "You earn 50 points for losing but completing a match",
                "You earn partial points if your opponent leaves the match",
                "Play as many matches as you want"
        };

        return instructions;
    }

    public static void setMuteStatusOfTournamentNotification(Context context, String id, boolean flag)
    {
        GameDBHelper gameDBhelper = GameDBHelper.getInstance(context);
        gameDBhelper.update_Tournament_Mute_Status(id,flag);
    }

    //=============DATA FOR ONGOING TOURNAMENT====================
    public static void eventEnterTournament(Context context, String category,String type,  String gameType, String id){
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putString(KEY_SELECTED_CATEGORY,category );
        tinyDB.putString(KEY_SELECTED_TYPE, type);
        tinyDB.putString(KEY_SELECTED_GAME_TYPE, gameType);
        tinyDB.putString(KEY_SELECTED_ID,id);
    }


    /**
     * Clears only the power and multiplier choices, leaving category, type, game type and id in
     * place for later reads.
     */
    public static void eventGameEnded(Context context)
    {
        TinyDB tinyDB = TinyDB.getInstance(context);
        tinyDB.putBoolean(KEY_SELECTED_MULTIPLIER, false);
        ArrayList<String> list = new ArrayList<>();
        tinyDB.putListString(KEY_SELECTED_POWERS,list);
    }

    public static int getFriendsLimit()
    {
        return 10;
    }

    public static boolean getMultiplierValue(Context context)
    {
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getBoolean(KEY_SELECTED_MULTIPLIER, false);
    }

    /**
     * Copies the set into a list for storage. A HashSet has no defined order, so the stored order,
     * and with it the front of the list built by getPowers, is not tied to the order the user
     * picked.
     */
    public static void setGearUps(Context context, HashSet <String> selectedGearUpsList, boolean isMultiplier)
    {
        TinyDB tinyDB = TinyDB.getInstance(context);
        ArrayList <String> powerList = new ArrayList<>();
        powerList.addAll(selectedGearUpsList);
        tinyDB.putListString(KEY_SELECTED_POWERS,powerList);
        tinyDB.putBoolean(KEY_SELECTED_MULTIPLIER,isMultiplier);
    }

    public static ArrayList <String> getSelectedPowers(Context context)
    {
        TinyDB tinyDB   = TinyDB.getInstance(context);
        ArrayList <String> powerList = tinyDB.getListString(KEY_SELECTED_POWERS);
      return powerList;
    }

    /**
     * Maps each stored key to its PowerBall through PowerModel. Keys that match none of the seven
     * constants are skipped, so the result may be shorter than getSelectedPowers.
     */
    public static ArrayList<PowerBall> getSelectedPowerBalls(Context context)
    {
        ArrayList<PowerBall>  powerBalls = new ArrayList<>();
        ArrayList <String> powers = getSelectedPowers(context);
        for(String power : powers)
        {
            if(power.equals(TournamentHandler.BOUNCER)){
                powerBalls.add(PowerModel.getBouncerPowerBall());
            }else if(power.equals(TournamentHandler.YORKER)){
                powerBalls.add(PowerModel.getYorkerPowerBall());
            }else if(power.equals(TournamentHandler.REVERSE_SWING)){
                powerBalls.add(PowerModel.getRSwingPowerBall());
            }else if(power.equals(TournamentHandler.SLIDER)){
                powerBalls.add(PowerModel.getSliderPowerBall());
            }else if(power.equals(TournamentHandler.TRIPPY)){
                powerBalls.add(PowerModel.getTrippyPowerBall());
            }else if(power.equals(TournamentHandler.DIPPER)){
                powerBalls.add(PowerModel.getDipperPowerBall());
            }else if(power.equals(TournamentHandler.FIFTY_FIFTY)){
                powerBalls.add(PowerModel.getFiftyPowerBall());
            }

        }
        return powerBalls;
    }
    public static boolean isFriendsMatch(Context context){
        return getSelectedCategory(context).equals(CATEGORY_FRIENDS);
    }

    public static boolean isRandomMatch(Context context){
        return getSelectedCategory(context).equals(CATEGORY_RANDOM);
    }

    public static String getSelectedCategory(Context context){
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getString(KEY_SELECTED_CATEGORY);
    }

    public static String getSelectedType(Context context){
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getString(KEY_SELECTED_TYPE);
    }

    public static String getSelectedGameType(Context context){
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getString(KEY_SELECTED_GAME_TYPE);
    }

    public static String getSelectedQuizType(Context context){
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getString(KEY_SELECTED_QUIZ_TYPE);
    }

    public static String getSelectedID(Context context){
        TinyDB tinyDB = TinyDB.getInstance(context);
        return tinyDB.getString(KEY_SELECTED_ID);
    }


    /**
     * Reorders the arguments into GamePlayHandler's context-first order; results arrive through
     * listener.
     */
    public static void loadGroupLeaderBoardFromNetwork(String tournament_id, String groupId, GamePlayHandler.GameContentListener listener, Context context){
        GamePlayHandler.getInstance().loadGroupLeaderBoard(context,tournament_id,groupId,listener);
    }

    // =======================LEADER BOARD PART========================

    public static String updateTournamentLeaderboard(Context context, JSONArray jsonArray)
    {
        String groupId = null;
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                CommonUtil.log("_logs","user entry json "+ object.toString());
                String username = object.getString("username");
                String name     = object.getString("name");
                String photo    = object.getString("photo");
                int rank    = object.getInt("rank");
                int points  = object.getInt("points");
                String gid  = object.getString("group_id");

                GameDBHelper.getInstance(context).updateTournamentUserEntry(gid,username,name,photo,points,rank);

                if(groupId == null && gid != null)
                    groupId = gid;
            }

            // Bumped once, only after every row has been written.
            DataVersionHandler.getInstance().updateLeaderBoardVersion();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return groupId;
    }

    /**
     * Empties only the card map; the next loadTypes call sees it empty and reloads both the cards
     * and the match list.
     */
    public static void clear_TournamentCards_Data(){
        TOURNAMENT_TYPES.clear();
    }
}
