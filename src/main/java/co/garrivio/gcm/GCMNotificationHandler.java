/*
 * Turns push payloads that arrive as JSON text into system notifications and local state changes.
 * sendNotification reads the inner "message" object and picks one handler, either by the presence
 * of "dv" and "cv" or by the numeric "e" event code. Most handlers build a notification with a tap
 * target, and some also write invites, preferences or currency balances first. A lazily created
 * singleton holds the Context that every handler uses. A static map of listeners keyed by screen
 * lets an open screen receive an ignored game invite in place of a database update, and every
 * notification is posted with id 1, so each new one replaces the one before it.
 */
package co.garrivio.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.BuyEarnActivity;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.GameRecordActivity;
import co.garrivio.game.controller.GameRequestActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.UserProfileActivity;
import co.garrivio.game.controller.WalletHistory;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.MetaDataUpdaterBroadcast;
import co.garrivio.game.model.MetadataUpdateInterfaceHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.mqtt.ChatService;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all event kinds. The listener map and its add and remove methods are static,
 * so screens can register without holding an instance.
 */
public class GCMNotificationHandler {

    /**
     * Set by the first getInstance call and never cleared, so it keeps the Context from that first
     * call for the life of the process.
     */
    private static GCMNotificationHandler notificationHandler;
    /**
     * Used by every handler for resources, databases, preferences and the notification service.
     */
    private Context context;

    /**
     * One listener per screen key. A second put under the same key replaces the earlier listener,
     * and the map is shared by every instance because it is static.
     */
    private static HashMap<String, NotificationListener> MAP_OF_LISTENERS = new HashMap<>();
    /**
     * The mere presence of this key decides whether an ignored game invite goes to the listener or
     * is written to the game database.
     */
    public static final String KEY_GAME_CHALLENGE_SCREEN = "GAME_CHALLENGE_KEY";
    private static final String TAG = "gcm_handler_logs";

    /**
     * Creates the instance lazily. On later calls the Context argument is ignored and the first
     * instance is returned unchanged.
     */
    public static GCMNotificationHandler getInstance(Context context){
        if (notificationHandler == null){
            notificationHandler = new GCMNotificationHandler(context);
        }
        return notificationHandler;
    }

    /**
     * Replaces any listener already stored under ACTIVITY_KEY.
     */
    public static void addNotificationListener(String ACTIVITY_KEY, NotificationListener listener){
        MAP_OF_LISTENERS.put(ACTIVITY_KEY,listener);
    }

    /**
     * Removes the entry only when the stored listener is this exact instance, compared by
     * reference. If screen A registered and then screen B registered under the same key, A's later
     * removal leaves B in place.
     */
    public static void removeNotificationListener(String ACTIVITY_KEY, NotificationListener listener){
        NotificationListener mListener = MAP_OF_LISTENERS.get(ACTIVITY_KEY);
        if (mListener == listener){
            MAP_OF_LISTENERS.remove(ACTIVITY_KEY);
        }
    }

    /*
    this is an abstract class. The class that - who wants to listen - needs to
    extend the functionality of this class by extending this abstract class
    which needs to imposed the notify() logic.
    Class can track, whether its screen is either in foreground or background
    using setScreenForeground() method.
     */
    public static abstract class NotificationListener{

        /**
         * Called synchronously on the caller's thread. For an ignored game invite the map holds
         * "ROOM_NAME" with the room string and "EVENT" set to "GII".
         */
        public abstract void notify(HashMap<String,Object> map);

        /**
         * Starts false. Nothing in this handler reads it; subclasses set it and query it for their
         * own screens.
         */
        private boolean screenForeground = false;

        public void setScreenForeground(boolean state){
            screenForeground = state;
        }

        public boolean isScreenForeground(){
            return screenForeground;
        }

    }

    /**
     * A null msg is ignored. The text must parse as an object holding a "message" object, or a
     * JSONException is printed and nothing is posted. That catch also covers JSONExceptions thrown
     * by the handlers that declare them. An "e" value with no matching branch does nothing.
     */
    public void sendNotification(String msg) {
				if (msg != null) {
					try {
						JSONObject payLoadJson = new JSONObject(msg);
						JSONObject msgObject = payLoadJson.getJSONObject("message");

						// Checked before any event code, so a message carrying non-null "dv" and
						// "cv" is treated as an app update even if it also has an "e".
						if (!msgObject.isNull("dv") && !msgObject.isNull("cv")) {
							handleAppUpdateMessage(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 15) {
							handleNotificationAroundGameInvite(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 16) {
							handleNotificationForGameNudging(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 17) {
							handleNotificationForGameRecordBroken(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 19) {
							handleNotificationForGameReferralBonus(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 22) {
							handleNotificationTournamentInvite(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 23) {
							handleNotificationForTapjoy(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 24) {
							handleNotificationForPollfish(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 25) {
							// This event uses no other payload field.
							updateCounterForForceUpdatingMetadata();
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 26) {
							handleDailyRewardNotification(msgObject);
						} else if (!msgObject.isNull("e") && msgObject.getInt("e") == 27) {
							handleNotificationForReviewNudging(msgObject);
						}else if (!msgObject.isNull("e") && msgObject.getInt("e") == 28) {
							handleNotificationForDailyQuizForLives(msgObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
    }

	private void handleNotificationForDailyQuizForLives(JSONObject payLoadJson) throws JSONException {
		// "life_validity" is stored in seconds and multiplied by 1000 to compare with
		// currentTimeMillis.
		TinyDB tinyDB = TinyDB.getInstance(context);
		long currentLivesValidity = tinyDB.getLong("life_validity",0)*1000;
		// The analytics event is logged on every daily event, before and regardless of the
		// visibility check.
		FirebaseUtil.cleverTapLogEventWithoutProperties(context,"daily_notification");

		// Shows the notification only once the lives validity has passed. A stored 1,700,000,000
		// becomes 1,700,000,000,000 ms. With no stored value the default 0 makes it always show.
		boolean showNotification = System.currentTimeMillis() >= currentLivesValidity ;

		if (showNotification) {
			displayNotificationToGetLives(payLoadJson);
		}
	}

	/**
	 * Needs "tt", "bt" and an integer "id". A missing one throws back to sendNotification before
	 * anything is posted.
	 */
	private void displayNotificationToGetLives(JSONObject payLoadJson) throws JSONException {
		String channelId = context.getString(R.string.default_notification_channel_id);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

		notificationBuilder.setSmallIcon(R.drawable.ic_logo_white)
				.setColor(context.getResources().getColor(R.color.app_theme_blue))
				.setContentTitle(payLoadJson.getString("tt"))
				.setAutoCancel(true)

				.setContentText(payLoadJson.getString("bt"));

		Intent homeIntent = new Intent(context, DailyLifeStartActivity.class);
		// The payload "id" is forwarded as an int extra for DailyLifeStartActivity.
		homeIntent.putExtra("daily_life_data",payLoadJson.getInt("id"));
		// Here "EVENT" is a boolean, whereas the daily reward handler puts a String under the same
		// key.
		homeIntent.putExtra("EVENT", true);
		// Request code 0 with FLAG_UPDATE_CURRENT. A matching pending intent already registered
		// for this activity keeps its identity but gets the new extras.
		PendingIntent dailyLifeIntent = PendingIntent.getActivity(context,0,homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder.setContentIntent(dailyLifeIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// On API 26 and up a notification needs an existing channel to be shown. Creating a
		// channel that already exists is allowed and does not change its importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
					NotificationManager.IMPORTANCE_DEFAULT );
			notificationManager.createNotificationChannel(channel);
		}

		// Uses the shared id 1, so it replaces whatever notification from this class is showing.
		notificationManager.notify(1, notificationBuilder.build());
	}

	private void handleAppUpdateMessage(JSONObject chatMsgData) throws JSONException {
        // The raw message is saved before "tt" and "bt" are read, so it stays saved even if a
        // later getString throws and no notification appears.
        UserUtil.setAppUpdate(context,chatMsgData.toString());

        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        // The returned flags are passed to setDefaults below, after the builder has been handed to
        // the helper.
        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(chatMsgData.getString("tt"))
                .setContentText(chatMsgData.getString("bt"))
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        // A custom sound is set only when the user setting allows it. Otherwise the defaults
        // apply.
        if (UserUtil.isNotificationAndSound()){
            notificationBuilder.setSound(Uri.parse(UserUtil.getNotificationSoundURI()));
        }

        // opens the store page unless the message carries its own url
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent appLinkIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Stays empty when "url" is absent or JSON null. Any JSON error while reading it is only
        // printed, so the store page is still used.
        String url = "";
        try {
            if (!chatMsgData.isNull("url")) {
                url = chatMsgData.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url)) {
            appLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        // Same request code 0 as the daily-lives notification. The intents differ in action and
        // data, so they do not match each other.
        PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, appLinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(marketPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
                    NotificationManager.IMPORTANCE_DEFAULT );
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(1, notification);
    }

	private void handleDailyRewardNotification(JSONObject msgObject) throws JSONException {
		String channelId = context.getString(R.string.default_notification_channel_id);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
		// The tapped HomeActivity receives the String extra "EVENT" = "daily_reward".
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("EVENT", "daily_reward");
		// Routed through the shared request code 1 helper, so any matching pending HomeActivity
		// intent has its extras replaced by these.
		notificationBuilder.setContentIntent(getPendingIntentForHomeActivity(context, intent));

		int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
		notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setSmallIcon(R.drawable.ic_logo_white)
				.setContentTitle(msgObject.getString("tt"))
				.setContentText(msgObject.getString("bt"))
				.setDefaults(defaults)
				.setColor(context.getResources().getColor(R.color.app_theme_blue))
				.setPriority(Notification.PRIORITY_HIGH)
				.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
					NotificationManager.IMPORTANCE_DEFAULT );
			notificationManager.createNotificationChannel(channel);
		}
		// Posted under id 1 like every other notification here.
		notificationManager.notify(1, notificationBuilder.build());
	}

	private void updateCounterForForceUpdatingMetadata(){
        CommonUtil.log(TAG,"metadata force update event received");
        // Passes 1 to the counter update first, so the metadata refresh is recorded even when no
        // screen is open.
        MetaDataUpdaterBroadcast.updateCounter(context,1);
        // Listeners are notified right away only when at least one activity is counted and the
        // active one is HomeActivity. In every other case only the counter changes.
        if (CustomAppCompatActivity.ACTIVITY_COUNTER>0){
            if (CustomAppCompatActivity.getActiveActivity()!=null){
	            if(CustomAppCompatActivity.getActiveActivity() instanceof HomeActivity){
                    // Posts to the activity's UI thread so the listeners run there whatever thread
                    // delivered the push.
                    CustomAppCompatActivity.getActiveActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
	                        /*
	                        a forced metadata update has been requested, so the listeners
	                        awaiting new metadata are notified.
	                         */
                            MetadataUpdateInterfaceHandler.getInstance().notifyListeners();
                        }
                    });
                }
            }
        }
    }

	/**
	 * Public, so callers can bypass getInstance. Such instances carry their own Context but still
	 * share the static listener map.
	 */
	public GCMNotificationHandler(Context context) {
        this.context = context;
    }


    /**
     *
     *                  <><><><><><><><><><>
     *        P A R S I N G      U T I L I T I E S
     *                  <><><><><><><><><><>
     *
     */


    /**
     * @param chatMsgData
     * this method processes a game invite notification
     */
	private void handleNotificationAroundGameInvite(JSONObject chatMsgData) {
        // The "msg" string is either a bare room name, meaning the invite was ignored, or
        // "room:name", meaning a new invite. Any exception, including a missing "m" or "msg" or a
        // database failure, is printed and the event is dropped.
        try {
            String senderUserId = chatMsgData.getString("m");
            String game_invite_data = chatMsgData.getString("msg");

            // Only the first colon splits. For "r42:Alice" the index is 3, giving room "r42" and
            // name "Alice". "a:b:c" gives room "a" and name "b:c".
            int index = game_invite_data.indexOf(':');
           if (index == -1){
               //game invite Ignored.

               String roomName = game_invite_data;
               if (senderUserId != null && roomName != null){

                   String senderName = "";
                   Contacts contact = SportsUnityDBHelper.getInstance(context).getContactByUserID(senderUserId);
                   if (contact != null){
                       senderName = contact.getName();
                   }
                   // When the challenge screen is registered, it is told about the ignored invite
                   // instead of the database being updated. The listener is looked up again inside
                   // notifyToChallengeScreen.
                   if (MAP_OF_LISTENERS.containsKey(KEY_GAME_CHALLENGE_SCREEN)){
                       HashMap<String, Object> dataMap = new HashMap<>();
                       dataMap.put("ROOM_NAME", roomName);
                       dataMap.put("EVENT", "GII");
                       notifyToChallengeScreen(dataMap);
                   } else {
                       GameDBHelper.getInstance(context).updateGameRequestStatus_Ignored(roomName);
                   }
               }
           }else {
               //new game invite has been received.
               String roomName = game_invite_data.substring(0, index);
               String match_name = game_invite_data.substring(index+1);
               // Invites expire 240000 ms, which is four minutes, after arrival.
               long timeOfExpiry = System.currentTimeMillis() + 240000L;
               // The invite is stored before the notification is built, so it exists even if
               // showing the notification fails.
               GameDBHelper.getInstance(context).addGameInvite(senderUserId, roomName, timeOfExpiry);
               if (senderUserId != null && roomName != null) {
                   String senderName = null;
                   Contacts contact = SportsUnityDBHelper.getInstance(context).getContactByUserID(senderUserId);
                   if (contact != null) {
                       senderName = contact.getName();
                   }
                   // Falls back to the name carried in the payload when the sender is not a stored
                   // contact or the contact has no name.
                   showGameInviteNotification(roomName, senderName != null ? senderName : match_name, senderUserId);
               }
           }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param chatMSGData
     * this method processes a tournament invite notification
     */
    private void handleNotificationTournamentInvite(JSONObject chatMSGData) {
        try {
            // Reads "g", "u" and an integer "r". A missing key throws into the catch below, and
            // nothing is stored.
            String gameId = chatMSGData.getString("g");
            String senderUserId = chatMSGData.getString("u");
            int gameTypeId = chatMSGData.getInt("r");

            // The numeric "r" is looked up as a String id. No matching tournament means the invite
            // is neither stored nor shown.
            TournamentMetadata tournamentMetadata = TournamentHandler.getTournamentDetail(context, String.valueOf(gameTypeId));
            String type="";
            if(tournamentMetadata!=null)
                type=tournamentMetadata.getType();
            if (tournamentMetadata!=null){
                // The wait in minutes is converted to milliseconds. For example, a wait of 5
                // minutes gives 5*60*1000 = 300000 ms after now.
                long timeOfExpiry = System.currentTimeMillis() + ((tournamentMetadata.getInviteWait_InMinutes())*60*1000);
                GameDBHelper.getInstance(context).addTournamentInvite(senderUserId, gameId, type, timeOfExpiry);
                if (senderUserId != null) {
                    // "tt" and "bt" are read only here. If either is absent, the invite has
                    // already been stored, but the notification is skipped.
                    showTournamentInviteNotification(chatMSGData.getString("tt"), chatMSGData.getString("bt"), gameId, senderUserId);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyToChallengeScreen(HashMap<String, Object> keyValueMap){
        // An absent listener makes this a no-op. A present one is called on the current thread.
        NotificationListener notificationListener = MAP_OF_LISTENERS.get(KEY_GAME_CHALLENGE_SCREEN);
        if (notificationListener != null){
            notificationListener.notify(keyValueMap);
        }
    }




    /**
     *
     *                  <><><><><><><><><><>
     *              S H O W      N O T I F I C A T I O N S
     *                  <><><><><><><><><><>
     *
     */
    /**
     * @param roomName
     * @param sentName
     * @param senderUserId
     *         <><><><><><>
     * This method shows game invite notification.
     * sentName is the display name of the sender.
     */
    private void showGameInviteNotification(String roomName, String sentName, String senderUserId) {
        // The sender's display name is prefixed to a fixed phrase, for example "Alice has
        // challenged you".
        String bodyMessage = sentName + " has challenged you";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context);

        // HomeActivity builds the invite intent with the room, name and sender. ChatService wraps
        // it into the pending intent used on tap.
        Intent intent = HomeActivity.getIntentFor_GameInvite(context, roomName, sentName, senderUserId);

        PendingIntent pendingIntent = ChatService.getPendingIntentForPracticeGame(context, intent);

        notificationBuilder.setContentIntent(pendingIntent);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        // The large icon is decoded from resources on every call.
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle("Match Invite")
                .setContentText(bodyMessage)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // Shares id 1, so it replaces any earlier notification from this class.
        notificationManager.notify(1, notification);
    }

	/**
     * @param title
     * @param body
     * @param gameId
     * @param senderUserId
     *         <><><><><><>
     * This method shows tournament invite notification.
     */
    private void showTournamentInviteNotification(String title, String body, String gameId, String senderUserId) {

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context);

        // Tapping always opens GameRequestActivity, whatever the game or sender.
        Intent intent = new Intent(context, GameRequestActivity.class);
        PendingIntent pendingIntent = ChatService.getPendingIntentForTournamentGame(context, intent);

        notificationBuilder.setContentIntent(pendingIntent);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        // Title and body come straight from the payload's "tt" and "bt".
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // Posted under the shared id 1.
        notificationManager.notify(1, notification);
    }

    private void handleNotificationForGameNudging(JSONObject chatMsgData) {
        // The keys are read in order "tt", "bt", "ct", and the first missing one stops the rest.
        // With no "tt", title and body stay null and type stays 0.
        String title = null;
        String msg = null;
        int type = 0;
        try {
            title = chatMsgData.getString("tt");
            msg = chatMsgData.getString("bt");
            type = chatMsgData.getInt("ct");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        Intent intent = new Intent(context, HomeActivity.class);
        // Default target for a type of 0 or any type outside 1 to 4.
        PendingIntent pendingIntent = getPendingIntentForHomeActivity(context, intent);

        // Types 1 to 4 open a screen with HomeActivity beneath it in the back stack. Type 1 picks
        // between two screens by the unlimited card status.
        switch(type) {
            case 1:
                // Without the unlimited card, the wallet history opens. With it, the splash screen
                // opens instead.
                if(!FreedomPassGamePlayHandler.getUnlimitedCardStatus(context)) {
                    intent = new Intent(context, WalletHistory.class);
                    pendingIntent = getPendingIntentForActivityWithBackTOHome(context, intent);
                }
                else{
                    intent = new Intent(context, SplashScreenActivity.class);
                    pendingIntent = getPendingIntentForActivityWithBackTOHome(context, intent);
                }
                break;
            case 2:
                intent = new Intent(context, BuyEarnActivity.class);
                pendingIntent = getPendingIntentForActivityWithBackTOHome(context, intent);
                break;
            case 3:
                intent = new Intent(context, GameRecordActivity.class);
                pendingIntent = getPendingIntentForActivityWithBackTOHome(context, intent);
                break;
            case 4:
                intent = new Intent(context, UserProfileActivity.class);
                pendingIntent = getPendingIntentForActivityWithBackTOHome(context, intent);
                break;
        }

        // The intent chosen by the switch, or the default HomeActivity intent, is used.
        notificationBuilder.setContentIntent(pendingIntent);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle(title)
                .setContentText(msg)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
                    NotificationManager.IMPORTANCE_DEFAULT );
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = notificationBuilder.build();
        // Posted under the shared id 1.
        notificationManager.notify(1, notification);
    }

    private void handleNotificationForReviewNudging(JSONObject chatMSGData) {
	    // Reads "tt", "bt", "pn" and "am" in order. A missing key leaves it and every later one
	    // null.
	    String title = null;
	    String msg = null;
		String mobileNo = null;
		String money = null;

	    try {
		    title = chatMSGData.getString("tt");
		    msg = chatMSGData.getString("bt");
		    mobileNo= chatMSGData.getString("pn");
		    money= chatMSGData.getString("am");
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
	  Intent intent = new Intent(context, HomeActivity.class);
	  // HomeActivity gets "review" = true plus the phone number and amount as String extras, which
	  // may be null.
	  intent.putExtra("review",true);
		intent.putExtra("PHONE_NUMBER", mobileNo);
		intent.putExtra("money", money);
	  // Shares request code 1, so the extras replace those of a matching pending HomeActivity
	  // intent.
	  PendingIntent pendingIntent = getPendingIntentForHomeActivity(context, intent);

        notificationBuilder.setContentIntent(pendingIntent);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle(title)
                .setContentText(msg)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
                    NotificationManager.IMPORTANCE_DEFAULT );
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(1, notification);
    }


    /**
     * @param chatMSGData
     * this method notifies the user about the referral bonus and credits it.
     */
	private void handleNotificationForGameReferralBonus(JSONObject chatMSGData) {
        // Title and body default to null when "tt" or "bt" is missing. The bonus credit at the end
        // happens either way.
        String title = null;
        String msg = null;
        try {
            title = chatMSGData.getString("tt");
            msg = chatMSGData.getString("bt");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);


        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle(title)
                .setContentText(msg)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        // Same seconds-to-milliseconds conversion as the daily lives check. An unset value becomes
        // 0, which counts as expired.
        long currentLivesValidity = TinyDB.getInstance(context).getLong("life_validity",0)*1000;

        boolean showNotification = System.currentTimeMillis() >= currentLivesValidity ;

                    // When lives have run out, the tap opens the splash screen alone. Otherwise it
                    // opens GameRequestActivity with HomeActivity beneath. For example, a stored 0
                    // gives the splash route.
                    if (showNotification) {

		                // Both branches set this flag to true, so it does not depend on the lives
		                // check.
		                TinyDB.getInstance(context).putBoolean("lives_notification_delay", true);
                        Intent extraIntent = new Intent(context, SplashScreenActivity.class);
                        PendingIntent pendingIntent = getPendingIntentForHomeActivity(context, extraIntent);
                        notificationBuilder.setContentIntent(pendingIntent);
                    } else {

		                TinyDB.getInstance(context).putBoolean("lives_notification_delay", true);
		                Intent extraIntent = new Intent(context, GameRequestActivity.class);
		                PendingIntent pendingIntent = getPendingIntentForActivityWithBackTOHome(context, extraIntent);
		                notificationBuilder.setContentIntent(pendingIntent);

	                }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
                    NotificationManager.IMPORTANCE_DEFAULT );
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(1, notification);

        // The amount and currency type credited come from locally stored invite metadata, not from
        // the payload. The credit is applied after the notification is posted.
        VirtualCurrencyHandler.add_And_Update_respective_Currency_Units(context,
                InviteFriendsMetadataHandler.getUnits(context),
                InviteFriendsMetadataHandler.getType(context)
                );

    }


    /**
     * @param chatMSGData
     * this method let the user know about the incoming record broken.
     */
    private void handleNotificationForGameRecordBroken(JSONObject chatMSGData) {
        // Reads "n", "r" and "lid" in order. The first missing one leaves the rest at their
        // defaults, and a non-numeric "lid" leaves gameType at -1.
        String playerName = null;
        String bodyString = null;
        int gameType = -1;
        try {
            playerName = chatMSGData.getString("n");
            bodyString = chatMSGData.getString("r");
            gameType = Integer.parseInt(chatMSGData.getString("lid"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requires "r", since its length sets the end of the coloured span below.
        String msg = "Your record "+ bodyString +" was broken by " + playerName;
        SpannableString span_msg = new SpannableString(msg);
        // "Your record " is 12 characters, so the span covers exactly the record text. For "2500"
        // it spans 12 to 16.
        span_msg.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_theme_blue)), 12, 12+bodyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context);

        Intent extraIntent = new Intent(context, GameRecordActivity.class);
        // GameRecordActivity is asked to open the record for the game id parsed from "lid".
        extraIntent.putExtra("open_record",true);
        extraIntent.putExtra("ID",gameType);
        // CLEAR_TOP brings an existing GameRecordActivity to the top instead of stacking a second
        // one.
        extraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = getPendingIntentForActivityWithBackTOHome(context, extraIntent);

        notificationBuilder.setContentIntent(pendingIntent);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle("Record Broken!")
                .setContentText(span_msg)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // Posted under the shared id 1.
        notificationManager.notify(1, notification);
    }


	/**
     * @param chatMSGData
     * this method credits the Tapjoy reward and notifies the user about it.
     */
    private void handleNotificationForTapjoy(JSONObject chatMSGData) {

        // The values come from the nested "response" object. A missing field stops the reads,
        // leaving it and every later field at 0 or null.
        int energy_bars = 0;
        int energy_drinks = 0;
        int winning_balance = 0;
        int earned = 0;
        String type = null;

        try {
            JSONObject responseJson = chatMSGData.getJSONObject("response");
            energy_bars = responseJson.getInt("energy_bars");
            energy_drinks = responseJson.getInt("energy_drinks");
            winning_balance = responseJson.getInt("winning_balance");
            earned = responseJson.getInt("earned");
            type = responseJson.getString("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both balances are updated before the notification is built, using 0 for any field that
        // was not read.
        VirtualCurrencyHandler.updateRespectiveCurrency(context, energy_bars, "energy_bars");
        VirtualCurrencyHandler.updateRespectiveCurrency(context, energy_drinks, "energy_drinks");


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);

        Intent intent = new Intent(context, HomeActivity.class);
        // HomeActivity receives the earned amount, its type and "check" = true.
        intent.putExtra("earned", earned);
        intent.putExtra("type", type);
        intent.putExtra("check", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = getPendingIntentForHomeActivity(context, intent);

        notificationBuilder.setContentIntent(pendingIntent);

        String msgString;

        // Only a type equal to "energy_drinks" says coins. Any other value, including null, says
        // potion, so earned 50 with that type reads "You unlocked 50 coins".
        if ("energy_drinks".equals(type)) {
            msgString =  "You unlocked " + earned + " coins";
        } else {
            msgString = "You unlocked " + earned + " potion";
        }

        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        // Only a title is set. There is no content text.
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle(msgString)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // Posted under the shared id 1.
        notificationManager.notify(1, notification);
    }

    /**
     * @param chatMSGData
     * this method credits the Pollfish reward and notifies the user about it.
     */
    private void handleNotificationForPollfish(JSONObject chatMSGData) {

        // Same flow as the Tapjoy handler: read the "response" fields in order, update both
        // balances, then post a title-only notification.
        int energy_bars = 0;
        int energy_drinks = 0;
        int winning_balance = 0;
        int earned = 0;
        String type = null;

        try {
            JSONObject responseJson = chatMSGData.getJSONObject("response");
            energy_bars = responseJson.getInt("energy_bars");
            energy_drinks = responseJson.getInt("energy_drinks");
            winning_balance = responseJson.getInt("winning_balance");
            earned = responseJson.getInt("earned");
            type = responseJson.getString("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The balances change even when the payload was only partly read, using 0 for the absent
        // fields.
        VirtualCurrencyHandler.updateRespectiveCurrency(context, energy_bars, "energy_bars");
        VirtualCurrencyHandler.updateRespectiveCurrency(context, energy_drinks, "energy_drinks");


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context);

        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("earned", earned);
        intent.putExtra("type", type);
        intent.putExtra("check", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = getPendingIntentForHomeActivity(context, intent);

        notificationBuilder.setContentIntent(pendingIntent);

        String msgString;

        // "energy_drinks" gives coins, and any other type, including null, gives potion.
        if ("energy_drinks".equals(type)) {
            msgString =  "You unlocked " + earned + " coins";
        } else {
            msgString = "You unlocked " + earned + " potion";
        }

        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo_grey);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(remote_picture)
                .setContentTitle(msgString)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // Posted under the shared id 1.
        notificationManager.notify(1, notification);
    }


    /**
     * Launches the given intent alone, with no extra back stack. Request code 1 and
     * FLAG_UPDATE_CURRENT mean a matching pending intent keeps its identity but takes the new
     * extras.
     */
    private PendingIntent getPendingIntentForHomeActivity(Context context, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivities(context,1,
                new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * HomeActivity is placed first and the target last, so pressing Back from the target returns
     * to HomeActivity. This helper uses the same request code 1 as the single-intent helper.
     */
    private PendingIntent getPendingIntentForActivityWithBackTOHome(Context context, Intent intent) {
        Intent homeIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP reuses an existing HomeActivity instead of stacking another copy under the
        // target.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivities(context,1,
                new Intent[]{homeIntent,intent}, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }
}
