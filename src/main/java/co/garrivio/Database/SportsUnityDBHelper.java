/*
 * Stores and queries the chat app's local SQLite data in three tables: contacts that double as
 * chat entries, messages, and queued notifications. Callers share one helper from getInstance, and
 * SQLiteOpenHelper opens or creates the file when a database handle is first requested. A message
 * row points at its chat through chat_id, which holds the chat row's incremental_id. The chat list
 * is built by joining each chat's last_message_id to a message row, so a chat only appears while
 * that id names an existing message. A placeholder message with chat_id -1 is created by
 * addDummyMessageIfNotExist and cached statically; clearChat points emptied chats at it so they
 * stay joinable.
 */
package co.garrivio.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import co.garrivio.common.model.TinyDB;
import co.garrivio.gcm.NotificationModel;
import co.garrivio.messages.controller.model.Chats;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.messages.controller.model.Message;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLiteOpenHelper runs onCreate the first time getReadableDatabase or getWritableDatabase finds
 * no database file. Every method below asks for a handle per call instead of keeping one.
 */
public class SportsUnityDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "db_logs";
	public static final String DATABASE_NAME = "qu.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * The single shared instance, created lazily inside the synchronized getInstance so two
	 * threads cannot each build one.
	 */
	private static SportsUnityDBHelper SPORTS_UNITY_DB_HELPER;

	private static final String COMMA_SEP = ",";
	/**
	 * Holds contacts, group chats and tournament chats in one table, so incremental_id serves both
	 * as contact id and as the chat id stored in messagesTable.chat_id. The four id columns are
	 * UNIQUE, but SQLite treats NULLs as distinct, so many rows may have a null user_id,
	 * google_id, facebook_id or email_id at once. A second row with the same non-null user_id is
	 * rejected.
	 */
	private static final String CREATE_CONTACT_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS contactChatTable( "
			+ "incremental_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL " + COMMA_SEP
			+ "google_id VARCHAR UNIQUE " + COMMA_SEP + "facebook_id VARCHAR UNIQUE " + COMMA_SEP
			+ "email_id VARCHAR UNIQUE" + COMMA_SEP + "user_id VARCHAR UNIQUE " + COMMA_SEP
			+ "display_name VARCHAR " + COMMA_SEP + "image BLOB " + COMMA_SEP
			+ "available_status INTEGER DEFAULT 0 " + COMMA_SEP + "update_required boolean DEFAULT 0 "
			+ COMMA_SEP + "last_message_id INTEGER " + COMMA_SEP
			+ "mute_conversation boolean DEFAULT 0 " + COMMA_SEP + "unread_count INTEGER "
			+ COMMA_SEP + "last_used DATETIME DEFAULT CURRENT_TIMESTAMP " + COMMA_SEP
			+ "group_chat boolean DEFAULT 0 " + COMMA_SEP + "app_version INTEGER DEFAULT 0 "
			+ COMMA_SEP + "pending_friend_request INTEGER DEFAULT 0" + ");";
	/**
	 * Messages keep their chat in chat_id (a contactChatTable incremental_id) and their send state
	 * in sender plus receive_server_timestamp. Queries must use the column names exactly as
	 * declared here, including recieve_timestamp.
	 */
	private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS messagesTable( "
			+ "incremental_messages_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + COMMA_SEP
			+ "message_id VARCHAR " + COMMA_SEP + "text_data VARCHAR " + COMMA_SEP
			+ "media_data BLOB " + COMMA_SEP + "data_mime_type VARCHAR " + COMMA_SEP
			+ "msg_user_id VARCHAR " + COMMA_SEP + "chat_id INTEGER " + COMMA_SEP
			+ "receive_server_timestamp DATETIME " + COMMA_SEP + "send_timestamp  DATETIME "
			+ COMMA_SEP + "sender boolean " + COMMA_SEP + "recieve_timestamp DATETIME DEFAULT CURRENT_TIMESTAMP " + COMMA_SEP +
			"media_file_name VARCHAR default NULL "
			+ ");";

	/**
	 * Has no declared key, so identical notifications can be stored more than once. The row ids
	 * returned on insert come from SQLite's implicit rowid.
	 */
	private static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS notificationEntryTable( "
			+ "mqtt_message_topic VARCHAR " + COMMA_SEP + "notification_data_type VARCHAR "
			+ COMMA_SEP + "notification_data VARCHAR" + " );";
	/**
	 * Used only by dropAllChatRelatedTables, which runs all three drops before recreating the
	 * tables.
	 */
	private static final String DROP_MESSAGE_TABLE = "DROP TABLE IF EXISTS messagesTable";
	private static final String DROP_CONTACT_CHAT_TABLE = "DROP TABLE IF EXISTS contactChatTable";
	private static final String DROP_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS notificationEntryTable";

	/**
	 * Single-letter codes written to data_mime_type. Text search filters on MIME_TYPE_TEXT, and
	 * media cleanup groups file names under the image, video and audio codes.
	 */
	public static final String MIME_TYPE_IMAGE = "i";
	public static final String MIME_TYPE_VIDEO = "v";
	public static final String MIME_TYPE_AUDIO = "a";
	public static final String MIME_TYPE_STICKER = "s";
	public static final String MIME_TYPE_TEXT = "t";
	public static final String CONTACT_TYPE_PROFILE = "PROFILE";

	/**
	 * Row ids cached for the life of the process, with -1 meaning not yet looked up. They are
	 * static, so every caller of the singleton sees the same value until the process restarts.
	 */
	private static int DUMMY_CONTACT_ROW_ID = -1;
	/**
	 * While this is still -1 the message readers' comparison against it filters nothing, because
	 * AUTOINCREMENT ids start at 1.
	 */
	private static int DUMMY_MESSAGE_ROW_ID = -1;
	public static final int DEFAULT_ENTRY_ID = -1;
	public static final int DEFAULT_ENTRY_ID_FOR_GROUP = -2;
	public static final int DEFAULT_GET_ALL_CHAT_LIST = -1;

	public static final String LOGIN_MODE_GOOGLE = "google";
	public static final String LOGIN_MODE_FACEBOOK = "facebook";

	/**
	 * Written into email_id of the placeholder contact and bound as the user_id match that
	 * getChatList always admits.
	 */
	public static final String DUMMY_USER_ID = "DUMMY_USER_ID";

	/**
	 * Synchronized on the class, so the null check and construction happen atomically. Only the
	 * context from the first call is handed to SQLiteOpenHelper, and later arguments are ignored.
	 */
	public synchronized static SportsUnityDBHelper getInstance(Context applicationContext) {
		if (SPORTS_UNITY_DB_HELPER == null) {
			SPORTS_UNITY_DB_HELPER = new SportsUnityDBHelper(applicationContext);
		}
		return SPORTS_UNITY_DB_HELPER;

	}

	/**
	 * Private so instances come only through getInstance; passing null as the cursor factory
	 * selects SQLite's default cursors.
	 */
	private SportsUnityDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Convenience form that wipes and recreates all three tables on the writable handle.
	 */
	public void dropAllChatRelatedTables() {
		dropAllChatRelatedTables(getWritableDatabase());
	}

	/**
	 * Drops all three tables first and then recreates them, so each table is empty and present
	 * afterwards. Without the CREATE steps the next query would fail on a missing table.
	 */
	public void dropAllChatRelatedTables(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(DROP_CONTACT_CHAT_TABLE);
		sqLiteDatabase.execSQL(DROP_MESSAGE_TABLE);
		sqLiteDatabase.execSQL(DROP_NOTIFICATION_TABLE);
		sqLiteDatabase.execSQL(CREATE_CONTACT_CHAT_TABLE);
		sqLiteDatabase.execSQL(CREATE_MESSAGES_TABLE);
		sqLiteDatabase.execSQL(CREATE_NOTIFICATION_TABLE);
	}

	/**
	 * Called by SQLiteOpenHelper inside its own transaction when the file is new; IF NOT EXISTS
	 * keeps a repeated CREATE harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(CREATE_CONTACT_CHAT_TABLE);
		sqLiteDatabase.execSQL(CREATE_MESSAGES_TABLE);
		sqLiteDatabase.execSQL(CREATE_NOTIFICATION_TABLE);
	}

	/**
	 * SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION; at
	 * version 1 the schema comes entirely from onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i1, int i2) {

	}

	/**
	 * Inserts a contact known only by user id, marking it available (status 1) and flagged for a
	 * later profile update. Returns the new incremental_id, or -1 when the insert fails or throws.
	 */
	public int addContactViaFriendListing(String userId, int appVersion) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("app_version", appVersion);
			values.put("available_status", 1);
			values.put("update_required", true);

			// SQLiteDatabase.insert reports a constraint failure, such as an existing user_id, by
			// returning -1 instead of throwing. The long row id is narrowed to int.
			int rowId = (int) db.insert("contactChatTable", null, values);
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Builds a contact from social-login ids; its profileID argument is stored in email_id, not
	 * user_id. addDummyContactIfNotExist relies on this when it later searches email_id for
	 * DUMMY_USER_ID.
	 */
	private int addToContacts(String displayName, String profileID, String googleID,
							  String facebookId, int availableStatus, boolean updateRequired) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("display_name", displayName);
			values.put("email_id", profileID);
			values.put("google_id", googleID);
			values.put("facebook_id", facebookId);
			values.put("available_status", availableStatus);
			values.put("update_required", updateRequired);
			int rowId = (int) db.insert("contactChatTable", null, values);
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Inserts a contact keyed by user_id with name, image blob and availability. Returns the row
	 * id, or -1 on a duplicate user_id or any exception.
	 */
	public int addToContacts(String displayName, String userID, byte[] image, int availableStatus,
							 boolean updateRequired) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("display_name", displayName);
			values.put("user_id", userID);
			values.put("image", image);
			values.put("available_status", availableStatus);
			values.put("update_required", updateRequired);
			int rowId = (int) db.insert("contactChatTable", null, values);
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same insert with update_required forced to true, so the new row is picked up by
	 * getListOfJIDRequireUpdate(true) when its status is above 0.
	 */
	public int addToContacts(String displayName, String userID, byte[] image, int availableStatus) {
		return addToContacts(displayName, userID, image, availableStatus, true);
	}

	/**
	 * Returns the incremental_id of the first row whose user_id matches, or -1 when none does.
	 */
	public int getContactIdFromUserID(String userID) {
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {"incremental_id",

		};
		// LIKE with no wildcard acts as an equality test that ignores ASCII letter case, and any %
		// or _ inside the bound id still act as wildcards.
		String selection = "user_id LIKE ?";
		String[] selectionArgs = new String[] {userID};
		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				null);
		int result = -1;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Queues a notification for later replay and returns its rowid, or -1 if SQLite rejects the
	 * insert.
	 */
	public int addNotification(String notificationData, String notificationTopic,
							   String notificationDataType) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notification_data", notificationData);
		values.put("mqtt_message_topic", notificationTopic);
		values.put("notification_data_type", notificationDataType);
		int rowId = (int) db.insert("notificationEntryTable", null, values);
		return rowId;
	}

	/**
	 * Reads every queued notification in table order, with no filter, and maps each row to a
	 * NotificationModel. Callers drain the queue by following this with clearNotificationTable.
	 */
	public ArrayList<NotificationModel> getAllPendingNotifications() {
		ArrayList<NotificationModel> resultList = new ArrayList<NotificationModel>();
		SQLiteDatabase db = getReadableDatabase();
		String table = "notificationEntryTable";
		String[] columns = new String[] {"notification_data", "notification_data_type",
				"mqtt_message_topic"};
		String selection = null;
		String[] selectionArgs = null;
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
		String notificationData, notificationDataType, mqttMessageTopic;
		if (cursor.moveToFirst()) {
			do {
				notificationData = cursor.getString(0);
				notificationDataType = cursor.getString(1);
				mqttMessageTopic = cursor.getString(2);
				resultList.add(new NotificationModel(notificationData, notificationDataType,
						mqttMessageTopic));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}

	/**
	 * Works through the readable handle because SQLiteOpenHelper normally returns the same
	 * writable database from getReadableDatabase.
	 */
	public void clearNotificationTable() {
		getReadableDatabase().execSQL("delete from notificationEntryTable");
	}

	/**
	 * The column order here must match the Contacts constructor: name, user id, image, row id,
	 * availability. Returns null when no user_id matches.
	 */
	public Contacts getContactByUserID(String userID) {
		SQLiteDatabase db = getReadableDatabase();
		Contacts contact = null;
		int columnPosition = 0;
		String[] columns = new String[] {"display_name", "user_id", "image", "incremental_id",
				"available_status"};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ?", new String[] {
				userID}, null, null, null);
		if (cursor.moveToFirst()) {
			contact = new Contacts(cursor.getString(columnPosition++),
					cursor.getString(columnPosition++), cursor.getBlob(columnPosition++),
					cursor.getInt(columnPosition++), cursor.getInt(columnPosition));
		}
		cursor.close();
		return contact;
	}

	/**
	 * Same mapping as getContactByUserID, but looked up by the numeric incremental_id.
	 */
	public Contacts getContact(int entryId) {
		SQLiteDatabase db = getReadableDatabase();
		Contacts contact = null;
		int columnPosition = 0;
		String[] columns = new String[] {
				"display_name",
				"user_id",
				"image",
				"incremental_id",
				"available_status"
		};
		Cursor cursor = db.query("contactChatTable", columns, "incremental_id = ?", new String[] {
				String.valueOf(entryId)}, null, null, null);
		if (cursor.moveToFirst()) {
			contact = new Contacts(cursor.getString(columnPosition++),
					cursor.getString(columnPosition++), cursor.getBlob(columnPosition++),
					cursor.getInt(columnPosition++), cursor.getInt(columnPosition));
		}
		cursor.close();
		return contact;
	}

	/**
	 * Takes two queries: the id lookup, then the image by id. An unknown user yields id -1, which
	 * matches no AUTOINCREMENT row, so the method returns null.
	 */
	public byte[] getUserProfileImage(String userID) {
		byte[] imageBlob = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"image"
		};
		int id = getContactIdFromUserID(userID);
		Cursor cursor = db.query("contactChatTable", columns, "incremental_id = ?", new String[] {
				String.valueOf(id)}, null, null, null);
		if (cursor.moveToFirst()) {
			imageBlob = cursor.getBlob(0);
		}
		cursor.close();

		return imageBlob;
	}

	/**
	 * Lists non-group rows whose pending_friend_request is 4 or more, sorted by name ignoring
	 * case. Each row is returned as an untyped array instead of a Contacts object.
	 */
	public ArrayList<Object[]> getPendingFriendRequests() {
		int columnPosition;

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Object[]> resultList = new ArrayList<Object[]>();

		// The threshold is a literal 4 while group_chat is bound as "0"; SQLite compares the text
		// "0" with the integer column by numeric affinity.
		String selection = "pending_friend_request >= 4 AND group_chat = ? ";

		String[] selectionArgs = new String[] {
				String.valueOf(0)
		};

		String[] columns = new String[] {
				"display_name",
				"user_id",
				"image",
				"incremental_id",
				"available_status",
				"pending_friend_request"
		};

		String orderBy = "display_name COLLATE NOCASE ASC ";

		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				orderBy);
		String userName, userJID;
		byte[] profileImageData;
		int incrementalID, availableStatus, friendRequestStatus;
		if (cursor.moveToFirst()) {
			do {
				columnPosition = 0;
				userName = cursor.getString(columnPosition++);
				userJID = cursor.getString(columnPosition++);
				profileImageData = cursor.getBlob(columnPosition++);
				incrementalID = cursor.getInt(columnPosition++);
				availableStatus = cursor.getInt(columnPosition++);
				friendRequestStatus = cursor.getInt(columnPosition);
				// Array layout callers index into: 0 name, 1 user id, 2 image bytes, 3 row id, 4
				// availability, 5 request status, the last three boxed as Integer.
				resultList.add(new Object[] {
						userName,
						userJID,
						profileImageData,
						Integer.valueOf(incrementalID),
						Integer.valueOf(availableStatus),
						Integer.valueOf(friendRequestStatus)
				});
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}

	/**
	 * Uses a lower threshold than getPendingFriendRequests: a status of 2 or 3 counts as pending
	 * here but is not listed there.
	 */
	public boolean isRequestPending(String userID) {
		boolean isPending;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "pending_friend_request >= 2 AND group_chat = 0  AND user_id LIKE ?";
		String[] selectionArgs = new String[] {
				userID
		};
		String[] columns = new String[] {
				"incremental_id"
		};
		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				null);
		isPending = cursor.moveToFirst();
		cursor.close();
		return isPending;
	}

	/**
	 * Returns contacts with status above 0 and a user_id, restricted to update_required rows when
	 * the flag is set.
	 */
	public ArrayList<Contacts> getListOfJIDRequireUpdate(boolean includeUpdateRequired) {
		int columnPosition;

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Contacts> resultList = new ArrayList<Contacts>();

		StringBuilder stringBuilder = new StringBuilder();

		// With true the built clause reads "available_status > 0 AND update_required == 1 AND
		// user_id is not null "; with false the middle part is a single space.
		String selection = stringBuilder.append("available_status > 0 AND ").append(
				includeUpdateRequired ? "update_required == 1 AND " : " ").append(
				"user_id").append(" is not null ").toString();

		String[] columns = new String[] {
				"display_name",
				"user_id",
				"image",
				"incremental_id",
				"available_status"
		};

		Cursor cursor = db.query("contactChatTable", columns, selection, null, null, null, null);
		String userName, userJID;
		byte[] profileImageData;
		int incrementalID, availableStatus;
		if (cursor.moveToFirst()) {
			do {
				columnPosition = 0;
				userName = cursor.getString(columnPosition++);
				userJID = cursor.getString(columnPosition++);
				profileImageData = cursor.getBlob(columnPosition++);
				incrementalID = cursor.getInt(columnPosition++);
				availableStatus = cursor.getInt(columnPosition);
				resultList.add(new Contacts(userName, userJID, profileImageData, incrementalID,
						availableStatus));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}

	/**
	 * Collects Google ids of contacts not yet matched to an app user id. After a match,
	 * updateUserIDAndVersionByGoogleID fills user_id and the row drops out of this list.
	 */
	public ArrayList<String> getGoogleIDsWithoutUserID() {

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> resultList = new ArrayList<String>();

		String selection = "google_id is not null  AND user_id is null ";

		String[] columns = new String[] {
				"google_id"
		};

		Cursor cursor = db.query("contactChatTable", columns, selection, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				resultList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}

	/**
	 * Facebook counterpart of getGoogleIDsWithoutUserID; updateUserIDAndVersionByFacebookID
	 * removes rows from it by setting user_id.
	 */
	public ArrayList<String> getFacebookIDsWithoutUserID() {

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> resultList = new ArrayList<String>();

		String selection = "facebook_id is not null  AND user_id is null ";

		String[] columns = new String[] {
				"facebook_id"
		};

		Cursor cursor = db.query("contactChatTable", columns, selection, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				resultList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}

	/**
	 * Lists available (status exactly 1) non-group contacts, sorted by name ignoring case. The
	 * flag picks those that have a user_id or, when false, those that do not.
	 */
	public ArrayList<Contacts> getContactList(boolean showOnlySPU_Contacts) {
		int columnPosition;

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Contacts> resultList = new ArrayList<Contacts>();

		StringBuilder stringBuilder = new StringBuilder();

		// For true this builds "user_id is not NULL  AND available_status = 1 AND group_chat == 0
		// ".
		String selection = stringBuilder.append("user_id").append(
				showOnlySPU_Contacts ? " is not NULL " : " is NULL ").append(
				" AND available_status = 1 AND group_chat == 0 ").toString();

		String[] columns = new String[] {
				"display_name",
				"user_id",
				"image",
				"incremental_id",
				"available_status"
		};

		String orderBy = "display_name COLLATE NOCASE ASC ";

		Cursor cursor = db.query("contactChatTable", columns, selection, null, null, null, orderBy);
		String userName, userJID;
		byte[] profileImageData;
		int incrementalID, availableStatus;
		if (cursor.moveToFirst()) {
			do {
				columnPosition = 0;
				userName = cursor.getString(columnPosition++);
				userJID = cursor.getString(columnPosition++);
				profileImageData = cursor.getBlob(columnPosition++);
				incrementalID = cursor.getInt(columnPosition++);
				availableStatus = cursor.getInt(columnPosition);
				resultList.add(new Contacts(userName, userJID, profileImageData, incrementalID,
						availableStatus));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}

	/**
	 * Returns the number of rows changed, 0 when no facebook_id matches. If another row already
	 * holds this user_id, the UNIQUE constraint makes update throw instead of returning a count.
	 */
	public int updateUserIDAndVersionByFacebookID(String facebookID, String userID, int appVersion) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", userID);
		values.put("app_version", appVersion);
		return db.update("contactChatTable", values, "facebook_id LIKE ? ",
				new String[] {facebookID});
	}

	/**
	 * Google counterpart of the Facebook update, with the same zero-row and UNIQUE user_id
	 * behaviour.
	 */
	public int updateUserIDAndVersionByGoogleID(String googleID, String userID, int appVersion) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", userID);
		values.put("app_version", appVersion);
		return db.update("contactChatTable", values, "google_id LIKE ? ", new String[] {googleID});
	}

	/**
	 * Returns 0 both when the user is unknown and when the stored app_version is its default of 0.
	 */
	public int getUserAppVersion(String userName) {
		SQLiteDatabase db = getReadableDatabase();
		int version = 0;
		String[] columns = new String[] {
				"app_version"
		};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ? ", new String[] {
				userName}, null, null, null);
		if (cursor.moveToFirst()) {
			version = cursor.getInt(0);
		}
		cursor.close();
		return version;
	}

	/**
	 * Rewrites user_id with the same value it was matched on, together with name, image and
	 * availability. Returns the changed-row count.
	 */
	public int updateContacts(String userID, String displayName, byte[] image, int availableStatus) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", displayName);
		values.put("user_id", userID);
		values.put("image", image);
		values.put("available_status", availableStatus);
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {userID});
	}

	/**
	 * Replaces only the image; a null array stores SQL NULL over the old image.
	 */
	public int updateContacts(String userID, byte[] image) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("image", image);
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {userID});
	}

	/**
	 * Replaces the image and sets update_required, so passing false removes the row from
	 * getListOfJIDRequireUpdate(true).
	 */
	public int updateContacts(String userID, byte[] image, boolean update_required) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("image", image);
		values.put("update_required", update_required);
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {userID});
	}

	/**
	 * Name, image and update flag in one statement; as in the other overloads a null image clears
	 * the stored blob.
	 */
	public int updateContacts(String userID, String displayName, byte[] image,
							  boolean update_required) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", displayName);
		values.put("image", image);
		values.put("update_required", update_required);
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {userID});
	}

	/**
	 * Name and image only, leaving update_required and availability as they were.
	 */
	public int updateContacts(String userID, String displayName, byte[] image) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", displayName);
		values.put("image", image);
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {userID});
	}

	/**
	 * Unlike the contact overloads, a null image leaves the existing group picture untouched.
	 * update_required is always cleared.
	 */
	public int updateGroupInfo(String groupJid, String groupName, byte[] groupImage) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", groupName);
		if (groupImage != null)
			values.put("image", groupImage);
		values.put("update_required", false);
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {groupJid});
	}

	/**
	 * Same query as getNameByUserID and getGroupSubject; each returns the first matching
	 * display_name or null.
	 */
	public String getUserNameByJid(String userid) {
		String userName = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"display_name"
		};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ? ", new String[] {userid},
				null, null, null);
		if (cursor.moveToFirst()) {
			userName = cursor.getString(0);
		}
		cursor.close();
		return userName;
	}

	/**
	 * Renames by row id rather than user id, returning 0 when the id does not exist.
	 */
	public int updateContactName(int contactId, String contactName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", contactName);
		return db.update("contactChatTable", values, "incremental_id = ? ", new String[] {
				String.valueOf(contactId)});
	}

	/**
	 * Returns messages of one chat whose row id is above the caller's last known id. For example,
	 * with currentLastMessageID 40 rows 41, 42 and so on come back. No ORDER BY is given.
	 */
	public ArrayList<Message> getNewMessages(int entryID, int currentLastMessageID) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Message> result = new ArrayList<Message>();
		String table = "messagesTable";

		String[] columns = new String[] {
				"incremental_messages_id",
				"msg_user_id",
				"text_data",
				"media_data",
				"data_mime_type",
				"receive_server_timestamp",
				"sender",
				"recieve_timestamp",
				"send_timestamp",
				"media_file_name",
				"message_id",
				"chat_id"
		};

		// Both ids are bound as text; SQLite's integer affinity on these columns converts them
		// back to numbers, so the comparison is numeric.
		String selection = "chat_id = ? AND incremental_messages_id > ?";
		String[] selectionArgs = new String[] {
				String.valueOf(entryID),
				String.valueOf(currentLastMessageID)
		};
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		int messageRowId, isSender;
		if (cursor.moveToFirst()) {
			do {
				messageRowId = cursor.getInt(0);
				// Skips the shared placeholder message once its id is cached.
				if (messageRowId != DUMMY_MESSAGE_ROW_ID) {
					isSender = cursor.getInt(6);
					// The constructor takes chat_id (index 11) before media_file_name (9) and
					// message_id (10), so the indices run out of order here and in every other
					// Message mapping.
					Message message = (new Message(
							messageRowId,
							cursor.getString(1),
							cursor.getString(2),
							cursor.getBlob(3),
							cursor.getString(4),
							cursor.getString(5),
							isSender > 0,
							cursor.getString(7),
							cursor.getString(8),
							cursor.getInt(11),
							cursor.getString(9),
							cursor.getString(10)));
					result.add(message);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns every message of one chat with the same column mapping as getNewMessages. Passing -1
	 * would fetch the placeholder row, but the id check drops it once cached.
	 */
	public ArrayList<Message> getMessages(int currentEntryID) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Message> result = new ArrayList<Message>();
		String table = "messagesTable";

		String[] columns = new String[] {
				"incremental_messages_id",
				"msg_user_id",
				"text_data",
				"media_data",
				"data_mime_type",
				"receive_server_timestamp",
				"sender",
				"recieve_timestamp",
				"send_timestamp",
				"media_file_name",
				"message_id",
				"chat_id"
		};

		String selection = "chat_id = ?";

		String[] selectionArgs = new String[] {
				String.valueOf(currentEntryID)
		};
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		int messageRowId, isSender;
		if (cursor.moveToFirst()) {
			do {
				messageRowId = cursor.getInt(0);
				if (messageRowId != DUMMY_MESSAGE_ROW_ID) {
					isSender = cursor.getInt(6);
					Message message = new Message(
							messageRowId,
							cursor.getString(1),
							cursor.getString(2),
							cursor.getBlob(3),
							cursor.getString(4),
							cursor.getString(5),
							isSender > 0,
							cursor.getString(7),
							cursor.getString(8),
							cursor.getInt(11),
							cursor.getString(9),
							cursor.getString(10));
					result.add(message);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}


	/**
	 * Finds chats that contain a text message matching the search string, one result per matching
	 * message, newest chat first. A chat with three matching messages therefore appears three
	 * times.
	 */
	public ArrayList<Chats> getChatsBasedOnSearchedMessage(String searchText) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Chats> result = new ArrayList<Chats>();
		// An empty or null search returns before any query runs; a plain %% pattern would
		// otherwise match every text message.
		if (searchText == null || searchText.length() <= 0) {
			return result;
		}
		int muteConversation;
		int isGroup;

		StringBuilder stringBuilder = new StringBuilder();

		// The closing parenthesis ends the subquery opened before "SELECT chat_id", and the single
		// ? takes the %text% pattern.
		String searchClause = " WHERE data_mime_type = '" + MIME_TYPE_TEXT + "' AND text_data LIKE ? " + ") ";

		stringBuilder.append("");
		stringBuilder.append("SELECT ");
		stringBuilder.append("unread_count ,");
		stringBuilder.append("display_name ,");
		stringBuilder.append("incremental_id ,");
		stringBuilder.append("last_message_id ,");
		// B.* expands to the subquery's five columns in order, putting chat_id at index 4 and the
		// message fields at 5 to 8, which shifts user_id, image, mute and group to 9 to 12.
		stringBuilder.append(" B.*, ");
		stringBuilder.append("user_id ,");
		stringBuilder.append("image,");
		stringBuilder.append("mute_conversation,");
		stringBuilder.append("group_chat,");
		stringBuilder.append("last_used");
		stringBuilder.append(" FROM contactChatTable A INNER JOIN ");
		stringBuilder.append("( SELECT chat_id ,text_data ,data_mime_type ,send_timestamp ," +
				"recieve_timestamp FROM messagesTable");
		stringBuilder.append(searchClause);
		stringBuilder.append(" B ");
		stringBuilder.append("ON A.incremental_id = B.chat_id");
		stringBuilder.append(" WHERE ");
		stringBuilder.append("available_status > 0 ");
		stringBuilder.append(" order by last_used DESC");
		// Searching "goal" binds "%goal%", matching any text containing it, case-insensitively for
		// ASCII.
		Cursor cursor = db.rawQuery(stringBuilder.toString(), new String[] {"%" + searchText + "%"});

		String display_name, user_id;
		byte[] image;
		int unread_count, incremental_id, last_message_id;
		boolean isMute, isGroupEntry;
		if (cursor.moveToFirst()) {
			do {
				// column 4 holds B.chat_id, which is skipped
				unread_count = cursor.getInt(0);
				display_name = cursor.getString(1);
				incremental_id = cursor.getInt(2);
				last_message_id = cursor.getInt(3);
				// These four values come from the matching message, not from the chat's last
				// message as in getChatList.
				String text_data = cursor.getString(5);
				String data_mime_type = cursor.getString(6);
				String send_timestamp = cursor.getString(7);
				String recieve_timestamp = cursor.getString(8);
				user_id = cursor.getString(9);
				image = cursor.getBlob(10);
				muteConversation = cursor.getInt(11);
				isMute = (muteConversation == 1);
				isGroup = cursor.getInt(12);
				isGroupEntry = (isGroup == 1);
				// Mute and group flags become true only for the stored value 1.
				result.add(new Chats(unread_count, display_name, incremental_id, last_message_id,
						text_data, data_mime_type, send_timestamp, recieve_timestamp, user_id,
						image, isMute, isGroupEntry));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;

	}

	/**
	 * Inserts one message and returns its row id, or -1 when the insert fails. The boolean sender
	 * is stored as 1 or 0, which getPendingMessages' sender = 1 test relies on.
	 */
	public int addMessage(String dataText, String dataMimeType, String msgUserID, boolean sender,
						  String sendTimeStamp, String sent_reply_id, String recieveServerTimeStamp,
						  int entryId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msg_user_id", msgUserID);
		values.put("text_data", dataText);
		values.put("message_id", sent_reply_id);
		values.put("data_mime_type", dataMimeType);
		values.put("sender", sender);
		values.put("chat_id", entryId);
		values.put("send_timestamp", sendTimeStamp);
		values.put("receive_server_timestamp", recieveServerTimeStamp);
		// The value from CommonUtil.getCurrentGMTTimeInEpoch replaces the column's
		// CURRENT_TIMESTAMP default.
		values.put("recieve_timestamp", CommonUtil.getCurrentGMTTimeInEpoch());
		return (int) db.insert("messagesTable", null, values);
	}

	/**
	 * Like addMessage, but also stores the media bytes and the local file name that clearChat
	 * later uses to find files to delete.
	 */
	public int addMediaMessage(String dataText, String dataMimeType, String msgUserID,
							   boolean sender, String sendTimeStamp, String sent_reply_id,
							   String recieveServerTimeStamp, int entryId, String mediaFileName,
							   byte[] mediaData) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msg_user_id", msgUserID);
		values.put("text_data", dataText);
		values.put("media_data", mediaData);
		values.put("message_id", sent_reply_id);
		values.put("data_mime_type", dataMimeType);
		values.put("sender", sender);
		values.put("chat_id", entryId);
		values.put("send_timestamp", sendTimeStamp);
		values.put("receive_server_timestamp", recieveServerTimeStamp);
		values.put("recieve_timestamp", CommonUtil.getCurrentGMTTimeInEpoch());
		values.put("media_file_name", mediaFileName);
		return (int) db.insert("messagesTable", null, values);
	}

	/**
	 * Records the server id and text after an upload. Returns the number of rows changed, not a
	 * message id.
	 */
	public int updateMediaMessage_ContentUploaded(int incrementalMessageId, String serverMediaID,
												  String textInfo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("message_id", serverMediaID);
		values.put("text_data", textInfo);
		// The integer id is bound as text and matched with LIKE, which for digits acts as an exact
		// match.
		String whereClause = "incremental_messages_id LIKE ? ";
		int messageid = db.update("messagesTable", values, whereClause, new String[] {String.valueOf(
				incrementalMessageId)});
		return messageid;
	}

	/**
	 * Records the local file name after a download so getMediaFileNamesForParticularChat can find
	 * it; returns the changed-row count.
	 */
	public int updateMediaMessage_ContentDownloaded(int incrementalMessageId, String fileName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("media_file_name", fileName);
		String whereClause = "incremental_messages_id LIKE ? ";
		int messageId = db.update("messagesTable", values, whereClause, new String[] {String.valueOf(
				incrementalMessageId)});
		return messageId;
	}

	/**
	 * Writes the message id itself into receive_server_timestamp. The column then becomes
	 * non-null, so the message leaves getPendingMessages, and getUserIDByMessageReceiptId can find
	 * it by that value.
	 */
	public int updateServerReceived(String messageId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("receive_server_timestamp", messageId);
		return db.update("messagesTable", values, "message_id LIKE ? ", new String[] {messageId});
	}

	/**
	 * Returns msg_user_id of the first message whose receive_server_timestamp matches the receipt
	 * id, or null when none does.
	 */
	public String getUserIDByMessageReceiptId(String receiptId) {
		String toUserId = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"msg_user_id"
		};
		Cursor cursor = db.query("messagesTable", columns, "receive_server_timestamp LIKE ? ",
				new String[] {String.valueOf(receiptId)}, null, null, null);
		if (cursor.moveToFirst()) {
			toUserId = cursor.getString(0);
		}
		cursor.close();
		return toUserId;
	}

	/**
	 * Increments by reading the current count and writing count + 1 in a separate statement. If no
	 * row matches both ids, the read gives 0 and the update changes nothing.
	 */
	public int updateUnreadCount(int chatId, String userId) {
		SQLiteDatabase db = getWritableDatabase();
		int unread_count = getUnreadCount(chatId, userId);
		ContentValues values = new ContentValues();
		values.put("unread_count", unread_count + 1);
		return db.update("contactChatTable", values,
				"incremental_id LIKE ? and user_id LIKE ? ", new String[] {String.valueOf(chatId),
						userId});
	}

	/**
	 * Requires both the chat id and user id to match one row; otherwise returns 0.
	 */
	public int getUnreadCount(int chatId, String userId) {
		SQLiteDatabase db = getReadableDatabase();
		int displayUnreadCount = 0;
		String[] columns = new String[] {
				"unread_count"
		};
		String selection = "incremental_id LIKE ? and user_id LIKE ? ";
		String[] selectionArgs = new String[] {
				String.valueOf(chatId),
				userId
		};
		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				null);
		if (cursor.moveToFirst()) {
			displayUnreadCount = cursor.getInt(0);
		}
		cursor.close();
		return displayUnreadCount;
	}

	/**
	 * Resets the counter to 0 for the row matching both ids and returns the changed-row count.
	 */
	public int clearUnreadCount(int chatId, String userId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("unread_count", 0);
		return db.update("contactChatTable", values,
				"incremental_id LIKE ? and user_id LIKE ? ", new String[] {String.valueOf(chatId),
						userId});
	}

	/**
	 * Points the chat at a message and stamps last_used, which orders getChatList newest first.
	 * The id given decides whether the chat list's inner join still finds a message row.
	 */
	public int updateChatEntry(int last_message_id, int chatID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("last_message_id", last_message_id);
		values.put("last_used", CommonUtil.getCurrentGMTTimeInEpoch());
		return db.update("contactChatTable", values, "incremental_id LIKE ? ", new String[] {String.valueOf(
				chatID)});
	}

	/**
	 * Same update keyed by user_id instead of row id.
	 */
	public int updateChatEntry(int last_message_id, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("last_message_id", last_message_id);
		values.put("last_used", CommonUtil.getCurrentGMTTimeInEpoch());
		return db.update("contactChatTable", values, "user_id LIKE ? ", new String[] {user_id});
	}

	/**
	 * Returns 0 when no row matches, which differs from the -1 that getChatEntryID returns.
	 */
	public int getLastMessageID(String userID) {
		SQLiteDatabase db = getReadableDatabase();
		int lastMessageId = 0;
		String[] columns = new String[] {
				"last_message_id"
		};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ? ", new String[] {
				userID}, null, null, null);
		if (cursor.moveToFirst()) {
			lastMessageId = cursor.getInt(0);
		}
		cursor.close();
		return lastMessageId;
	}

	/**
	 * Identical to getContactIdFromUserID: the first matching incremental_id, or -1.
	 */
	public int getChatEntryID(String userID) {
		SQLiteDatabase db = getReadableDatabase();
		int id = -1;
		String[] columns = new String[] {
				"incremental_id"
		};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ? ", new String[] {
				userID}, null, null, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * String.valueOf turns a null userID into the text "null" instead of a null argument.
	 */
	public String getNameByUserID(String userID) {
		String userName = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"display_name"
		};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ? ",
				new String[] {String.valueOf(userID)}, null, null, null);

		if (cursor.moveToFirst()) {
			userName = cursor.getString(0);
		}
		cursor.close();
		return userName;
	}

	/**
	 * Like getNameByUserID, but ignores rows whose availability is 0 or below, such as tournament
	 * entries.
	 */
	public String getNameByJIDFromAvailableContacts(String jid) {
		String userName = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"display_name"
		};
		String selection = "user_id LIKE ? AND available_status > 0";
		Cursor cursor = db.query("contactChatTable", columns, selection,
				new String[] {String.valueOf(jid)}, null, null, null);

		if (cursor.moveToFirst()) {
			userName = cursor.getString(0);
		}
		cursor.close();
		return userName;
	}


	/**
	 * Creates a group chat row keyed by its subject in user_id, visible (status 1) and flagged for
	 * update. A duplicate subject makes insert return -1.
	 */
	public int createGroupChatEntry(String groupName, byte[] image, String subject) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", groupName);
		values.put("unread_count", 0);
		values.put("user_id", subject);
		values.put("image", image);
		values.put("group_chat", true);
		values.put("available_status", 1);
		values.put("update_required", true);
		return (int) db.insert("contactChatTable", null, values);
	}

	/**
	 * Creates a hidden group row: status 0 keeps it out of getChatList and getContactList unless
	 * its user_id equals DUMMY_USER_ID. update_required false also keeps it out of
	 * getListOfJIDRequireUpdate(true).
	 */
	public int createTournamentChatEntry(String groupJid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("display_name", "");
		values.put("unread_count", 0);
		values.put("user_id", groupJid);
		values.put("group_chat", true);
		values.put("available_status", 0);
		values.put("update_required", false);
		return (int) db.insert("contactChatTable", null, values);
	}

	/**
	 * Delegates with no name filter; the availableStatus argument is passed along unchanged.
	 */
	public ArrayList<Chats> getChatList(int availableStatus) {
		return getChatList(null, availableStatus);
	}

	/**
	 * Lists chats joined to their last message, newest last_used first. It optionally filters by
	 * display name and keeps only available rows or the DUMMY_USER_ID row.
	 */
	public ArrayList<Chats> getChatList(String searchKey, int availableStatus) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Chats> result = new ArrayList<Chats>();
		int columnPostion;
		int muteConversation;
		int isGroup;

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("");
		stringBuilder.append("SELECT ");
		stringBuilder.append("unread_count ,");
		stringBuilder.append("display_name ,");
		stringBuilder.append("incremental_id ,");
		stringBuilder.append("last_message_id ,");
		stringBuilder.append("text_data ,");
		stringBuilder.append("data_mime_type ,");
		stringBuilder.append("send_timestamp ,");
		stringBuilder.append("recieve_timestamp ,");
		stringBuilder.append("user_id ,");
		stringBuilder.append("image,");
		stringBuilder.append("mute_conversation,");
		stringBuilder.append("group_chat,");
		stringBuilder.append("last_used");
		// An inner join drops any chat whose last_message_id has no message row, such as a null id
		// or -1.
		stringBuilder.append(" FROM contactChatTable A INNER JOIN messagesTable B ");
		stringBuilder.append(" ON last_message_id = incremental_messages_id");
		stringBuilder.append(" WHERE ");

		ArrayList<String> selectionArgs = new ArrayList<String>();
		// With key "ab" the clause becomes "display_name LIKE ? and  ( user_id = ? OR
		// available_status > ? ) ".
		if (searchKey != null && searchKey.length() > 0) {
			stringBuilder.append("display_name LIKE ?");
			stringBuilder.append(" and ");
			selectionArgs.add("%" + searchKey + "%");
		}

		// Arguments are bound in the order of the ? marks: the optional name pattern, then
		// DUMMY_USER_ID, then "0".
		selectionArgs.add(SportsUnityDBHelper.DUMMY_USER_ID);
		selectionArgs.add(String.valueOf(0));
		stringBuilder.append(" ( ");
		stringBuilder.append("user_id = ? OR available_status > ? ");
		stringBuilder.append(" ) ");

		stringBuilder.append(" order by last_used DESC");
		// Logs the final SQL under TAG before it runs.
		Log.d(TAG, stringBuilder.toString());

		Cursor cursor = db.rawQuery(stringBuilder.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]));
		if (cursor.moveToFirst()) {
			do {
				columnPostion = 0;
				// Mute and group flags are read by fixed index before the positional counter walks
				// indices 0 to 9 for the remaining constructor arguments.
				muteConversation = cursor.getInt(10);
				isGroup = cursor.getInt(11);
				result.add(new Chats(cursor.getInt(columnPostion++), cursor.getString(columnPostion++),
						cursor.getInt(columnPostion++), cursor.getInt(columnPostion++),
						cursor.getString(columnPostion++), cursor.getString(columnPostion++),
						cursor.getString(columnPostion++), cursor.getString(columnPostion++),
						cursor.getString(columnPostion++), cursor.getBlob(columnPostion),
						muteConversation == 1 ? true : false, isGroup == 1 ? true : false));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;

	}

	/**
	 * Writes every chat row's id, name, last message id and user id to the log; it only reads.
	 */
	private void printChatEntryTable() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT incremental_id , display_name , last_message_id , user_id FROM contactChatTable",
						null);

		if (cursor.moveToFirst()) {
			do {
				Log.d(TAG, "Chat entry" + " " + cursor.getInt(0) + " : " + cursor.getString(1) + " : " +
						cursor.getInt(2) + " : " + cursor.getString(3));

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Logs each contact's id, user id, name and availability under TAG.
	 */
	public void printContactsTable() {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT incremental_id , user_id , display_name , available_status FROM contactChatTable",
						null);

		if (cursor.moveToFirst()) {
			do {
				Log.d(TAG, "Contact entry" + " " + cursor.getInt(0) + " : " + cursor.getString(1) + " : " +
						cursor.getString(2) + " : " + cursor.getInt(3));

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	/**
	 * Logs each message's id, sender id, text and chat id under TAG.
	 */
	public void printMessagesTable() {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT incremental_messages_id , msg_user_id , text_data , chat_id FROM messagesTable",
						null);

		if (cursor.moveToFirst()) {
			do {
				Log.d(TAG, "Message entry" + " " + cursor.getInt(0) + " : " + cursor.getString(1) + " : " +
						cursor.getString(2) + " : " + cursor.getInt(3));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Holds a group id with its members and admin ids; the constructor stores the given lists as
	 * they are.
	 */
	public static class GroupParticipants {
		public int groupId;
		public ArrayList<Contacts> usersInGroup;


		public ArrayList<String> adminJids;

		public GroupParticipants(int groupId, ArrayList<Contacts> usersInGroup,
								 ArrayList<String> adminJids) {
			super();
			this.groupId = groupId;
			this.usersInGroup = usersInGroup;

			this.adminJids = adminJids;
		}

	}

	/**
	 * Returns true only when group_chat is stored as 1; an unknown id gives false.
	 */
	public boolean isGroupEntry(int chatEntryID) {
		SQLiteDatabase db = getWritableDatabase();
		String[] columns = new String[] {"group_chat"};
		String where = "incremental_id LIKE ? ";
		String[] selectionArgs = new String[] {String.valueOf(chatEntryID)};
		Cursor cursor = db.query("contactChatTable", columns, where, selectionArgs, null, null, null);
		boolean isGrouped = false;
		if (cursor.moveToFirst()) {
			isGrouped = cursor.getInt(0) == 1 ? true : false;
		}
		cursor.close();
		return isGrouped;
	}

	/**
	 * This function will clear the chat for particular chatID
	 *
	 * @param chatId
	 */
	public HashMap<String, ArrayList<String>> clearChat(Context context, int chatId) {

		// The file names are gathered before the delete, because once the rows are gone the names
		// can no longer be read.
		HashMap<String, ArrayList<String>> mediaFileNames = getMediaFileNamesForParticularChat(
																									 chatId);

		SQLiteDatabase db = getWritableDatabase();

		String whereClause = "chat_id = ? ";
		String[] whereArgs = new String[] {String.valueOf(chatId)};

		// The placeholder message lives under chat_id -1, so skipping -1 keeps it from being
		// deleted. The map is still returned for -1.
		if (chatId != -1) {
			db.delete("messagesTable", whereClause, whereArgs);
			// Pointing the chat at the placeholder keeps it in getChatList's inner join, shown
			// with the placeholder's empty text. Before addDummyMessageIfNotExist runs, this id is
			// -1 and the chat drops out.
			updateChatEntry(getDummyMessageRowId(), chatId);

			// Hands the collected names to DBUtil for removal from external storage after the rows
			// are gone.
			DBUtil.deleteContentFromExternalFileStorage(context, mediaFileNames);
		}

		return mediaFileNames;
	}

	/**
	 * Groups a chat's stored media file names by mime code, seeding the image, video and audio
	 * keys so callers always find those three lists. Rows without a file name are skipped.
	 */
	public HashMap<String, ArrayList<String>> getMediaFileNamesForParticularChat(int chatId) {

		HashMap<String, ArrayList<String>> mediaFileNameMap = new HashMap<String, ArrayList<String>>();

		mediaFileNameMap.put(MIME_TYPE_IMAGE, new ArrayList<String>());
		mediaFileNameMap.put(MIME_TYPE_VIDEO, new ArrayList<String>());
		mediaFileNameMap.put(MIME_TYPE_AUDIO, new ArrayList<String>());

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT media_file_name , data_mime_type FROM messagesTable WHERE chat_id = ? ",
				new String[] {String.valueOf(chatId)}

		);

		if (cursor.moveToFirst()) {
			do {
				String mediaFileName = cursor.getString(0);
				String mimeType = cursor.getString(1);
				if (mediaFileName != null) {
					mediaFileNameMap.get(mimeType).add(mediaFileName);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mediaFileNameMap;

	}

	/**
	 * Setting last_message_id to -1 removes the chat from getChatList, since no message row has id
	 * -1. When isDeleted is true nothing is changed.
	 */
	public void clearChatEntry(int chatId, boolean isDeleted) {
		if (!isDeleted) {
			updateChatEntry(-1, chatId);
		}
	}

	/**
	 * Returns the changed-row count, 0 for an unknown id.
	 */
	public int updateChatUpdateRequired(int entryId, boolean value) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("update_required", value);
		return db.update("contactChatTable", values, "incremental_id = ?", new String[] {String.valueOf(
				entryId)});
	}

	/**
	 * Stores the flag as 1 or 0, which isMute and the chat list readers compare against 1.
	 */
	public int muteConversation(int entryId, boolean value) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mute_conversation", value);
		return db.update("contactChatTable", values, "incremental_id = ?", new String[] {String.valueOf(
				entryId)});
	}

	/**
	 * Returns false for an unknown id as well as for an unmuted chat.
	 */
	public boolean isMute(int entryId) {
		SQLiteDatabase db = getWritableDatabase();
		boolean isChatMuted = false;
		String[] columns = new String[] {
				"mute_conversation"
		};
		String where = "incremental_id LIKE ? ";
		String[] selectionArgs = new String[] {
				String.valueOf(entryId)
		};
		Cursor cursor = db.query("contactChatTable", columns, where, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			isChatMuted = cursor.getInt(0) == 1 ? true : false;
		}
		cursor.close();
		return isChatMuted;
	}

	public String getGroupSubject(String groupjid) {
		String result = null;

		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"display_name"
		};
		Cursor cursor = db.query("contactChatTable", columns, "user_id LIKE ? ", new String[] {groupjid},
				null, null, null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();

		return result;
	}

	/**
	 * Deletes one message by row id and returns the deleted count. A chat whose last_message_id
	 * pointed at it then drops out of getChatList.
	 */
	public int deleteMessageFromTable(int messageId) {
		SQLiteDatabase db = getWritableDatabase();
		int result = db.delete("messagesTable", "incremental_messages_id LIKE ?", new String[] {String.valueOf(
				messageId)});
		return result;
	}

	/**
	 * Matches message_id with = rather than LIKE, so the lookup is exact and case-sensitive.
	 * Returns the first match or null.
	 */
	public Message getMessageByStanzaId(String messageStanzaId) {
		Message message = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"incremental_messages_id",
				"msg_user_id",
				"text_data",
				"media_data",
				"data_mime_type",
				"receive_server_timestamp",
				"sender",
				"recieve_timestamp",
				"send_timestamp",
				"media_file_name",
				"message_id",
				"chat_id"
		};
		Cursor cursor = db.query("messagesTable", columns, "message_id = ? ", new String[] {
				messageStanzaId}, null, null, null);

		if (cursor.moveToFirst()) {
			int isSender = cursor.getInt(6);
			message = (new Message(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getBlob(3),
					cursor.getString(4), cursor.getString(5),
					isSender > 0, cursor.getString(7), cursor.getString(8),
					cursor.getInt(11), cursor.getString(9),
					cursor.getString(10)));
		}
		cursor.close();
		return message;
	}

	/**
	 * Returns null when the id does not exist; unlike the list readers it does not skip the
	 * placeholder row.
	 */
	public Message getMessageById(int messageId) {
		Message message = null;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"incremental_messages_id",
				"msg_user_id",
				"text_data",
				"media_data",
				"data_mime_type",
				"receive_server_timestamp",
				"sender",
				"recieve_timestamp",
				"send_timestamp",
				"media_file_name",
				"message_id",
				"chat_id"
		};
		Cursor cursor = db.query("messagesTable", columns, "incremental_messages_id = ? ",
				new String[] {String.valueOf(messageId)}, null, null, null);
		if (cursor.moveToFirst()) {
			int isSender = cursor.getInt(6);
			message = (new Message(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getBlob(3),
					cursor.getString(4), cursor.getString(5),
					isSender > 0, cursor.getString(7), cursor.getString(8),
					cursor.getInt(11), cursor.getString(9),
					cursor.getString(10)));
		}

		cursor.close();
		return message;
	}

	/**
	 * Collects outgoing messages that the server has not yet acknowledged, in table order.
	 */
	public ArrayList<Message> getPendingMessages() {

		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"incremental_messages_id",
				"msg_user_id",
				"text_data",
				"media_data",
				"data_mime_type",
				"receive_server_timestamp",
				"sender",
				"recieve_timestamp",
				"send_timestamp",
				"media_file_name",
				"message_id",
				"chat_id"
		};
		ArrayList<Message> result = new ArrayList<Message>();
		// A message leaves this set when updateServerReceived writes a value into
		// receive_server_timestamp. The placeholder stores "" there and is never selected.
		String selection = "sender = 1 AND receive_server_timestamp is NULL ";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = db.query("messagesTable", columns, selection, selectionArgs, groupBy, having,
				orderBy);

		if (cursor.moveToFirst()) {
			do {
				int isSender = cursor.getInt(6);
				result.add(new Message(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getBlob(3),
						cursor.getString(4), cursor.getString(5),
						isSender > 0, cursor.getString(7),
						cursor.getString(8), cursor.getInt(11),
						cursor.getString(9), cursor.getString(10)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Stores the stanza id used later by getMessageByStanzaId and updateServerReceived; returns
	 * the changed-row count.
	 */
	public int updateMessageStanzaId(int messageId, String stanzaId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("message_id", stanzaId);
		String whereClause = "incremental_messages_id LIKE ? ";
		int result = db.update("messagesTable", values, whereClause, new String[] {String.valueOf(
				messageId)});
		return result;
	}

	/**
	 * Deletes the chat row only when isContactAvailable reports false. A missing row makes the
	 * delete a no-op.
	 */
	public void deleteContactIfNotVisible(int chatId) {
		// check if the entry is visible in Contact Table.
		boolean isPresent = isContactAvailable(chatId);
		if (!isPresent) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete("contactChatTable", "incremental_id = ? ", new String[] {String.valueOf(chatId)});
		}
	}

	/**
	 * Removes the chat row unconditionally; its messages stay in messagesTable under the old
	 * chat_id.
	 */
	public void deleteContact(int chatId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("contactChatTable", "incremental_id = ? ", new String[] {String.valueOf(chatId)});

	}

	/**
	 * False when no row exists, or when the stored status is negative.
	 */
	private boolean isContactAvailable(int chatId) {
		boolean isAvailable;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"available_status"
		};
		String selection = "incremental_id = ? ";
		String[] selectionArgs = new String[] {
				String.valueOf(chatId)
		};
		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				null);
		isAvailable = false;
		if (cursor.moveToFirst()) {
			// A status of 0 counts as available here, unlike getContactList, which needs exactly
			// 1.
			isAvailable = cursor.getInt(0) >= 0;
		}
		cursor.close();
		return isAvailable;
	}

	/**
	 * Sets status 1 for every row whose user_id matches, which makes the contact visible to
	 * getContactList and getChatList.
	 */
	public int updateContactAvailability(String userJid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("available_status", 1);
		String whereClause = "user_id LIKE ? ";
		int result = db.update("contactChatTable", values, whereClause, new String[] {userJid});
		return result;
	}

	/**
	 * Counts rows with status 4 or more directly through COUNT(*). Unlike getPendingFriendRequests
	 * it does not exclude group rows.
	 */
	public int getPendingFriendRequestCount() {
		SQLiteDatabase db = getReadableDatabase();

		String selection = "pending_friend_request >= ? ";

		String[] selectionArgs = new String[] {
				String.valueOf(4)
		};

		return (int) DatabaseUtils.longForQuery(db,
				"SELECT COUNT(*) FROM contactChatTable WHERE " + selection,
				selectionArgs);
	}

	/**
	 * Stores the raw status number compared by the pending-request queries: 2 and up for
	 * isRequestPending, 4 and up for the list and count.
	 */
	public int updateContactFriendRequestStatus(String userJid, int status) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pending_friend_request", status);
		String whereClause = "user_id LIKE ? ";
		int result = db.update("contactChatTable", values, whereClause, new String[] {userJid});
		return result;
	}

	/**
	 * Sums the counters of every row with unread messages; rows with 2 and 3 unread give 5.
	 */
	public int getAllUnreadChatCount() {
		SQLiteDatabase db = getReadableDatabase();

		String selection = "unread_count > 0";
		String[] columns = new String[] {
				"unread_count"
		};
		Cursor cursor = db.query("contactChatTable", columns, selection, null, null, null, null);
		int totalUnreadChatCount = 0;
		if (cursor.moveToFirst()) {
			do {
				totalUnreadChatCount += cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return totalUnreadChatCount;

	}

	/**
	 * Exact user_id match; returns the stored status, or -1 when the jid is unknown.
	 */
	public int checkJidForPendingRequest(String jid) {
		int status = -1;
		SQLiteDatabase db = getWritableDatabase();
		String[] columns = new String[] {
				"pending_friend_request"
		};
		String selection = "user_id = ? ";
		String[] selectionArgs = new String[] {jid};
		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				null);
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		} else {
			status = -1;
		}
		cursor.close();
		return status;
	}

	/**
	 * Matches any contact row whose name contains the key, hidden and group rows included; the
	 * availableStatus argument is not part of the query.
	 */
	public ArrayList<Contacts> getMatchingContacts(String searchKey, int availableStatus) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Contacts> arrayList = new ArrayList<Contacts>();
		int columnPosition;

		String[] columns = new String[] {
				"display_name",
				"user_id",
				"image",
				"incremental_id",
				"available_status"
		};

		String selection = "display_name LIKE ? ";

		String[] selectionArgs = new String[] {
				new StringBuilder().append("%").append(searchKey).append("%").toString()
		};

		// Plain DESC sorts by byte order, so unlike the NOCASE sorts above, lowercase names come
		// before uppercase ones.
		String orderBy = "display_name DESC";

		Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
				orderBy);
		Contacts contacts;
		if (cursor.moveToFirst()) {
			do {
				columnPosition = 0;
				contacts = new Contacts(cursor.getString(columnPosition++),
						cursor.getString(columnPosition++), cursor.getBlob(columnPosition++),
						cursor.getInt(columnPosition++), cursor.getInt(columnPosition));
				arrayList.add(contacts);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Searches text messages across all chats, newest send_timestamp first, returning at most
	 * maxResults rows before the placeholder is filtered.
	 */
	public ArrayList<Message> getMatchingChat(String searchKey, int maxResults) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Message> arrayList = new ArrayList<Message>();
		Message message;

		String[] columns = new String[] {
				"incremental_messages_id",
				"msg_user_id",
				"text_data",
				"media_data",
				"data_mime_type",
				"receive_server_timestamp",
				"sender",
				"recieve_timestamp",
				"send_timestamp",
				"media_file_name",
				"message_id",
				"chat_id"
		};

		String selection = "text_data LIKE ? AND data_mime_type LIKE ? ";

		String[] selectionArgs = new String[] {
				"%" + searchKey + "%", MIME_TYPE_TEXT
		};
		String groupBy = null;
		String having = null;
		String orderBy = "send_timestamp DESC";
		// The limit applies before the placeholder check, so fewer than maxResults messages can
		// come back when the placeholder is among them.
		String limit = String.valueOf(maxResults);
		Cursor cursor = db.query("messagesTable", columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getInt(0) != DUMMY_MESSAGE_ROW_ID) {
					int isSender = cursor.getInt(6);
					message = new Message(
							cursor.getInt(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getBlob(3),
							cursor.getString(4),
							cursor.getString(5),
							isSender > 0,
							cursor.getString(7),
							cursor.getString(8),
							cursor.getInt(11),
							cursor.getString(9),
							cursor.getString(10));
					arrayList.add(message);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns -1 until addDummyMessageIfNotExist has found or created the placeholder.
	 */
	public static int getDummyMessageRowId() {
		return DUMMY_MESSAGE_ROW_ID;
	}

	/**
	 * Resolves the placeholder message once per process: it reuses any row under chat_id -1, or
	 * inserts an empty text message there. If the insert fails, the id stays -1 and the next call
	 * tries again.
	 */
	public void addDummyMessageIfNotExist() {
		if (DUMMY_MESSAGE_ROW_ID == -1) {
			SQLiteDatabase db = getReadableDatabase();
			String[] columns = new String[] {
					"incremental_messages_id"
			};
			String selection = "chat_id = ? ";
			String[] selectionArgs = new String[] {
					String.valueOf(-1)
			};

			Cursor cursor = db.query("messagesTable", columns, selection, selectionArgs, null, null,
					null);
			boolean isPresent = false;
			// Takes the first row under chat_id -1 when several exist.
			if (cursor.moveToFirst()) {
				isPresent = true;
				DUMMY_MESSAGE_ROW_ID = cursor.getInt(0);
			}
			cursor.close();
			// The empty receive_server_timestamp is non-null, so the placeholder never counts as
			// pending.
			if (!isPresent) {
				DUMMY_MESSAGE_ROW_ID =
						addMessage("", MIME_TYPE_TEXT, "", false, "", "", "", -1);
			}
		}
	}

	/**
	 * Resolves the placeholder contact once per process, creating it with availability 0 and no
	 * update flag when it is missing.
	 */
	public void addDummyContactIfNotExist() {
		if (DUMMY_CONTACT_ROW_ID == -1) {
			SQLiteDatabase db = getReadableDatabase();
			String[] columns = new String[] {
					"incremental_id"
			};
			// The private addToContacts stores its second argument in email_id, so the placeholder
			// is found there rather than in user_id.
			String selection = "email_id = ? ";
			String[] selectionArgs = new String[] {
					DUMMY_USER_ID
			};

			Cursor cursor = db.query("contactChatTable", columns, selection, selectionArgs, null, null,
					null);
			boolean isPresent = false;
			if (cursor.moveToFirst()) {
				isPresent = true;
				DUMMY_CONTACT_ROW_ID = cursor.getInt(0);
			}
			cursor.close();
			// Google and Facebook ids are left null, which UNIQUE allows on any number of rows.
			if (!isPresent) {
				String googleId = null;
				String facebookId = null;
				DUMMY_CONTACT_ROW_ID =
						addToContacts("", DUMMY_USER_ID, googleId, facebookId, 0, false);
			}
		}
	}

	/**
	 * Reports how the signed-in user logged in, based on the ids stored on that user's own contact
	 * row.
	 */
	public String getSocialLoginMode(Context context) {

		String loginMode = "";

		// The user's own jid is read from TinyDB under the key "userjid" and used as the user_id
		// to look up.
		String userJid = TinyDB.getInstance(context).getString("userjid");

		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] {
				"google_id", "facebook_id"
		};
		String selection = "user_id = ?";
		Cursor cursor = db.query("contactChatTable", columns, selection, new String[] {userJid}, null,
				null, null);

		String googleEmailId, facebookEmailId;
		if (cursor.moveToFirst()) {
			googleEmailId = cursor.getString(0);
			facebookEmailId = cursor.getString(1);

			// A Google id wins when both are set; an empty string is returned when neither is set
			// or no row matches.
			if (!TextUtils.isEmpty(googleEmailId)) {
				loginMode = LOGIN_MODE_GOOGLE;
			} else if (!TextUtils.isEmpty(facebookEmailId)) {
				loginMode = LOGIN_MODE_FACEBOOK;
			}
		}

		cursor.close();

		return loginMode;

	}
}
