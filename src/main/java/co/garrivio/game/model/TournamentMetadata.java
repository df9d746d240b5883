/*
 * Holds one tournament card's settings. They are filled either by the constructor that takes
 * display values or by handleJSONData, which TournamentHandler calls with one card's JSON object
 * and its card key. Getters return fields as they stand, except isFreeMatch, isTypeOneOnOne and
 * getCashForPlayers, which derive answers from the entry fee, the game type and the reward array.
 */
package co.garrivio.game.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentMetadata
{
    /**
     * After handleJSONData, type holds the card key while gameType holds the JSON game_type.
     * isTypeOneOnOne tests gameType, and the display-value constructor leaves gameType at
     * TYPE_MULTIPLAYER.
     */
    private String  type                =   TournamentHandler.TYPE_MULTIPLAYER;
    private String gameType             =  TournamentHandler.TYPE_MULTIPLAYER;
    private String title                =   null;
    private String subtitle             =   null;

    private int     cashFee             =   0;
    private int     cashWin             =   0;
    private int     maxPlayers          =   0;
    private boolean friendsSupport      =   false;
    private int     inviteWait_InMinutes=   0;
    /**
     * These are 0 before parsing, but -1 after handleJSONData when the JSON lacks the matching
     * key.
     */
    private int     inactiveRandom_1    =   0;
    private int     inactiveRandom_2    =   0;

    private boolean isLocked            =   false;
    private int     unlockLevel         =   0;
    private int     unlockCashMatchLevel = 0;

    private int     requiredLife        =   0;
    private int     searchTime          =   0;
    private int     friendSearchTime    =   0;
    /**
     * Stays -4 only until handleJSONData runs, which requires attack_card_point.
     */
    private int     attackPoint         =   -4;
    private String matchGroupId         = null;
    private int freedomPassMinFactor    =   0;

    private String startColor;
    private String endColor;
    /**
     * Cash reward per finishing position; set only by handleJSONData.
     */
    private JSONArray rewardList;

    TournamentMetadata()
    {

    }
    TournamentMetadata(
            String type,
            String title,
            String subtitle,
            int  cashFee,
            int  cashWin,
            int  maxPlayers,
            boolean friendsSupport,
            String startColor,
            String endColor)
    {
        this.type           =   type;
        this.title          =   title;
        this.subtitle       =   subtitle;
        this.cashFee        =   cashFee;
        this.cashWin        =   cashWin;
        this.maxPlayers     =   maxPlayers;
        this.friendsSupport =   friendsSupport;
        this.startColor     =   startColor;
        this.endColor       =   endColor;
    }

    public String getType()
    {
        return type;
    }
    public String getGameType() { return gameType; }

    public String getTitle()
    {
        return title;
    }
    public String getSubtitle()
    {
        return subtitle;
    }
    public int getCashFee()
    {
        return cashFee;
    }
    public int getRequiredLife() {
        return requiredLife;
    }

    public void setRequiredLife(int requiredLife) {
        this.requiredLife = requiredLife;
    }

    public int getCashWin()
    {
        return cashWin;
    }

    public boolean isTypeOneOnOne()
    {
        return gameType.equals(TournamentHandler.TYPE_ONE_ON_ONE);
    }

    public int getMaxPlayers()
    {
        return maxPlayers;
    }
    public boolean getFriendsSupport()
    {
        return friendsSupport;
    }
    public String getStartColor()
    {
        return startColor;
    }
    public String getEndColor()
    {
        return endColor;
    }
    public int getInviteWait_InMinutes()
    {
        return inviteWait_InMinutes;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public int getUnlockLevel()
    {
        return unlockLevel;
    }
    public int getInactiveRandom_1() {
        return inactiveRandom_1;
    }
    public int getInactiveRandom_2() {
        return inactiveRandom_2;
    }
    public int getSearchTime() {
        return searchTime;
    }
    public int getFriendSearchTime() {
        return friendSearchTime;
    }
    public String getMatchGroupId(){return matchGroupId;}

    public boolean isFreeMatch()
    {
        return cashFee == 0;
    }
    public int getFreedomPassMinFactor()
    {
        return freedomPassMinFactor;
    }


    /**
     * Reads rewardList at a zero-based pos; a position outside the array raises JSONException,
     * which is logged and gives 0. Example: reward_list [500, 200] returns 200 for pos 1 and 0 for
     * pos 2.
     */
    public int getCashForPlayers(int pos)
    {
        int cash = 0;
        try
        {
            cash =  rewardList.getInt(pos);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return cash;
    }

    public int getUnlockCashMatchLevel()
    {
        return unlockCashMatchLevel;
    }
    public int getAttackPoint() {
        return attackPoint; }

    /**
     * Each get call throws JSONException when its key is absent, and fields are assigned in order,
     * so a failure leaves earlier fields set. A null reward gives 0, and friends_support and the
     * two inactive times are optional. level and level_cmc are required only when locked is
     * present. Both colours come from card_colour, and the subtitle is always "Challenge".
     */
    void handleJSONData(String type, JSONObject contentObject) throws JSONException {
        this.type       = type;
        this.title      = contentObject.getString("name");
        this.subtitle   = "Challenge";
        this.cashFee    = contentObject.getInt("entry_fee");
        this.cashWin    = contentObject.isNull("reward") ? 0 : contentObject.getInt("reward");
        this.maxPlayers = contentObject.getInt("max_players");
        this.friendsSupport = contentObject.optBoolean("friends_support",false);
        this.startColor = contentObject.getString("card_colour");
        this.endColor   = contentObject.getString("card_colour");
        this.gameType   = contentObject.getString("game_type");
        this.requiredLife = contentObject.getInt("lives");
        this.searchTime = contentObject.getInt("search_time");
        this.friendSearchTime = contentObject.getInt("friend_search_time");

        if(contentObject.has("locked"))
        {
            this.isLocked    = contentObject.getBoolean("locked");
            unlockLevel = contentObject.getInt("level");
            unlockCashMatchLevel = contentObject.getInt("level_cmc");
        }
        rewardList = contentObject.getJSONArray("reward_list");

        inactiveRandom_1 = contentObject.optInt("inactive_time_1_random",-1);
        inactiveRandom_2 = contentObject.optInt("inactive_time_2_random",-1);
        attackPoint = contentObject.getInt("attack_card_point");
        matchGroupId = contentObject.getString("card_id");
        freedomPassMinFactor = contentObject.getInt("min_bal_factor");
    }
}
