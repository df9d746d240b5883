/*
 * Copies a server login reply into local storage and into the game's static metadata handlers.
 * handleLoginData passes the reply's "user" object to updateUserData and updateVitualCurrency,
 * passes the whole reply to updateMetadata, and then records the match count and life validity.
 * All writes go through the TinyDB instance or static handler setters, so later screens read the
 * values back by key. Each required key is read with a get call, so a missing key throws
 * JSONException partway through, and writes made before that point stay stored.
 */
package co.garrivio.login.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserProfileHandler;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.model.DailyRewardMetadataHandler;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.MultiplierMetadataHandler;
import co.garrivio.game.model.PowerBallsMetadataHandler;
import co.garrivio.game.model.RankUnlockHandler;
import co.garrivio.game.model.RoomGroupsMetadataHandler;
import co.garrivio.game.model.TimeHandlerForRewardAndMetadata;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.model.WinPercentHandler;
import co.garrivio.gcm.FcmSubscriptionHandler;
import co.garrivio.login.model.SocialAuthenticationHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity data handler 
 */
public class LoginDataHandler {
	
	/**
	 * Besides the keys read here, the reply must also carry every required key that updateMetadata
	 * reads, or this method stops with a JSONException.
	 */
	public static void handleLoginData(Context context, JSONObject response) throws JSONException {
		// perform data entry, i.e. user data, tournament data and other metadata information
		// user data update
		JSONObject user = response.getJSONObject("user");
		// The whole user object is stored as JSON text under this key, not just a single rating
		// number.
		TinyDB.getInstance(context).putString("elo_rating", user.toString());
		updateUserData(context, user);
		
		// virtual currency update
		updateVitualCurrency(context, user);
		
		//metadata update
		updateMetadata(context, response);
		// compared with the limit updateMetadata has just stored from this reply
		RankUnlockHandler.updateMatchCount(context, user.getInt("match_count"));
		
		// life validity
		long validTill = response.getLong("valid_till");
		// The value is stored exactly as received, with no conversion of its unit.
		TinyDB.getInstance(context).putLong("life_validity", validTill);
	}

	/**
	 * Takes the "user" object, not the full reply. The stored currency keys differ from the JSON
	 * keys: for example, "winning_balance" is stored under "cash".
	 */
	private static void updateVitualCurrency(Context context, JSONObject response) throws JSONException {
		VirtualCurrencyHandler.updateRespectiveCurrency(context, response.getInt("energy_bars"), "energy_bars");
		VirtualCurrencyHandler.updateRespectiveCurrency(context, response.getInt("energy_drinks"), "energy_drinks");
		// org.json getInt casts a fractional number to int, so a reply value of 12.75 is stored as
		// 12.
		VirtualCurrencyHandler.updateRespectiveCurrency(context, response.getInt("winning_balance"), "cash");
		VirtualCurrencyHandler.setLivesBalance(context, response.getInt("lives"));
		InAppPurchasesMetadataHandler.putPiggyBankBalance(context, response.getInt("piggybank_balance"));
	}

	/**
	 * Utility to update metadata and tournament information like GP cards, new match tab card details
	 * general update data like reward configs, powerballs, app release version match etc
	 * @param context
	 * @param response
	 * @throws JSONException
	 */
	public static void updateMetadata(Context context, JSONObject response) throws JSONException {
		//storing tournament metadata version key
		TinyDB.getInstance(context).putInt("tournament_metadata_version_key", response.getInt("version") );
		// Records the current day of the year under the tournament metadata date key, which ties
		// this stored metadata to the day it arrived.
		TimeHandlerForRewardAndMetadata.updateDayOfYearInMemory(context, "tournament_metadata_date_key");
		// Read here but stored only further down. A missing "powerballs" key therefore throws
		// before any room group or pack data is written.
		JSONObject powerballs = response.getJSONObject("powerballs");
		RankUnlockHandler.setRankUnlockLimit(context, response.getInt("q_rating_unlock"));
		// isNull is true both when the key is absent and when it holds JSON null, so these
		// optional keys are simply skipped. Keys read without such a check are required.
		if (!response.isNull("room_groups")) {
			RoomGroupsMetadataHandler.setRoomGroupsCricket(context, response.getJSONObject("room_groups"));
		}
		if (!response.isNull("room_groups_gk")) {
			RoomGroupsMetadataHandler.setKeyRoomGroupsGk(context, response.getJSONObject("room_groups_gk"));
		}
		JSONObject powerballsInTournament = response.getJSONObject("powerballsInTournament");
		PowerBallsMetadataHandler.setTournamentMetadataPowerballs(context, powerballs.toString());
		PowerBallsMetadataHandler.setTournamentBasedPowerballs(context, powerballsInTournament.toString());
		if (!response.isNull("cashout_min_amount")) {
		    TinyDB.getInstance(context).putInt("minimum_cashout_amount_winnings",response.getInt("cashout_min_amount"));
		}
		if (!response.isNull("elo_range")) {
		    TinyDB.getInstance(context).putInt("elo_range",response.getInt("elo_range"));
		}
		if (!response.isNull("service_charge")) {
		    TinyDB.getInstance(context).putDouble("service_charge_percentage", response.getDouble("service_charge"));
		}
		// Packs and limits are stored as JSON text, and each handler parses them later. Both
		// arrays and both objects are required.
		InAppPurchasesMetadataHandler.putEnergyDrinkPacks(context, response.getJSONArray("energy_drink_packs").toString());
		InAppPurchasesMetadataHandler.putEnergyBarPacks(context, response.getJSONArray("energy_bar_packs").toString());
		InAppPurchasesMetadataHandler.putPackDetails(context, response.getJSONObject("pack_details").toString());
		InAppPurchasesMetadataHandler.putCustoPackLimits(context, response.getJSONObject("custom_packs_limits").toString());

		// The multiplier object must contain an int "cost" plus string "name" and "type".
		JSONObject multipliers = response.getJSONObject("multipliers");
		MultiplierMetadataHandler.setCost(context, multipliers.getInt("cost"));
		MultiplierMetadataHandler.setName(context, multipliers.getString("name"));
		MultiplierMetadataHandler.setType(context,multipliers.getString("type"));

		JSONObject dailyReward = response.getJSONObject("daily_reward");
		DailyRewardMetadataHandler.setType(context, dailyReward.getString("type"));
		DailyRewardMetadataHandler.setUnits(context, dailyReward.getInt("units"));
		
		JSONObject inviteFriends = response.getJSONObject("garrivio_invite_friends");
		InviteFriendsMetadataHandler.setType(context, inviteFriends.getString("type"));
		InviteFriendsMetadataHandler.setUnits(context, inviteFriends.getInt("units"));

        // The multiplayer card details are stored first. The date key is then refreshed and the
        // handler's card data cleared, in that order.
        TournamentHandler.setTournamentDetails(context, response.getJSONObject("multi_player_cards").toString());
        TimeHandlerForRewardAndMetadata.updateDayOfYearInMemory(context, "tournament_metadata_date_key");
        TournamentHandler.clear_TournamentCards_Data();
        
        // Each match list is kept as raw JSON array text. The gk and cricket lists go under keys
        // named "quiz_type_gk" and "quiz_type_cricket".
        JSONArray newMultiPlayerMatches = response.getJSONArray("new_multi_player_matches");
        TinyDB.getInstance(context).putString("new_multi_player_matches", newMultiPlayerMatches.toString() );

        JSONArray gkMatches = response.getJSONArray("gk_matches");
        TinyDB.getInstance(context).putString("quiz_type_gk", gkMatches.toString() );

        JSONArray cricketMatches = response.getJSONArray("cricket_matches");
        TinyDB.getInstance(context).putString("quiz_type_cricket", cricketMatches.toString() );

        // Written only when present. If a later reply has no "app_update", the value stored
        // earlier is left in place.
        if(!response.isNull("app_update")) {
            JSONObject appUpdate = response.getJSONObject("app_update");
            TinyDB.getInstance(context).putString("update_available",appUpdate.toString());
        }

        // The "unlimited_purchase_cards" key is required, and the handler receives the JSON object
        // itself rather than its text.
        FreedomPassMetadataHandler.setFreedomPassData(context, response.getJSONObject("unlimited_purchase_cards"));
	}

	/**
	 * Takes the "user" object. It saves the profile, level, counts and flags, and handles new-user
	 * attribution and card state.
	 */
	private static void updateUserData(Context context, JSONObject response) throws JSONException {
		TinyDB tinyDb = TinyDB.getInstance(context);
		String name = response.getString("name");
		String username = response.getString("username");
		String password = response.getString("password");
		// Gender is optional; has() guards the read so that a missing key does not throw.
		if (response.has("gender")) {
			tinyDb.putString("gender", response.getString("gender"));
		}
		tinyDb.putString("refferal_code_key", response.getString("referral_code"));
		tinyDb.putString("garrivio_invite_url", response.getString("referral_url"));
		// The Contacts value is built from the reply's name and username and is saved as the
		// logged-in user's details.
		Contacts contact = new Contacts(name, username, null, -1, 0);
		UserProfileHandler.getInstance();
		UserProfileHandler.saveLoginUserDetail(context, contact);
		
		tinyDb.putString("name", name);
		tinyDb.putString("userjid", username);
		tinyDb.putString("password", password);
		FirebaseUtil.setFlurryUsername(username);
		
		tinyDb.putInt("game_level", response.getInt("level_id"));
		tinyDb.putInt("game_sub_level", response.getInt("sub_level_id"));
		
		tinyDb.putString("game_level_label", response.getString("level_name"));
		tinyDb.putString("game_sub_level_label", response.getString("sub_level_name"));
		
		tinyDb.putInt("total_runs", response.getInt("match_points"));
		WinPercentHandler.setCashMatchCount(context, response.getInt("cash_match_count"));
		UserUtil.setUserRegistered(context,true);
		// The has() check guards getBoolean, so an absent key skips the subscription. optBoolean
		// below stores false in that case.
		if(response.has("cash_paying") && response.getBoolean("cash_paying")){
			FcmSubscriptionHandler.setCashPayingUser(context);
		}
		TinyDB.getInstance(context).putBoolean("cash_paying_user", response.optBoolean("cash_paying"));
		TinyDB.getInstance(context).putString("base_app", response.getString("base_app"));
		// Runs only when the reply flags a new user. It sends attribution data, keeps referral UTM
		// values, marks onboarding and logs a registration event.
		if(response.has("new_user") && response.getBoolean("new_user")){
			TinyDB.getInstance(context).putBoolean("new_user_login",true);
			// The UTM values come from static fields on SocialLoginActivity and may be null.
			// HashMap accepts null values, so every key is still sent.
			HashMap<String, Object> utmProperties = new HashMap<>();
			utmProperties.put("utm_medium", SocialLoginActivity.MEDIUM);
			utmProperties.put("utm_source", SocialLoginActivity.SOURCE);
			utmProperties.put("utm_term", SocialLoginActivity.TERM);
			utmProperties.put("utm_campaign", SocialLoginActivity.CAMPAIGN);
			utmProperties.put("src_browser", SocialLoginActivity.SRC_BROWSER);
			utmProperties.put("utm_content", SocialLoginActivity.UTM_CONTENT);
			utmProperties.put("app_discovery", "GarrivioPro");
			FirebaseUtil.cleverTapPushEventswithProperties(context, "traffic_source", utmProperties);

			// Referral values are persisted only when the medium is "referral". Each field is
			// stored only if it is non-empty, and afterwards the clipboard is replaced with empty
			// plain text.
			if (!TextUtils.isEmpty(SocialLoginActivity.MEDIUM) && SocialLoginActivity.MEDIUM.equals("referral")) {
				if (!TextUtils.isEmpty(SocialLoginActivity.SOURCE))
					TinyDB.getInstance(context).putString("utm_source", SocialLoginActivity.SOURCE);
				if (!TextUtils.isEmpty(SocialLoginActivity.CAMPAIGN))
					TinyDB.getInstance(context).putString("utm_campaign", SocialLoginActivity.CAMPAIGN);
				if (!TextUtils.isEmpty(SocialLoginActivity.TERM))
					TinyDB.getInstance(context).putString("utm_term", SocialLoginActivity.TERM);
				if (!TextUtils.isEmpty(SocialLoginActivity.MEDIUM))
					TinyDB.getInstance(context).putString("utm_medium", SocialLoginActivity.MEDIUM);
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("clip", "");
				clipboard.setPrimaryClip(clip);
			}
			// This flag is set for every new user, whether or not they came from a referral.
			TinyDB.getInstance(context).putBoolean("display_onboarding_match", true);
			Bundle params = new Bundle();
			// The registration method sent with the Facebook event is the auth selection recorded
			// by SocialAuthenticationHandler.
			params.putString("fb_registration_method", SocialAuthenticationHandler.getInstance(context).getAuthSelection());
			AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration", params);
		}
		// "unl_status" is required. When it is true, the balance, expiry, top-ups and card type
		// must all be present.
		if (response.getBoolean("unl_status")) {
			FreedomPassGamePlayHandler.setUnlimitedCardStatus(context, true);
			FreedomPassGamePlayHandler.setFreedomPassBalance(context, response.getInt("card_balance"));
			FreedomPassGamePlayHandler.setUnlimitedCardValidity(context, response.getLong("card_expiry"));
			FreedomPassGamePlayHandler.setFreedomPassTotalTopUps(context, response.getInt("card_top_up_amount"));
			FreedomPassGamePlayHandler.setCurrentFreedomPassId(context, response.getString("card_type"));
		} else {
			FreedomPassGamePlayHandler.setUnlimitedCardStatus(context, false);
		}
	}
}
