/*
 * Static helpers that sync contacts with the server through blocking HTTP POSTs. Social ids that
 * lack a user id are sent in pages, and the usernames and app versions returned are written to the
 * local database. A friends call adds each listed friend as a contact, and a third path reloads
 * profile cards for contacts flagged for update. Each request body is JSON carrying the stored
 * jid, password, build string and device id, and makeHttpCall returns the status and body as a
 * Response.
 */
package co.garrivio.common.model;

import android.content.Context;
import android.util.Log;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.login.model.SocialAuthenticationHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsHandler {

	private static final String TAG = "contact_handler_logs";
	/**
	 * The base address can be overridden by the "garrivio.api.url" system property; each endpoint
	 * below is appended to it.
	 */
	private static final String URL_BASE = System.getProperty("garrivio.api.url", "https://api.service.example/v1/");
	private static final String URL_FETCH_SU_FRIENDS = URL_BASE + "list_friends/";
	private static final String URL_REQUEST_CONTACT_JIDS = URL_BASE + "get_usernames/";
	private static final String URL_ADD_FRIENDS = URL_BASE + "add_friend/";
	/**
	 * Number of ids sent per request: 60 pending ids go out as pages of 25, 25 and 10, which is
	 * three calls.
	 */
	public static final int PAGE_SIZE = 25;

	/**
	 * Returns true in every case; it only prepares social authentication and obtains the
	 * implementation.
	 */
	static boolean addLatestSocialContactsToAppDB(Context context) {
		SocialAuthenticationHandler.getInstance(context).prepareAuthsAfterLogin();
		SocialAuthenticationHandler.getInstance(context).getSocialImplementation();
		return true;
	}

	static void addSocialContactsToAppDB(Context context) {
		SocialAuthenticationHandler.getInstance(context).prepareAuthsAfterLogin();
		SocialAuthenticationHandler.getInstance(context).getSocialImplementation();
	}

	/**
	 * Picks the id list by login type. Any type other than google or facebook leaves the list
	 * empty, so the paged call sends nothing and returns true.
	 */
	static boolean getAndUpdateContactUserIds(Context context) {
		String loginSocialType = SocialAuthenticationHandler.getInstance(context).getAuthSelection();
		ArrayList<String> contactKeys = new ArrayList<>();

		if(loginSocialType.equals("google")) {
			contactKeys = SportsUnityDBHelper.getInstance(context).getGoogleIDsWithoutUserID();
		} else if(loginSocialType.equals("facebook")) {
			contactKeys = SportsUnityDBHelper.getInstance(context).getFacebookIDsWithoutUserID();
		}

		return getAndUpdateContactUserIds(context, loginSocialType, contactKeys);
	}

	/**
	 * Empties the list passed in, because it removes ids as pages are built. It stops at the first
	 * page that fails and returns false, and pages already handled stay written.
	 */
	static boolean getAndUpdateContactUserIds(Context context, String loginSocialType,
											  ArrayList<String> idsWithoutUserIds) {

		String username = TinyDB.getInstance(context).getString("userjid");
		String password = TinyDB.getInstance(context).getString("password");
		String buildVersion = CommonUtil.getBuildConfig();
		String udid = CommonUtil.getDeviceId(context);

		while(idsWithoutUserIds.size() > 0) {
			ArrayList<String> pageIDs = new ArrayList<>();

			// Taking from index 0 keeps the ids in their original order across pages.
			while(pageIDs.size() < PAGE_SIZE && idsWithoutUserIds.size() > 0)
				pageIDs.add(idsWithoutUserIds.remove(0));

			String requestBody = getRequestBodyToFetchMappedUserIDs(username, password,
					buildVersion, udid, loginSocialType, pageIDs);
			Response response = makeHttpCall(context, URL_REQUEST_CONTACT_JIDS, requestBody);
			int responseCode = response.getResponseCode();
			String content = response.getContent();

			if(handleResponseOfGetUserIDs(context, loginSocialType, content, responseCode))
				continue;
			else
				return false;
		}

		return true;
	}

	/**
	 * Loads the contacts the database flags as needing an update and refreshes each one from the
	 * server.
	 */
	static boolean updateRequiredChatInfoFromServer(Context context, boolean inIfofromServer) {
		ArrayList<Contacts> contacts = SportsUnityDBHelper.getInstance(context).getListOfJIDRequireUpdate(inIfofromServer);
		return updateContactInfoFromServer(context, contacts);
	}

	static boolean getListOfFriendsAddedOnSUApp(Context context) {
		TinyDB db = TinyDB.getInstance(context);
		String username = db.getString("userjid");
		String password = db.getString("password");
		String buildVersion = CommonUtil.getBuildConfig();
		String udid = CommonUtil.getDeviceId(context);
		String requestBody = getRequestBodyToFetchFriends(username, password, buildVersion, udid);
		Response response = makeHttpCall(context, URL_FETCH_SU_FRIENDS, requestBody);

		int responseCode = response.getResponseCode();
		String content = response.getContent();

		return handleResponseOfGetSUFriends(context, content, responseCode);
	}

	private static boolean updateContactInfoFromServer(Context context,
													   ArrayList<Contacts> jidList) {
		CommonUtil.log(TAG, "Update Contact Info, Contact list size " + jidList.size());

		try {
			for (int i = 0; i < jidList.size(); i++) {
				Contacts dto = jidList.get(i);
				CommonUtil.log(TAG, "Update Contact Info of " + dto.getUserID());

				// Group entries are skipped. A null result for any other entry stops the loop and
				// returns false, while an exception is only printed and the method still returns
				// true.
				if (!SportsUnityDBHelper.getInstance(context).isGroupEntry(dto.getId())) {
					dto =  UserProfileHandler.getInstance().
							loadVCardAndUpdateUserPhotoInDB_WithNoUpdateRequired(context, dto);

					if (dto == null)
						return false;
				}
			}
		} catch (Exception IGNORED) {
			IGNORED.printStackTrace();
		}

		return true;
	}

	private static String getRequestBodyToFetchMappedUserIDs(String username,
															 String password,
															 String apkVer,
															 String udid,
															 String mode,
															 ArrayList<String> keys) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("username", username);
			jo.put("password", password);
			jo.put("apk_version", apkVer);
			jo.put("udid", udid);
			jo.put("mode", mode);
			// The social ids travel as a JSON array under "mode_ids".
			jo.put("mode_ids", new JSONArray(keys));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return jo.toString();
	}

	/**
	 * Succeeds only when both the HTTP code and the body's "status" are 200. Each key in "users"
	 * is a social id, and null entries are skipped. An auth selection other than facebook or
	 * google writes nothing but still succeeds.
	 */
	private static boolean handleResponseOfGetUserIDs(Context context, String authSelection,
													  String content, int responseCode) {
		boolean success = false;
		CommonUtil.log(TAG, "Response Code of get_mapped_user_id : " + responseCode);

		if(responseCode == 200) {
			CommonUtil.log(TAG, "Response of get_mapped_user_id : " + content);
			try {
				JSONObject jo = new JSONObject(content);
				if(jo.getInt("status") == 200) {
					JSONObject users = jo.getJSONObject("users");
					Iterator<?> keys = users.keys();
					while(keys.hasNext()) {
						String key = (String)keys.next();
						if (!users.isNull(key)) {
							JSONObject userInfo = users.getJSONObject(key);
							String userid = userInfo.getString("username");
							int apkVersion = userInfo.getInt("apk_version");

							SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
							if(authSelection.equals("facebook")) {
								dbHelper.updateUserIDAndVersionByFacebookID(key, userid, apkVersion);
							} else if(authSelection.equals("google")) {
								dbHelper.updateUserIDAndVersionByGoogleID(key, userid, apkVersion);
							}
						}
					}
					success = true;
				}
			} catch (Exception ex) {
				success = false;
				ex.printStackTrace();
			}
		}
		return success;
	}

	private static String getRequestBodyToFetchFriends(String username, String password,
													   String apkVer, String udid) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("username", username);
			jo.put("password", password);
			jo.put("apk_version", apkVer);
			jo.put("udid", udid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Status and body of one HTTP call; the defaults are 0 and null.
	 */
	public static class Response {
		private int responseCode = 0;
		private String content = null;

		public Response(int responseCode, String content) {
			this.responseCode = responseCode;
			this.content = content;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * POSTs the body with a 10 s connect timeout and a 20 s read timeout. The body is read only on
	 * HTTP 200, so any other code returns null content. An exception before a status arrives
	 * leaves the code at 0. A Response object is returned in every case.
	 */
	public static Response makeHttpCall(Context context, String url, String requestBody) {
		int responseCode;
		String responseContent;
		HttpURLConnection conn = null;
		ByteArrayInputStream inStream = null;
		InputStream instr = null;
		responseContent = null;
		responseCode = 0;

		try {

			CommonUtil.log(TAG, "http call to : " + url);

			// Create URL connection with server
			URL obj = new URL(url);
			conn = (HttpURLConnection) obj.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			// Write request body to connection
			conn.setChunkedStreamingMode(4096);
			OutputStream out = conn.getOutputStream();
			inStream = new ByteArrayInputStream(requestBody.getBytes());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

			responseCode = conn.getResponseCode();

			// If connection success fetch the response
			if (responseCode == HttpURLConnection.HTTP_OK) {
				instr = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				len = 0;
				while ((len = instr.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				// Decoded with the platform default charset, the same charset getBytes used for
				// the request body.
				responseContent = new String(baos.toByteArray());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				inStream.close();
			} catch (Exception ex) {

			}
			try {
				conn.disconnect();
			} catch (Exception ex) {

			}
		}

		Log.d(TAG, "http call ends");
		return new Response(responseCode, responseContent);
	}

	/**
	 * Success is set before the friends are parsed, so an error partway through still returns true
	 * and keeps the contacts already added.
	 */
	private static boolean handleResponseOfGetSUFriends(Context context, String content, int responseCode) {
		boolean success = false;
		CommonUtil.log(TAG, "Response Code of get_su_friends : " + responseCode);

		if(responseCode == 200) {
			CommonUtil.log(TAG, "Response of get_su_friends : " + content);
			try {
				JSONObject jo = new JSONObject(content);
				if(jo.getInt("status") == 200) {
					success = true;
					JSONObject user = jo.getJSONObject("user");
					if(user.has("friends")) {
						JSONArray friends = user.getJSONArray("friends");
						for(int i = 0; i < friends.length(); i++) {
							JSONObject friend = friends.getJSONObject(i);
							String userid = friend.getString("username");
							int apkVersion = friend.getInt("apk_version");

							SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
							dbHelper.addContactViaFriendListing(userid, apkVersion);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return success;
	}
}
