/*
 * Stores and queries the game's local SQLite data: cricket stats per level, achievements and their
 * downloaded images, game and tournament invites, tournament details with per-user leaderboard
 * rows, friend lobbies, app notifications, and a capped history of match statuses. getInstance
 * creates one shared helper that owns the database. The static achievement-saving method and the
 * image sync reach the database through that shared field, so getInstance must have run before
 * they are called. Most reads and writes go through DBUtil with bound selection arguments, while a
 * few use the database handle directly. Some readers remove stale rows before reading: tournaments
 * and lobbies are pruned before they are listed, and the invite and match tables are trimmed to a
 * fixed size on each insert.
 */
package co.garrivio.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.TournamentObject;
import co.garrivio.game.model.UserGameStats;
import co.garrivio.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDBHelper extends SQLiteOpenHelper {

    /**
     * Shared instance returned by getInstance. saveAllAchievements and syncAchievementImages use
     * this field instead of the object they are called on, so it must be set before either of them
     * runs.
     */
    private static GameDBHelper STATS_DB_HELPER;
	/**
	 * These DROP statements are used only by dropAllGameRelatedTables. IF EXISTS lets each one run
	 * even on a database that lacks that table.
	 */
	private static final String DROP_STATS_TABLE = "DROP TABLE IF EXISTS gameStats";
    private static final String DROP_ACHIEVEMENT_TABLE = "DROP TABLE IF EXISTS gameAchievement";
	private static final String DROP_INVITE_TABLE = "DROP TABLE IF EXISTS gameInvite";
    private static final String DROP_TOURNAMENT_TABLE = "DROP TABLE IF EXISTS tournamentDetail";
    private static final String DROP_TOURNAMENT_USER_TABLE = "DROP TABLE IF EXISTS groupUserTable";
    private static final String DROP_GAME_LOBBY_TABLE = "DROP TABLE IF EXISTS friendLobbyEntryTable";
    private static final String DROP_APP_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS appNotificationEntryTable";
    private static final String DROP_MATCH_STATUS_TABLE = "DROP TABLE IF EXISTS gameStatusEntryTable";
	/**
	 * Holds one row of batting and bowling totals per level. saveUserStats and loadUserStats find
	 * rows by the level column, not by the autoincrement id, so each level is expected to appear
	 * once. bestBowling is text; every other figure is declared INTEGER.
	 */
	private static final String CREATE_STATS_TABLE = "CREATE TABLE IF NOT EXISTS gameStats( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL " +
			",level INTEGER " +
			",levelLabel VARCHAR " +
			",totalMatches INTEGER " +
			",totalMatchesWon INTEGER " +
			",totalRuns INTEGER " +
			",highestInningsRuns INTEGER " +
			",battingAvg INTEGER " +
			",notOut INTEGER " +
			",strikeRate INTEGER " +
			",totalSixes INTEGER " +
			",totalFours INTEGER " +
			",wicketTaken INTEGER " +
			",bestBowling VARCHAR " +
			",bowlingAvg INTEGER " +
			",economyRate INTEGER " +
			",bowlingStrikeRate INTEGER " +
			",runConceded INTEGER " +
			",maidenOvers INTEGER " +
			" ); ";

    /**
     * Achievement ids are not autoincremented: saveAllAchievements supplies them, and the other
     * methods address rows by that id. achievement_locked starts at 0 and achievementUnLocked sets
     * it to 1. image_data stays NULL until syncAchievementImages stores downloaded bytes, and
     * listOfAchievements_WithoutImage selects rows on exactly that NULL.
     */
    private static final String CREATE_ACHIEVEMENTS_TABLE = "CREATE TABLE IF NOT EXISTS gameAchievement( id INTEGER PRIMARY KEY NOT NULL " +
            ",level INTEGER " +
            ",level_name VARCHAR " +
            ",achievement_locked BOOLEAN default 0 " +
            ",title VARCHAR " +
            ",image_link VARCHAR " +
            ",image_data BLOB " +
            " ); ";

	/**
	 * request_status defaults to 0, and both updateGameRequestStatus_Ignored overloads set it to
	 * 1. expire_time and invite_time hold millisecond longs. clearOldGameInvites trims the table
	 * by expire_time, and listOfGameInvites sorts on it.
	 */
	private static final String CREATE_GAME_INVITE_TABLE = "CREATE TABLE IF NOT EXISTS gameInvite( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL " +
            ",requester_id VARCHAR " +
            ",game_id VARCHAR " +
            ",game_type VARCHAR " +
            ",expire_time INTEGER " +
            ",request_status INTEGER default 0 " +
            ",invite_time INTEGER " +
            " ); ";

    /**
     * Holds one leaderboard row per user per tournament. The (tournament_id, user_id) constraint
     * keeps these rows unique, and updateTournamentUserEntry relies on it to choose between update
     * and insert. user_photo holds downloaded image bytes and user_photo_link a link string.
     * user_played is the flag read back by getTournamentBannedUsers and
     * findTournamentUserPlayingStatus.
     */
    private static final String CREATE_TOURNAMENT_USER_TABLE = "CREATE TABLE IF NOT EXISTS groupUserTable( id INTEGER " +
            "PRIMARY KEY AUTOINCREMENT NOT NULL " +
            ",tournament_id INTEGER " +
            ",user_id  VARCHAR " +
            ",user_name  VARCHAR " +
            ",user_photo  BLOB " +
            ",user_photo_link  BLOB " +
            ",user_points  INTEGER default 0 " +
            ",user_rank  INTEGER default 0 " +
            ",user_played BOOLEAN default 0 " +
            ",tournament_data VARCHAR default NULL " +
            ",UNIQUE ( tournament_id, user_id ) ) ";

    /**
     * Rows are keyed by the tournament's string id. end_time is in milliseconds and drives pruning
     * and the finished flag. winner holds comma-separated user ids. leader_board_update_required
     * starts at 1, so isResultOut, getWinAmount and getWinAmountType find nothing until it is set
     * to 0. The mute column is spelled tournamnet_mute_status, and every query here uses that
     * spelling, so renaming it means changing all of them.
     */
    private static final String CREATE_GAME_TOURNAMENT_TABLE = "CREATE TABLE IF NOT EXISTS tournamentDetail( id VARCHAR PRIMARY KEY NOT NULL " +
            ",type VARCHAR " +
            ",end_time INTEGER default 0 " +
            ",status BOOLEAN default 0 " +
            ",winner VARCHAR " +
            ",win_amount INTEGER default 0 " +
            ",win_amount_type VARCHAR " +
            ",subscription_status INTEGER default 0 " +
            ",instruction_viewed INTEGER default 0 " +
            ",leader_board_update_required INTEGER default 1 " +
            ",tournamnet_mute_status INTEGER default 0 " +
            " ); ";

    /**
     * lobby_name is the primary key. lobby_end_time holds milliseconds, because addActiveGameLobby
     * multiplies its seconds argument by 1000.
     */
    private static final String CREATE_GAME_LOBBY_TABLE = "CREATE TABLE IF NOT EXISTS friendLobbyEntryTable( lobby_name VARCHAR " +
            "PRIMARY KEY NOT NULL " +
            ",game_metadata VARCHAR " +
            ",lobby_quiz_type VARCHAR " +
            ",lobby_owner_name VARCHAR " +
            ",lobby_end_time INTEGER default 0 " +
            " ); ";

    /**
     * notification_id autoincrements, so getAppNotifications can return the most recently added
     * notification first by sorting on it in descending order.
     */
    private static final String CREATE_APP_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS appNotificationEntryTable( notification_id INTEGER " +
            "PRIMARY KEY AUTOINCREMENT NOT NULL " +
            ",notification_type INTEGER " +
            ",notification_data VARCHAR " +
            " ); ";

    /**
     * match_id is the primary key, so a second entry with the same id conflicts with the first.
     * created_at orders the history and decides which rows createMatchEntry keeps. ghost is stored
     * as 0 or 1.
     */
    private static final String CREATE_MATCH_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS gameStatusEntryTable( match_id VARCHAR PRIMARY KEY NOT NULL " +
            ",created_at INTEGER default 0 " +
            ",type VARCHAR " +
            ",entry_fee INTEGER default 0 " +
            ",status INTEGER default 0 " +
            ",player_count INTEGER default 0 " +
            ",ghost BOOLEAN default 0 " +
            " ); ";

	/**
	 * The constructor is private, so instances come only from getInstance. It opens the file
	 * "qu.game.stats" at schema version 4. SQLiteOpenHelper calls onCreate for a new file and
	 * onUpgrade for an existing file with a lower version.
	 */
	private GameDBHelper( Context context ) {
		super( context, "qu.game.stats", null, 4 );
	}

	/**
	 * Synchronized lazy singleton. The first caller's Context builds the helper, and every later
	 * call returns that same object whatever context it passes.
	 */
	public static synchronized GameDBHelper getInstance( Context mContext ) {
		if( STATS_DB_HELPER == null )
			STATS_DB_HELPER = new GameDBHelper( mContext );

		return STATS_DB_HELPER;
	}

    /**
     * Wipes all game data by rebuilding every table on the writable database.
     */
    public void dropAllGameRelatedTables(){
        dropAllGameRelatedTables(getWritableDatabase());
    }

    /**
     * Drops all eight tables, then recreates them in the same order as onCreate, so all rows are
     * lost but the schema matches a fresh install. The drops must come first, because the CREATE
     * IF NOT EXISTS statements would otherwise leave the existing tables and their rows untouched.
     */
    public void dropAllGameRelatedTables(SQLiteDatabase mDatabase){
        mDatabase.execSQL( DROP_STATS_TABLE );
        mDatabase.execSQL( DROP_ACHIEVEMENT_TABLE );
        mDatabase.execSQL( DROP_INVITE_TABLE );
        mDatabase.execSQL( DROP_TOURNAMENT_TABLE );
        mDatabase.execSQL( DROP_TOURNAMENT_USER_TABLE );
        mDatabase.execSQL( DROP_GAME_LOBBY_TABLE );
        mDatabase.execSQL( DROP_APP_NOTIFICATION_TABLE );
        mDatabase.execSQL( DROP_MATCH_STATUS_TABLE );

        mDatabase.execSQL( CREATE_STATS_TABLE );
        mDatabase.execSQL( CREATE_ACHIEVEMENTS_TABLE );
        mDatabase.execSQL( CREATE_GAME_INVITE_TABLE );
        mDatabase.execSQL( CREATE_GAME_TOURNAMENT_TABLE );
        mDatabase.execSQL( CREATE_TOURNAMENT_USER_TABLE );
        mDatabase.execSQL( CREATE_GAME_LOBBY_TABLE );
        mDatabase.execSQL( CREATE_APP_NOTIFICATION_TABLE );
        mDatabase.execSQL( CREATE_MATCH_STATUS_TABLE );
    }

	/**
	 * Creates the full version 4 schema: all eight tables in one pass.
	 */
	@Override
	public void onCreate( SQLiteDatabase mDatabase ) {

        mDatabase.execSQL( CREATE_STATS_TABLE );
        mDatabase.execSQL( CREATE_ACHIEVEMENTS_TABLE );
        mDatabase.execSQL( CREATE_GAME_INVITE_TABLE );
        mDatabase.execSQL( CREATE_GAME_TOURNAMENT_TABLE );
        mDatabase.execSQL( CREATE_TOURNAMENT_USER_TABLE );
        mDatabase.execSQL( CREATE_GAME_LOBBY_TABLE );
        mDatabase.execSQL( CREATE_APP_NOTIFICATION_TABLE );
        mDatabase.execSQL( CREATE_MATCH_STATUS_TABLE );
	}

	/**
	 * Each step adds a table that older versions lack, and the checks are not exclusive, so an old
	 * database receives every later table in turn. Example: oldVersion 2 skips the lobby table,
	 * which already exists, and creates the notification and match status tables; oldVersion 3
	 * creates only the match status table. Existing tables and their rows are left unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase mDatabase, int oldVersion, int newVersion) {

        // Only a version 1 database lacks the lobby table; versions 2 and 3 already have it.
        if( oldVersion == 1 )
            mDatabase.execSQL( CREATE_GAME_LOBBY_TABLE );
        if( oldVersion <= 2 )
            mDatabase.execSQL( CREATE_APP_NOTIFICATION_TABLE );
        if( oldVersion <= 3 )
            mDatabase.execSQL( CREATE_MATCH_STATUS_TABLE );
	}

	//----------------------------------------------------- Stats table ---------------------------------------------

	public void saveUserStats( String highestVersionAvailable, UserGameStats mUserGameStats, int mLevel ){

		// Updates the row when stats for the level exist and inserts a new one otherwise. The
		// existence check uses mUserGameStats.getLevel(), while the where clause and the stored
		// level column use mLevel, so callers pass the same level in both places.
		// getContentValuesObject returns null if reading the stats object throws.
		if( isLevelStatsAvailable( String.valueOf( mUserGameStats.getLevel() ) ) ) {
			ContentValues mValues = getContentValuesObject( highestVersionAvailable, mUserGameStats, mLevel );
            String[] mArgs = {""+mLevel};
            DBUtil.updateContentValuesInTable( this, "gameStats", mValues, "level = ? ", mArgs );
		}
		else {
			ContentValues mValues = getContentValuesObject( highestVersionAvailable, mUserGameStats, mLevel );
			DBUtil.insertContentValuesInTable( this, "gameStats", mValues );
		}
	}

	/**
	 * Returns the stats row for the given level, built by UserGameStats from the cursor, or null
	 * when no row has that level. The level arrives as a string and is bound as a text argument
	 * against the INTEGER column.
	 */
	public UserGameStats loadUserStats( String highestVersionAvailable, String mLevel ){

		// The cursor handed to UserGameStats has exactly these columns, in this order.
		String[] mColumnList = { "id"
				,"level"
				,"levelLabel"
				,"totalMatches"
				,"totalMatchesWon"
				,"totalRuns"
				,"highestInningsRuns"
				,"battingAvg"
				,"notOut"
				,"strikeRate"
				,"totalSixes"
				,"totalFours"
				,"wicketTaken"
				,"bestBowling"
				,"bowlingAvg"
				,"economyRate"
				,"bowlingStrikeRate"
				,"runConceded"
				,"maidenOvers" };

		String selection = "level = ? ";
		String[] mArgs = { mLevel };
		Cursor mCursor = DBUtil.query( this, "gameStats", mColumnList, selection, mArgs, null, null, null );

		UserGameStats mUserGameStats = null;

		// Only the first matching row is used; because each level has one row, there is at most
		// one match anyway.
		if( mCursor.moveToFirst() )
			mUserGameStats = new UserGameStats( mCursor );

		// The cursor is closed only after UserGameStats has been built from it.
		mCursor.close();

		return mUserGameStats;
	}

    /**
     * Debug helper that logs every achievement row (id, level, level name, title and lock flag)
     * under the "max" tag through CommonUtil.log.
     */
    private void printGameAchievementTable(){

        String mQuery = "SELECT id , level , level_name , title , achievement_locked FROM gameAchievement";
        Cursor mCursor = getReadableDatabase().rawQuery( mQuery, null );

        if( mCursor.moveToFirst() ) {
            do {
                CommonUtil.log( "max", "Item " + mCursor.getInt(0) + " : " + mCursor.getInt(1) + " : " + mCursor.getString(2) + " : " + mCursor.getString(3) + " : " + mCursor.getInt(4) );
            } while ( mCursor.moveToNext() );
        }

        mCursor.close();
    }

	/**
	 * Returns true when at least one gameStats row has this level. SQLite applies the column's
	 * INTEGER affinity to the bound text, so an argument of "3" matches a row stored as 3.
	 */
	public boolean isLevelStatsAvailable( String mLevel ){

		String[] mColumnList = { "level" };

        String selection = "level = ? ";
        String[] mArgs = { mLevel };

		Cursor mCursor = DBUtil.query( this, "gameStats", mColumnList, selection, mArgs, null, null, null );
		boolean isAvailable = ( mCursor.getCount() > 0 )? true: false;

		mCursor.close();

		return isAvailable;
	}

	/**
	 * Builds the row for saveUserStats from the stats object, storing mLevel in the level column
	 * rather than the object's own level. If any getter throws, or mUserGameStats is null, it
	 * prints the stack trace and returns null instead of a partial row.
	 */
	private ContentValues getContentValuesObject( String highestVersionAvailable, UserGameStats mUserGameStats, int mLevel ){

		ContentValues mValues = null;

		try {

			mValues = new ContentValues();

	        mValues.put( "level", mLevel );
	        mValues.put( "levelLabel", mUserGameStats.getLevelLabel() );
			mValues.put( "totalMatches", mUserGameStats.getMatchesPlayed() );
			mValues.put( "totalMatchesWon", mUserGameStats.getMatchesWon() );
			mValues.put( "totalRuns", mUserGameStats.getTotalRuns() );
			mValues.put( "highestInningsRuns", mUserGameStats.getHighestInningRuns() );
			mValues.put( "battingAvg", mUserGameStats.getBattingAverage() );
			mValues.put( "notOut", mUserGameStats.getNotOut() );
			mValues.put( "strikeRate", mUserGameStats.getStrikeRate() );
			mValues.put( "totalSixes", mUserGameStats.getTotalSixes() );
			mValues.put( "totalFours", mUserGameStats.getTotalFours() );
			mValues.put( "wicketTaken", mUserGameStats.getWicketsTaken() );
			mValues.put( "bestBowling", mUserGameStats.getBestBowling() );
			mValues.put( "bowlingAvg", mUserGameStats.getBowlingAverage() );
			mValues.put( "economyRate", mUserGameStats.getEconomyRate() );
			mValues.put( "bowlingStrikeRate", mUserGameStats.getBowlingStrikeRate() );
			mValues.put( "runConceded", mUserGameStats.getRunsConceded() );
			mValues.put( "maidenOvers", mUserGameStats.getMaidenOvers() );

		} catch ( Exception e ) {
			e.printStackTrace();
			mValues = null;
		}

		return mValues;
	}

    //----------------------------------------------------- Achievement table ---------------------------------------------

    public void achievementUnLocked( int mId ){

        // Sets achievement_locked to 1 for the given id. That is the value
        // listOfAchievements_Unlocked_UptoLevel filters on. An unknown id updates no row.
        ContentValues mValues = new ContentValues();
        mValues.put( "achievement_locked", 1 );
        DBUtil.updateContentValuesInTable( this, "gameAchievement", mValues, "id = ? ", new String[]{mId+""} );
    }

    /**
     * Returns a 7-slot array in this order: id, level, level_name, title, achievement_locked,
     * image_link, image_data (bytes). The array itself is never null. When no row has the id,
     * every slot stays null, so callers must check slot 0 to tell whether the achievement exists.
     */
    public Object[] getAchievementDetail( int mId ){

        Object[] mAchievementApiObject = new Object[7];

        String mColumn[] = { "id", "level", "level_name", "title", "achievement_locked", "image_link", "image_data" };
        Cursor mCursor = DBUtil.query( this, "gameAchievement", mColumn, "id = ? ", new String[]{ mId+"" }, null, null, null );

        if( mCursor.moveToFirst() ){
            mAchievementApiObject[0] = mCursor.getInt( 0 );
            mAchievementApiObject[1] = mCursor.getInt( 1 );
            mAchievementApiObject[2] = mCursor.getString( 2 );
            mAchievementApiObject[3] = mCursor.getString( 3 );
            mAchievementApiObject[4] = mCursor.getInt( 4 );
            mAchievementApiObject[5] = mCursor.getString( 5 );
            mAchievementApiObject[6] = mCursor.getBlob( 6 );
        }

        mCursor.close();

        return mAchievementApiObject;
    }

    /**
     * Returns all achievements at or below mLevel, highest level first, each as the 7-slot array
     * used by getAchievementDetail. The list is empty when nothing matches. The raw ArrayList
     * holds Object[] elements.
     */
    public ArrayList listOfAchievements_UptoLevel( int mLevel ){

        String mColumn[] = { "id", "level", "level_name", "title", "achievement_locked", "image_link", "image_data" };

        String selection = "level <= ? ";
        String[] mArgs = { mLevel+"" };
        String sortOrder = "level COLLATE NOCASE DESC ";

        ArrayList mList = new ArrayList();
        Object[] mAchievementApiObject;
        Cursor mCursor = DBUtil.query( this, "gameAchievement", mColumn, selection, mArgs, null, null, sortOrder );

        if( mCursor.moveToFirst() ){
            do {
                mAchievementApiObject = new Object[7];
                mAchievementApiObject[0] = mCursor.getInt( 0 );
                mAchievementApiObject[1] = mCursor.getInt( 1 );
                mAchievementApiObject[2] = mCursor.getString( 2 );
                mAchievementApiObject[3] = mCursor.getString( 3 );
                mAchievementApiObject[4] = mCursor.getInt( 4 );
                mAchievementApiObject[5] = mCursor.getString( 5 );
                mAchievementApiObject[6] = mCursor.getBlob( 6 );

                mList.add( mAchievementApiObject );
            } while ( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    /**
     * Uses the same query and order as listOfAchievements_UptoLevel but keeps only rows whose
     * achievement_locked is 1, filtering in Java after reading every row up to the level. Example:
     * rows at levels 3, 2 and 1 with flags 1, 0 and 1 give a list holding the level 3 and level 1
     * items, in that order.
     */
    public ArrayList listOfAchievements_Unlocked_UptoLevel( int mLevel ){

        String mColumn[] = { "id", "level", "level_name", "title", "achievement_locked", "image_link", "image_data" };

        String selection = "level <= ? ";
        String[] mArgs = { mLevel+"" };
        String sortOrder = "level COLLATE NOCASE DESC ";

        ArrayList mList = new ArrayList();
        Object[] mAchievementApiObject;
        Cursor mCursor = DBUtil.query( this, "gameAchievement", mColumn, selection, mArgs, null, null, sortOrder );

        if( mCursor.moveToFirst() ){
            do {
                mAchievementApiObject = new Object[7];
                mAchievementApiObject[0] = mCursor.getInt( 0 );
                mAchievementApiObject[1] = mCursor.getInt( 1 );
                mAchievementApiObject[2] = mCursor.getString( 2 );
                mAchievementApiObject[3] = mCursor.getString( 3 );
                mAchievementApiObject[4] = mCursor.getInt( 4 );
                mAchievementApiObject[5] = mCursor.getString( 5 );
                mAchievementApiObject[6] = mCursor.getBlob( 6 );

                // Slot 4 holds a boxed Integer from getInt, so the cast unboxes it for a numeric
                // comparison with 1.
                if( (Integer)mAchievementApiObject[4] == 1 )
                    mList.add( mAchievementApiObject );

            } while ( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    /**
     * Lists achievements that have no stored image yet, each as {id (Integer), image_link
     * (String)}. This is the element shape syncAchievementImages reads, so the two methods work
     * together to fill image_data.
     */
    public ArrayList listOfAchievements_WithoutImage(){

        String mColumn[] = { "id", "image_link" };

        String selection = "image_data is NULL ";
        String[] mArgs = null;
        String sortOrder = null;

        ArrayList mList = new ArrayList();
        Object[] mAchievementApiObject;
        Cursor mCursor = DBUtil.query( this, "gameAchievement", mColumn, selection, mArgs, null, null, sortOrder );

        if( mCursor.moveToFirst() ){
            do {
                mAchievementApiObject = new Object[2];
                mAchievementApiObject[0] = mCursor.getInt( 0 );
                mAchievementApiObject[1] = mCursor.getString( 1 );
                mList.add( mAchievementApiObject );
            } while ( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    /**
     * Inserts each 7-slot array, in getAchievementDetail's order, into gameAchievement through the
     * shared instance. It returns without saving anything when getInstance has not been called
     * yet. Each slot is cast to its column's type, so a wrongly typed element throws
     * ClassCastException and stops the loop, leaving the earlier items already inserted.
     */
    public static void saveAllAchievements( ArrayList<Object[]> mList ){

        if( STATS_DB_HELPER == null )
            return;

        Object[] mInfo;
        ContentValues mValues;

        for( Object mItem : mList ){

            mInfo = (Object[]) mItem;

            mValues = new ContentValues();
            mValues.put( "id", (Integer) mInfo[0] );
            mValues.put( "level", (Integer) mInfo[1] );
            mValues.put( "level_name", (String) mInfo[2] );
            mValues.put( "title", (String) mInfo[3] );
            mValues.put( "achievement_locked", (Integer) mInfo[4] );
            mValues.put( "image_link", (String) mInfo[5] );
            mValues.put( "image_data", (byte[]) mInfo[6] );

            DBUtil.insertContentValuesInTable( STATS_DB_HELPER, "gameAchievement", mValues );
        }

    }

    /**
     * Stores downloaded bytes for one achievement. A null mImage writes NULL, which leaves the row
     * in the listOfAchievements_WithoutImage results.
     */
    private void updateAchievementImage( int achievementId, byte[] mImage ){

        ContentValues mValues = new ContentValues();
        mValues.put( "image_data", mImage );
        DBUtil.updateContentValuesInTable( this, "gameAchievement", mValues, "id = ? ", new String[]{ achievementId+"" } );
    }

    //------------------------------------------------------ game invite table ----------------------------------

    public ArrayList<Object[]> listOfGameInvites(){

        // Returns every invite, latest expire_time first, as a 7-slot array in this order:
        // requester_id, expire_time (Long), game_id, request_status (Integer), id (Integer),
        // game_type, invite_time (Long). This slot order differs from the table's column order, so
        // callers must use these indexes.
        String mColumn[] = { "requester_id", "expire_time", "game_id", "request_status", "id", "game_type", "invite_time" };
        String sortOrder = "expire_time COLLATE NOCASE DESC ";

        ArrayList<Object[]> mList = new ArrayList<>();
        Object[] mAchievementApiObject;
        Cursor mCursor = DBUtil.query( this, "gameInvite", mColumn, null, null, null, null, sortOrder );

        if( mCursor.moveToFirst() ){
            do {

                mAchievementApiObject = new Object[7];
                mAchievementApiObject[0] = mCursor.getString( 0 );
                mAchievementApiObject[1] = mCursor.getLong( 1 );
                mAchievementApiObject[2] = mCursor.getString( 2 );
                mAchievementApiObject[3] = mCursor.getInt( 3 );
                mAchievementApiObject[4] = mCursor.getInt( 4 );
                mAchievementApiObject[5] = mCursor.getString( 5 );
                mAchievementApiObject[6] = mCursor.getLong( 6 );
                mList.add( mAchievementApiObject );

            } while ( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    /**
     * Inserts a game invite with no game_type and stamps invite_time with the current
     * milliseconds; request_status takes its default of 0. The table is then trimmed, which can
     * delete the new invite if its expire_time is among the earliest.
     */
    public void addGameInvite( String mRequesterID, String mGameID, long mExpireTime ){

        ContentValues mValues = new ContentValues();
        mValues.put( "requester_id", mRequesterID );
        mValues.put( "game_id", mGameID );
        mValues.put( "expire_time", mExpireTime );
        mValues.put( "invite_time", System.currentTimeMillis() );

        DBUtil.insertContentValuesInTable( this, "gameInvite", mValues );

        clearOldGameInvites();
    }

    /**
     * Works like addGameInvite but also records the game type, which is how tournament invites
     * differ from game invites in the table.
     */
    public void addTournamentInvite( String mRequesterID, String mGameID, String mGameType, long mExpireTime ){

        ContentValues mValues = new ContentValues();
        mValues.put( "requester_id", mRequesterID );
        mValues.put( "game_id", mGameID );
        mValues.put( "game_type", mGameType );
        mValues.put( "expire_time", mExpireTime );
        mValues.put( "invite_time", System.currentTimeMillis() );

        DBUtil.insertContentValuesInTable( this, "gameInvite", mValues );

        clearOldGameInvites();
    }

    /**
     * Counts every invite row, including those marked ignored. longForQuery reads the first column
     * of the first result row.
     */
    public int getGameInviteCounts(){

        String query = "SELECT COUNT(*) FROM gameInvite";
        SQLiteDatabase mDatabase = getReadableDatabase();
        int notificationCount = (int)DatabaseUtils.longForQuery( mDatabase, query, null );

        return notificationCount;
    }

    /**
     * Deletes every invite for the game id; game_id is not unique, so this can remove more than
     * one row.
     */
    public void deleteGameInvite( String mGameID ){
        String[] mArgs = { mGameID+"" };
        DBUtil.clearContentFromTable( this, "gameInvite", "game_id = ? ", mArgs );
    }

    /**
     * Deletes a single invite by its row id.
     */
    public void deleteGameInvite( int mRequestID ){
        String[] mArgs = { mRequestID+"" };
        DBUtil.clearContentFromTable( this, "gameInvite", "id = ? ", mArgs );
    }

    /**
     * Sets request_status to 1 on every invite with this game id.
     */
    public void updateGameRequestStatus_Ignored( String mGameID ){

        ContentValues mValues = new ContentValues();
        mValues.put( "request_status", 1 );
        DBUtil.updateContentValuesInTable( this, "gameInvite", mValues, "game_id = ? ", new String[]{ mGameID } );
    }

    /**
     * Sets request_status to 1 on a single invite, chosen by row id.
     */
    public void updateGameRequestStatus_Ignored( int mRequestID ){

        ContentValues mValues = new ContentValues();
        mValues.put( "request_status", 1 );
        DBUtil.updateContentValuesInTable( this, "gameInvite", mValues, "id = ? ", new String[]{ mRequestID+"" } );
    }

    /**
     * Example: with 23 invites, mOverflowSize is 23 - 20 = 3, and the loop deletes the first three
     * rows of the ascending cursor, which are the three earliest expiry times. With 20 or fewer
     * rows the value is 0 or negative, and nothing is deleted.
     */
    private void clearOldGameInvites(){

        //---- max allowed overflow count
        int mMaxOverflowSize = 20;

        //---- remove the invites expiring first until only the allowed count is left
        String mColumn[] = { "id", "expire_time" };
        String sortOrder = "expire_time COLLATE NOCASE ASC ";
        int mOverflowSize = 0;
        String mID;

        ArrayList<Object[]> mList = new ArrayList<>();
        Cursor mCursor = DBUtil.query( this, "gameInvite", mColumn, null, null, null, null, sortOrder );
        // This value is the number of rows above the limit, and also the exact number of loop
        // passes.
        mOverflowSize = mCursor.getCount() - mMaxOverflowSize;

        if( mOverflowSize > 0 && mCursor.moveToFirst() ){
            for( int i = 0 ; i < mOverflowSize; i++ ){

                mID = mCursor.getString( 0 );
                DBUtil.clearContentFromTable( this, "gameInvite", "id = ? ", new String[]{ mID } );

                mCursor.moveToNext();
            }
        }

        mCursor.close();
    }

    //------------------------------------------------------- Item api handling -----------------------------------------------

    public boolean syncAchievementImages( Context context, ArrayList<Object[]> mList ){

        // Downloads each link in a list shaped like the output of listOfAchievements_WithoutImage
        // and stores the bytes through the shared instance. A failed download yields null, which
        // is stored without error, so the method still returns true. It returns false only when an
        // exception escapes, for example a bad cast, and that stops the remaining items. The
        // network calls block, and Android throws NetworkOnMainThreadException if they run on the
        // main thread.
        Object[] mItem;
        try {

            for( int i = 0; i < mList.size(); i++ ){

                mItem = mList.get( i );

                final int achievementId = (Integer) mItem[0];
                final byte[] mImage = loadImage( (String) mItem[1] );

                STATS_DB_HELPER.updateAchievementImage( achievementId, mImage );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    //------------------------------------------------------- tournament api handling -----------------------------------------------

    public void addTournament( TournamentObject mObject ){

        // Inserts a tournament with only id, type (taken from its metadata) and end_time; every
        // other column takes its default. So a new tournament starts flagged as needing a
        // leaderboard update, and isResultOut returns false for it.
        ContentValues mValues = new ContentValues();
        mValues.put( "id", mObject.getId() );
        mValues.put( "type", mObject.getMetadata().getType() );
        mValues.put( "end_time", mObject.getEndTime() );

        DBUtil.insertContentValuesInTable( this, "tournamentDetail", mValues );
    }

    /**
     * Returns true when the tournament's mute column is 1. Returns false when it is 0 or when the
     * tournament is not stored.
     */
    public boolean getTournamentStatus(String mTournamentID){

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("tournamentDetail", new String[] { "tournamnet_mute_status" }, "id = ?",
                new String[]{ mTournamentID }, null, null, null);

        boolean mStatus = false;
        if ( cursor.moveToFirst() ){
            mStatus = cursor.getInt( 0 ) == 1;
        }

        cursor.close();

        return mStatus;
    }

    /**
     * Stores the mute flag as 1 or 0; an unknown id updates nothing.
     */
    public void update_Tournament_Mute_Status( String mTournamentID, boolean isMuted ){

        ContentValues mValues = new ContentValues();
        mValues.put( "tournamnet_mute_status", isMuted? 1: 0 );
        DBUtil.updateContentValuesInTable( this, "tournamentDetail", mValues, "id = ? ", new String[]{ mTournamentID } );
    }

    /**
     * Sets the status column to 1 for the tournament.
     */
    public void updateTournamentStatus(String mTournamentID){

        ContentValues mValues = new ContentValues();
        mValues.put( "status", 1 );
        DBUtil.updateContentValuesInTable( this, "tournamentDetail", mValues, "id = ? ", new String[]{ mTournamentID } );
    }

    /**
     * Records the winner string, the win amount and the amount type. The winner can be a
     * comma-separated list of ids, which getTopUsersCountInTournament counts and getWinAmount
     * searches with LIKE.
     */
    public void updateTournamentWinner( String mTournamentID, String mWinnerUserID
            , int mWinAmount, String mWinAmountType ){

        ContentValues mValues = new ContentValues();
        mValues.put( "winner", mWinnerUserID );
        mValues.put( "win_amount", mWinAmount );
        mValues.put( "win_amount_type", mWinAmountType );
        DBUtil.updateContentValuesInTable( this, "tournamentDetail", mValues, "id = ? ", new String[]{ mTournamentID } );
    }

    /**
     * The result counts as out only when the row exists, its winner is not NULL, and
     * leader_board_update_required is 0. With the defaults set by addTournament, this stays false
     * until both updateTournamentWinner and updateTournamentLeaderBoardUpdateRequired(id, 0) have
     * run.
     */
    public boolean isResultOut( String mTournamentID ){

        boolean isResultOut = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tournamentDetail", new String[] { "winner" }
                , "id = ? AND winner is not NULL AND leader_board_update_required = 0 "
                , new String[]{ mTournamentID }, null, null, null );

        if (cursor.moveToFirst()) {
            isResultOut = true;
        }

        cursor.close();

        return isResultOut;
    }

    /**
     * Returns the current user's rank in the tournament, using the id saved under "userjid" in
     * TinyDB. Returns 0 when the user has no row, which is the same value the rank column defaults
     * to.
     */
    public int getTournamentRank( Context mContext, String mTournamentID ){

        String userID = TinyDB.getInstance( mContext).getString( "userjid" );

        String mColumn[] = { "user_rank" };
        String selection = "tournament_id = ? AND user_id = ? ";
        String[] mArgs = { mTournamentID, userID };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query( "groupUserTable", mColumn, selection, mArgs, null, null, null );

        int mRank = 0;
        if ( cursor.moveToFirst() ){
            mRank = cursor.getInt( 0 );
        }

        cursor.close();

        return mRank;
    }

    /**
     * Returns the number of leaderboard rows for the tournament, or 0 when it has none.
     */
    public int getTotalUsersInTournament( String mTournamentID ){

        String tournamentCountQuery = "Select count(*) from groupUserTable Where tournament_id = ? ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery( tournamentCountQuery, new String[]{ mTournamentID } );

        int mTotalTournamentCount = 0;
        if ( cursor.moveToFirst() )
            mTotalTournamentCount = cursor.getInt(0);

        cursor.close();

        return mTotalTournamentCount;
    }

    /**
     * Counts the ids in the tournament's winner string by splitting on commas. Example: "u1,u2,u3"
     * gives 3. StringTokenizer skips empty pieces, so "u1,,u2" gives 2 and "" gives 0. A missing
     * tournament or a NULL winner also returns 0.
     */
    public int getTopUsersCountInTournament( String mTournamentID ){

        String tournamentCountQuery = "Select winner from tournamentDetail Where id = ? ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery( tournamentCountQuery, new String[]{ mTournamentID } );

        String mWinnerIDString = null;
        if ( cursor.moveToFirst() )
            mWinnerIDString = cursor.getString(0);

        cursor.close();

        if( mWinnerIDString == null )
            return 0;

        StringTokenizer mTokenizer = new StringTokenizer( mWinnerIDString, "," );
        return mTokenizer.countTokens();
    }

    /**
     * Looks up a display name on the tournament's leaderboard after removing commas from
     * mWinnerID. So an id passed with a trailing comma, such as "u7,", matches user_id "u7". LIKE
     * with no wildcards still matches ASCII letters case-insensitively in SQLite. Returns "--"
     * when no row matches; a null mWinnerID throws NullPointerException.
     */
    public String getTournamentWinnerName( String mTournamentID, String mWinnerID ){

        mWinnerID = mWinnerID.replace( ",", "" );

        String mColumn[] = { "user_name" };
        String selection = "tournament_id = ? AND user_id like ? ";
        String[] mArgs = { mTournamentID, mWinnerID };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query( "groupUserTable", mColumn, selection, mArgs, null, null, null );

        String mUserName = "--";
        if ( cursor.moveToFirst() ){
            mUserName = cursor.getString(0);
        }

        cursor.close();

        return mUserName;
    }

    /**
     * Performs the same lookup as getTournamentWinnerName but uses exact equality on user_id and
     * does not strip commas. Returns "--" when no row matches.
     */
    public String getTournamentPlayerName( String mTournamentID, String mWinnerID ){

        String mColumn[] = { "user_name" };
        String selection = "tournament_id = ? AND user_id = ? ";
        String[] mArgs = { mTournamentID, mWinnerID };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query( "groupUserTable", mColumn, selection, mArgs, null, null, null );

        String mUserName = "--";
        if ( cursor.moveToFirst() ){
            mUserName = cursor.getString(0);
        }

        cursor.close();

        return mUserName;
    }

    /**
     * Returns the stored amount when the current user's TinyDB "userjid" appears anywhere in the
     * winner string and the leaderboard flag is 0; otherwise returns 0. Example: winner "u1,u2"
     * and user "u2" produce the pattern "%u2%", which matches.
     */
    public int getWinAmount( Context mContext, String mTournamentID ){

        String mUserJID = TinyDB.getInstance( mContext ).getString( "userjid" );

        String mColumn[] = { "win_amount" };
        String selection = "id = ? AND winner like ? AND leader_board_update_required = 0 ";
        String[] mArgs = { mTournamentID, "%" + mUserJID + "%" };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query( "tournamentDetail", mColumn, selection, mArgs, null, null, null );

        int mAmount = 0;
        if (cursor.moveToFirst()) {
            mAmount = cursor.getInt(0);
        }

        cursor.close();

        return mAmount;
    }

    /**
     * Uses the same match and flag conditions as getWinAmount but returns the amount type, or null
     * when they do not hold.
     */
    public String getWinAmountType( Context mContext, String mTournamentID ){

        String mUserJID = TinyDB.getInstance( mContext ).getString( "userjid" );

        String mColumn[] = { "win_amount_type" };
        String selection = "id = ? AND winner like ? AND leader_board_update_required = 0 ";
        String[] mArgs = { mTournamentID, "%" + mUserJID + "%" };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query( "tournamentDetail", mColumn, selection, mArgs, null, null, null );

        String mType = null;
        if (cursor.moveToFirst()) {
            mType = cursor.getString(0);
        }

        cursor.close();

        return mType;
    }

    /**
     * Deletes tournaments whose end_time is more than one day before now, together with their
     * leaderboard rows. The ids must be collected and the group rows deleted first, because once
     * the tournament rows are gone nothing records which group rows belonged to them. Both deletes
     * use the same mTimeLimit, so they cover the same set of tournaments.
     */
    public void removeExpiredTournaments(){

        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int before the long subtraction.
        long mTimeLimit = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
        ArrayList mIDList = new ArrayList();

        //---- Get tournament list which are expired
        String[] mColumnList = { "id" };
        String mSelection = "end_time < ? ";
        String[] mArgs = { mTimeLimit+"" };
        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null, null, null );

        if( mCursor.moveToFirst() ) {
            do {
                mIDList.add( mCursor.getString(0) );
            } while( mCursor.moveToNext() );
        }

        mCursor.close();

        //---- remove tournament groups entries
        for( Object mItem: mIDList ){
            DBUtil.clearContentFromTable( this, "groupUserTable", "tournament_id = ? ", new String[]{ (String) mItem } );
        }

        //---- remove tournament entry
        DBUtil.clearContentFromTable( this, "tournamentDetail", "end_time < ? ", new String[]{ mTimeLimit+"" } );
    }

    /**
     * Prunes tournaments that ended over a day ago, then returns the rest by end_time ascending.
     * Each object gets its winner string, which may be null. Example: a tournament that ended two
     * hours ago is included with setFinished(true), while one ending tomorrow is included
     * unfinished.
     */
    public ArrayList<TournamentObject> listOfTournaments( Context context ){

        removeExpiredTournaments();

        ArrayList<TournamentObject> mList = new ArrayList<>();

        String[] mColumnList = { "id", "type", "end_time", "status", "winner" };
        String mSelection = "end_time > ? ";
        // This is the same one-day window as in removeExpiredTournaments, recomputed here; the two
        // cutoffs differ only by the time elapsed between the two calls.
        String[] mArgs = { (System.currentTimeMillis() - (1000 * 60 * 60 * 24))+"" };
        long mCurrentTime = System.currentTimeMillis();

        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null,null,
                "end_time COLLATE NOCASE ASC " );

        if( mCursor.moveToFirst() ) {
            do {
                String id = mCursor.getString( 0 );
                String type = mCursor.getString( 1 );
                long endTime = mCursor.getLong( 2 );
                int status = mCursor.getInt( 3 );
                String winner = mCursor.getString( 4 );

                TournamentObject object  = new TournamentObject( id, endTime, type, context );
                if( endTime < mCurrentTime )
                    object.setFinished( true );

                object.setWinnerID( winner );

                mList.add( object );

            } while( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    /**
     * Builds one tournament by id, with the same finished and winner handling as listOfTournaments
     * but without pruning. Returns null when the id is not stored.
     */
    public TournamentObject getTournamentObject( String mID, Context context ){

        String[] mColumnList = { "id", "type", "end_time", "status", "winner" };
        String mSelection = "id = ? ";
        String[] mArgs = { mID };
        long mCurrentTime = System.currentTimeMillis();

        TournamentObject object = null;
        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToFirst() ){
            String type = mCursor.getString(1);
            long endTime = mCursor.getLong(2);
            int status = mCursor.getInt(3);
            String winner = mCursor.getString(4);

            object  = new TournamentObject( mID, endTime, type, context );
            object.setFinished( endTime < mCurrentTime );
            object.setWinnerID( winner );
        }

        mCursor.close();

        return object;
    }

    /**
     * On a fresh cursor, moveToNext goes to the first row, so this reads the first match just as
     * moveToFirst would. Returns false when the tournament is absent or the flag is not 1.
     */
    public boolean getTournamentSubscriptionStatus( String mID ){

        boolean mStatus = false;
        String[] mColumnList = { "subscription_status" };
        String mSelection = "id = ? ";
        String[] mArgs = { mID };
        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToNext() )
            mStatus = mCursor.getInt(0) == 1;

        mCursor.close();

        return mStatus;
    }

    /**
     * Stores the subscription flag as 1 or 0.
     */
    public void updateTournamentSubscriptionStatus( String mTournamentID, boolean isSubscribed ){

        ContentValues mValues = new ContentValues();
        mValues.put( "subscription_status", isSubscribed? 1: 0 );
        DBUtil.updateContentValuesInTable( this, "tournamentDetail", mValues, "id = ? ", new String[]{ mTournamentID } );
    }

    /**
     * Reads instruction_viewed the same way as the subscription flag. Returns false when the
     * tournament is not stored.
     */
    public boolean getTournamentInstructionViewed( String mID ){

        boolean mStatus = false;
        String[] mColumnList = { "instruction_viewed" };
        String mSelection = "id = ? ";
        String[] mArgs = { mID };
        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToNext() )
            mStatus = mCursor.getInt(0) == 1;

        mCursor.close();

        return mStatus;
    }

    /**
     * Sets instruction_viewed to 1; no method here sets it back to 0.
     */
    public void updateTournamentInstructionViewed( String mTournamentID ){

        ContentValues mValues = new ContentValues();
        mValues.put( "instruction_viewed", 1 );
        DBUtil.updateContentValuesInTable( this, "tournamentDetail", mValues, "id = ? ", new String[]{ mTournamentID } );
    }

    /**
     * Returns the raw flag, which new tournaments start at 1. A tournament that is not stored also
     * returns 0, so an absent row looks the same as a finished update.
     */
    public int getTournamentLeaderBoardUpdateRequired( String mID ){

        int mStatus = 0;
        String[] mColumnList = { "leader_board_update_required" };
        String mSelection = "id = ? ";
        String[] mArgs = { mID };
        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToNext() )
            mStatus = mCursor.getInt(0);

        mCursor.close();

        return mStatus;
    }

    /**
     * Any int is stored as given. isResultOut, getWinAmount and getWinAmountType treat only 0 as
     * finished.
     */
    public void updateTournamentLeaderBoardUpdateRequired( String mTournamentID, int mStatus ){
        ContentValues mValues = new ContentValues();
        mValues.put( "leader_board_update_required", mStatus );
        DBUtil.updateContentValuesInTable( this, "tournamentDetail", mValues, "id = ? ", new String[]{ mTournamentID } );
    }

    /**
     * Adds or updates the user's row for the tournament. user_photo and user_played are not in the
     * values, so an update keeps the stored photo bytes and played flag, and an insert starts them
     * at NULL and 0.
     */
    public void updateTournamentUserEntry( String mTournamentID, String mUserJID, String mUserName, String mUserPhotoLink, int userPoints, int userRank ){

        //---- update similar entry
        ContentValues mValues = new ContentValues();
        mValues.put( "tournament_id", mTournamentID );
        mValues.put( "user_id", mUserJID );
        mValues.put( "user_name", mUserName );
        mValues.put( "user_photo_link", mUserPhotoLink );
        mValues.put( "user_points", userPoints );
        mValues.put( "user_rank", userRank );

        long mResponseValue = DBUtil.updateContentValuesInTable( this, "groupUserTable", mValues, "tournament_id = ? AND user_id = ? ", new String[]{ mTournamentID, mUserJID } );

        //---- if no entry was updated then create new entry
        if( mResponseValue == 0 )
            DBUtil.insertContentValuesInTable( this, "groupUserTable", mValues );

    }

    /**
     * Sets user_played to 1 on the user's existing row. When the user has no row in that
     * tournament, nothing changes and no row is added.
     */
    public void updateTournamentBannedUser( String mTournamentID, String mUserJID ){

        //---- update similar entry
        ContentValues mValues = new ContentValues();
        mValues.put( "user_id", mUserJID );
        mValues.put( "user_played", 1 );

        DBUtil.updateContentValuesInTable( this, "groupUserTable", mValues, "tournament_id = ? AND user_id = ? ", new String[]{ mTournamentID, mUserJID } );
    }

    /**
     * Returns the ids of users in the tournament whose user_played value is nonzero, for example
     * every user marked by updateTournamentBannedUser.
     */
    public ArrayList<String> getTournamentBannedUsers( String mTournamentID ){

        ArrayList<String> mList = new ArrayList<>();
        String[] mColumnList = { "user_id", "user_played" };
        String mSelection = "tournament_id = ? ";
        String[] mArgs = { mTournamentID };
        Cursor mCursor = DBUtil.query( this, "groupUserTable", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToFirst() ) {
            do {
                String mUserJID = mCursor.getString( 0 );
                boolean isUserPlayed = mCursor.getInt( 1 ) != 0;

                if( isUserPlayed )
                    mList.add( mUserJID );

            } while( mCursor.moveToNext() );
        }
        mCursor.close();

        return mList;
    }

    /**
     * Returns every stored tournament id, including tournaments past their end time, since no
     * pruning runs first.
     */
    public ArrayList<String> getTournamentIds(){

        ArrayList<String> mList = new ArrayList<>();
        String[] mColumnList = { "id" };
        String mSelection = null;
        String[] mArgs = null;
        Cursor mCursor = DBUtil.query( this, "tournamentDetail", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToFirst() ) {
            do {
                String mID = mCursor.getString( 0 );
                mList.add( mID );

            } while( mCursor.moveToNext() );
        }
        mCursor.close();

        return mList;
    }

    /**
     * Returns one {user_id (String), played (Boolean)} pair for each leaderboard row in the
     * tournament.
     */
    public ArrayList<Object[]> findTournamentUserPlayingStatus( String mTournamentID ){

        ArrayList<Object[]> mList = new ArrayList<>();
        String[] mColumnList = { "user_id", "user_played" };
        String mSelection = "tournament_id = ? ";
        String[] mArgs = { mTournamentID };
        Cursor mCursor = DBUtil.query( this, "groupUserTable", mColumnList, mSelection, mArgs, null, null,
                null );

        if( mCursor.moveToFirst() ) {
            do {
                mList.add( new Object[]{ mCursor.getString(0), mCursor.getInt(1) != 0 } );
            } while( mCursor.moveToNext() );
        }
        mCursor.close();

        return mList;
    }

    /**
     * Returns leaderboard rows by rank ascending, each as {user_id, user_name, user_photo bytes or
     * null, user_points, user_rank, user_photo_link}. user_rank defaults to 0, so rows that have
     * no rank set come first.
     */
    public ArrayList<Object[]> getTournamentUserEntries( String mTournamentID ){

        ArrayList<Object[]> mList = new ArrayList<>();
        String[] mColumnList = { "user_id", "user_name", "user_photo", "user_points", "user_rank", "user_photo_link" };
        String mSelection = "tournament_id = ? ";
        String[] mArgs = { mTournamentID };
        Cursor mCursor = DBUtil.query( this, "groupUserTable", mColumnList, mSelection, mArgs, null, null,
                "user_rank COLLATE NOCASE ASC " );

        if( mCursor.moveToFirst() ) {
            do {
                mList.add( new Object[]{ mCursor.getString(0), mCursor.getString(1), mCursor.getBlob(2)
                        , mCursor.getInt(3), mCursor.getInt(4), mCursor.getString(5) } );
            } while( mCursor.moveToNext() );
        }
        mCursor.close();

        return mList;
    }

    /**
     * Stores photo bytes on the user's row in a single tournament.
     */
    public void updateTournamentUserPhoto( String mTournamentID, String mUserJID, byte[] mData ){

        ContentValues mValues = new ContentValues();
        mValues.put( "user_photo", mData );
        DBUtil.updateContentValuesInTable( this, "groupUserTable", mValues, "tournament_id = ? AND user_id = ? ", new String[]{ mTournamentID, mUserJID } );
    }

    /**
     * Stores the same photo bytes on every leaderboard row of that user, across all tournaments.
     */
    public void updateTournamentUserPhoto( String mUserJID, byte[] mData ){

        ContentValues mValues = new ContentValues();
        mValues.put( "user_photo", mData );
        DBUtil.updateContentValuesInTable( this, "groupUserTable", mValues, "user_id = ? ", new String[]{ mUserJID } );
    }

    /**
     * Returns the user's stored points in the tournament, or 0 when the user has no row there.
     */
    public int getUserOldPoints( String mTournamentID, String mUserJID ){

        String mColumnList[] = { "user_points" };
        int mPoints = 0;

        String selection = "tournament_id = ? AND user_id = ? ";
        String[] mArgs = { mTournamentID, mUserJID };
        Cursor mCursor = DBUtil.query( this, "groupUserTable", mColumnList, selection, mArgs, null, null, null );

        if( mCursor.moveToFirst() ){
            mPoints = mCursor.getInt( 0 );
        }

        mCursor.close();

        return mPoints;
    }

    /**
     * Debug helper that logs each leaderboard row's id, user id, name and rank under the "_logs"
     * tag.
     */
    public void printTournamentUserEntryTable(){

        String mQuery = "SELECT id , user_id , user_name , user_rank FROM groupUserTable";
        Cursor mCursor = getReadableDatabase().rawQuery( mQuery, null );

        if( mCursor.moveToFirst() ) {
            do {
                CommonUtil.log( "_logs", "Tournament User entry " + mCursor.getString(0) + " : " + mCursor.getString(1) + " : " + mCursor.getString(2) + " : " + mCursor.getInt(3) );
            } while ( mCursor.moveToNext() );
        }

        mCursor.close();
    }

    /**
     * Debug helper that logs each tournament's id, winner, amount and amount type under "_logs",
     * using the same "Tournament User entry" label.
     */
    public void printTournamentEntryTable(){

        String mQuery = "SELECT id , winner , win_amount , win_amount_type FROM tournamentDetail";
        Cursor mCursor = getReadableDatabase().rawQuery( mQuery, null );

        if( mCursor.moveToFirst() ) {
            do {
                CommonUtil.log( "_logs", "Tournament User entry " + mCursor.getString(0) + " : " + mCursor.getString(1) + " : " + mCursor.getString(2) + " : " + mCursor.getString(3) );
            } while ( mCursor.moveToNext() );
        }

        mCursor.close();
    }

    //---------------------------------------- Image sync
    public static byte[] loadImage( String mURL ) {
        // Downloads the whole response body of a GET request into memory, with a 15 s connect
        // timeout and a 60 s read timeout. Any Throwable is printed and null is returned. That
        // includes a malformed URL, a connection failure, or an error status of 400 or above, for
        // which getInputStream throws.
        HttpURLConnection mConnection = null;
        ByteArrayOutputStream mOutputStream = null;
        byte[] buffer = null;

        try {
            URL url = new URL( mURL );
            mConnection = (HttpURLConnection) url.openConnection();

            int timeOut = 15000;
            mConnection.setConnectTimeout( timeOut );
            timeOut = 60000;
            mConnection.setReadTimeout( timeOut );
            mConnection.setDoInput( true );
            mConnection.setRequestMethod( "GET" );
            InputStream inStream = mConnection.getInputStream();
            mOutputStream = new ByteArrayOutputStream();
            // Reads the body in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] mBuffer = new byte[1024];
            int readBytes;

            while( ( readBytes = inStream.read(mBuffer) ) != -1)
                mOutputStream.write( mBuffer, 0, readBytes );

            buffer = mOutputStream.toByteArray();

        } catch ( Throwable t ) {
            t.printStackTrace();
        } finally {
            // Each cleanup has its own try, so a failing close does not skip disconnect. Either
            // reference can still be null here if an earlier step threw.
            try { mOutputStream.close(); } catch ( Exception e ) { }
            try { mConnection.disconnect(); } catch ( Exception e ) { }
        }

        return buffer;
    }

    //-------------------------------------------------------- active game lobby lists ------------------------------------

    public String getLobbyOwnerName( String mLobbyName ){

        // Returns the owner name for a lobby, or null when the lobby is not stored or its owner
        // column is NULL.
        String[] mColumnList = { "lobby_owner_name" };
        String mSelection = "lobby_name = ? ";
        String[] mArgs = { mLobbyName };
        Cursor mCursor = DBUtil.query( this, "friendLobbyEntryTable", mColumnList, mSelection, mArgs, null, null, null );

        String mOwnerName = null;
        if( mCursor.moveToFirst() )
            mOwnerName = mCursor.getString( 0 );

        mCursor.close();

        return mOwnerName;
    }

    /**
     * Inserts a lobby, taking lobbyEndTime in seconds and storing milliseconds, so it compares
     * directly with System.currentTimeMillis. Example: 1,000 is stored as 1,000,000. A second
     * insert with an existing lobby_name conflicts with the primary key.
     */
    public void addActiveGameLobby( String lobbyName, String gameMetadata, String lobbyQuizType, String lobbyOwnerName, long lobbyEndTime ){

        ContentValues mValues = new ContentValues();
        mValues.put( "lobby_name", lobbyName );
        mValues.put( "game_metadata", gameMetadata );
        mValues.put( "lobby_quiz_type", lobbyQuizType );
        mValues.put( "lobby_owner_name", lobbyOwnerName );
        mValues.put( "lobby_end_time", lobbyEndTime * 1000 );

        DBUtil.insertContentValuesInTable( this, "friendLobbyEntryTable", mValues );
    }

    /**
     * Prunes lobbies that ended more than a day ago, then returns the rest, latest end time first.
     * Each lobby is a JSON object with the keys g_room_name, g_metadata, g_owner, g_quiz_type and
     * g_end_time (in milliseconds). A row whose JSON building throws is skipped, and the remaining
     * rows are still returned.
     */
    public ArrayList<JSONObject> getActiveGameLobbies(){

        removeExpiredGameLobbies();

        ArrayList<JSONObject> mList = new ArrayList<>();

        String[] mColumnList = { "lobby_name", "game_metadata", "lobby_quiz_type", "lobby_owner_name", "lobby_end_time" };
        String mSelection = "lobby_end_time > ? ";
        String[] mArgs = { (System.currentTimeMillis() - (1000 * 60 * 60 * 24))+"" };

        Cursor mCursor = DBUtil.query( this, "friendLobbyEntryTable", mColumnList, mSelection, mArgs, null, null
                , "lobby_end_time COLLATE NOCASE DESC " );

        if( mCursor.moveToFirst() ) {
            do {
                String lobbyName = mCursor.getString( 0 );
                String metadata = mCursor.getString( 1 );
                String quizType = mCursor.getString( 2 );
                String lobbyAdminName = mCursor.getString( 3 );
                long endTime = mCursor.getLong( 4 );

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put( "g_room_name", lobbyName );
                    jsonObject.put( "g_metadata", metadata );
                    jsonObject.put( "g_owner", lobbyAdminName );
                    jsonObject.put( "g_quiz_type", quizType );
                    jsonObject.put( "g_end_time", endTime );
                    mList.add( jsonObject );

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            } while( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    //-------------------------------------------------------- delete game lobby entry -----------------------------------------------

    private void removeExpiredGameLobbies(){

        // Deletes lobbies whose stored end time is more than 86,400,000 ms (one day) before now,
        // so a lobby stays listed for up to a day after it ends.
        DBUtil.clearContentFromTable( this, "friendLobbyEntryTable", "lobby_end_time < ? "
                , new String[]{ (System.currentTimeMillis() - (1000 * 60 * 60 * 24))+"" } );
    }

    //---------------------------------------------------------- App Notification Table -----------------------------------------------

    public void addAppNotification( int notificationType, String notificationData ){

        // Appends a notification with its type and data stored as given. Nothing here trims this
        // table.
        ContentValues mValues = new ContentValues();
        mValues.put( "notification_type", notificationType );
        mValues.put( "notification_data", notificationData );

        DBUtil.insertContentValuesInTable( this, "appNotificationEntryTable", mValues );
    }

    /**
     * Returns all notifications, newest first, as JSON objects with notification_type and
     * notification_data. It runs the lobby pruning before reading. No notifications are deleted.
     */
    public ArrayList<JSONObject> getAppNotifications(){

        removeExpiredGameLobbies();

        ArrayList<JSONObject> mList = new ArrayList<>();

        String[] mColumnList = { "notification_type", "notification_data" };

        Cursor mCursor = DBUtil.query( this, "appNotificationEntryTable", mColumnList, null, null, null, null
                , "notification_id COLLATE NOCASE DESC " );

        if( mCursor.moveToFirst() ) {
            do {
                int type = mCursor.getInt( 0 );
                String data = mCursor.getString( 1 );

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put( "notification_type", type );
                    jsonObject.put( "notification_data", data );
                    mList.add( jsonObject );

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            } while( mCursor.moveToNext() );
        }

        mCursor.close();

        return mList;
    }

    //------------------------------------------------------- Game Status ------------------------------------------------------

    public void createMatchEntry( String matchID, long createdTime, String metadata, int entryFee, int gameStatus, boolean isGhost, int playerCount  ){

        // Records a match with ghost stored as 1 or 0, then trims the history by created_at.
        // Example: after a 51st insert, the row with the smallest created_at is deleted, and that
        // can be the row just added if its created_at is the oldest. Ties in created_at leave the
        // choice of kept rows to SQLite.
        ContentValues mValues = new ContentValues();
        mValues.put( "match_id", matchID );
        mValues.put( "created_at", createdTime );
        mValues.put( "type", metadata );
        mValues.put( "entry_fee", entryFee );
        mValues.put( "status", gameStatus );
        mValues.put( "player_count", playerCount );
        mValues.put( "ghost", isGhost ? 1: 0 );
        DBUtil.insertContentValuesInTable( this, "gameStatusEntryTable", mValues );

        //---- keep only the latest 50 entries
        getWritableDatabase().execSQL( "DELETE FROM gameStatusEntryTable WHERE match_id NOT IN ( SELECT match_id FROM gameStatusEntryTable ORDER BY created_at COLLATE NOCASE DESC LIMIT 50 )" );
    }

    /**
     * Changes the status of one match. No row changes if the match has already been trimmed or
     * removed.
     */
    public void updateMatchStatus( String matchID, int gameStatus  ){

        ContentValues mValues = new ContentValues();
        mValues.put( "status", gameStatus );
        DBUtil.updateContentValuesInTable( this, "gameStatusEntryTable", mValues, "match_id = ? ", new String[]{ matchID } );
    }

    /**
     * Deletes one match entry by its match_id.
     */
    public void removeMatchEntry( String mMatchID  ){

        DBUtil.clearContentFromTable( this, "gameStatusEntryTable", "match_id = ? ", new String[]{ mMatchID } );
    }

    /**
     * Returns the ids of ghost matches whose status is 0, as a JSON array of strings. The
     * arguments are bound as the text "1" and "0", and the columns' INTEGER affinity makes SQLite
     * compare them as numbers.
     */
    public JSONArray getMatchEntryForGhostMatches(){

        JSONArray mList = new JSONArray();
        String[] mColumnList = { "match_id" };
        String mSelection = "ghost = ? AND status = ? ";
        String[] mArgs = { 1+"", 0+"" };
        String sortOrder = null;

        Cursor mCursor = DBUtil.query( this, "gameStatusEntryTable", mColumnList, mSelection, mArgs, null, null, sortOrder );

        if( mCursor.moveToFirst() ) {
            do {
                mList.put( mCursor.getString( 0 ) );
            } while( mCursor.moveToNext() );
        }

        mCursor.close();
        return mList;
    }

    /**
     * Returns non-ghost matches, newest first, keeping only those with status 0 or 4; the status
     * filter runs in Java after every non-ghost row is read. Each match is a JSON object with
     * match_id, g_metadata (from the type column), created_at, player_count, status and entry_fee.
     */
    public ArrayList<JSONObject> getMatchEntryForMultiPlayerMatches(){

        ArrayList<JSONObject> mList = new ArrayList<>();
        String[] mColumnList = { "match_id", "type", "created_at", "player_count", "status", "entry_fee" };
        String mSelection = "ghost = ? ";
        String[] mArgs = { 0+"" };
        String sortOrder = "created_at COLLATE NOCASE DESC ";

        Cursor mCursor = DBUtil.query( this, "gameStatusEntryTable", mColumnList, mSelection, mArgs, null, null, sortOrder );

        if( mCursor.moveToFirst() ) {
            do {

                String matchId = mCursor.getString( 0 );
                String gameData = mCursor.getString( 1 );
                long createdAt = mCursor.getLong( 2 );
                int playerCount = mCursor.getInt( 3 );
                int status = mCursor.getInt( 4 );
                int entryFee = mCursor.getInt( 5 );

                if( status == 0 || status == 4 ) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put( "match_id", matchId );
                        object.put( "g_metadata", gameData );
                        object.put( "created_at", createdAt );
                        object.put( "player_count", playerCount );
                        object.put( "status", status );
                        object.put( "entry_fee", entryFee );
                        mList.add( object );

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            } while( mCursor.moveToNext() );
        }

        mCursor.close();
        return mList;
    }

    /**
     * Counts non-ghost matches whose status is 0. The ids go into a list only so its size can be
     * returned, so the result equals the number of matching rows.
     */
    public int getMultiPlayerRefundEntriesCount(){

        ArrayList mList = new ArrayList();
        String[] mColumnList = { "match_id" };
        String mSelection = "ghost = ? AND status = ? ";
        String[] mArgs = { 0+"", 0+"" };
        String sortOrder = null;

        Cursor mCursor = DBUtil.query( this, "gameStatusEntryTable", mColumnList, mSelection, mArgs, null, null, sortOrder );

        if( mCursor.moveToFirst() ){
            do {
                mList.add( mCursor.getString(0) );
            } while( mCursor.moveToNext() );
        }

        mCursor.close();
        return mList.size();
    }

    /**
     * Builds CSV text of the whole match history, newest first: a header line, then one line per
     * row. created_at is formatted through CommonUtil.getLobbyCreationTime, and ghost is printed
     * as 0 or 1. entry_fee is left out, and values are written unquoted.
     */
    public String getMatchStatusDataForFeedback(){

        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append( "match_id" );
        mBuilder.append( "," );
        mBuilder.append( "created_at" );
        mBuilder.append( "," );
        mBuilder.append( "type" );
        mBuilder.append( "," );
        mBuilder.append( "status" );
        mBuilder.append( "," );
        mBuilder.append( "player_count" );
        mBuilder.append( "," );
        mBuilder.append( "ghost" );
        mBuilder.append( "\n" );

        String[] mColumnList = { "match_id", "created_at", "type", "status", "player_count", "ghost" };
        String sortOrder = "created_at COLLATE NOCASE DESC ";

        Cursor mCursor = DBUtil.query( this, "gameStatusEntryTable", mColumnList, null, null, null, null, sortOrder );

        if( mCursor.moveToFirst() ) {
            do {
                mBuilder.append( mCursor.getString(0) );
                mBuilder.append( "," );
                mBuilder.append( CommonUtil.getLobbyCreationTime( mCursor.getLong(1) ) );
                mBuilder.append( "," );
                mBuilder.append( mCursor.getString(2) );
                mBuilder.append( "," );
                mBuilder.append( String.valueOf( mCursor.getInt(3) ) );
                mBuilder.append( "," );
                mBuilder.append( String.valueOf( mCursor.getInt(4) ) );
                mBuilder.append( "," );
                mBuilder.append( String.valueOf( mCursor.getInt(5) ) );
                mBuilder.append( "\n" );
            } while( mCursor.moveToNext() );
        }

        mCursor.close();
        return mBuilder.toString();
    }
}
