/*
 * Runs the MQTT chat connection as a started Android service and hands chat traffic to ChatHelper,
 * PersonalMessaging and the notification code. onCreate publishes the instance in a static field
 * and starts the push listener service. onStartCommand connects on a background thread for
 * registered users, then replays notifications stored earlier. On connect success it sets up the
 * message buffer and subscribes to the user's own topic and to active tournaments. Incoming
 * messages go to ChatHelper, or into the database while a game screen is active. Connection loss
 * or failure stops the service, and an authentication failure also unregisters the user.
 */
package co.garrivio.mqtt;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.JobScheduler;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.GameActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.gcm.GCMNotificationHandler;
import co.garrivio.gcm.NotificationModel;
import co.garrivio.gcm.SUPushServiceListener;
import co.garrivio.login.controller.SocialLoginActivity;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.ActivityActionHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.NotificationHandler;

import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class ChatService extends Service {
    /**
     * Set in onCreate; read through getInstance and by stop().
     */
    private static ChatService CHAT_SERVICE;
    private static final String TAG = "mqtt_logs";


    /**
     * Handed out through getMqttCallbackExtended, so every connection event and message goes
     * through these four methods.
     */
    private MqttCallbackExtended mqttCallbackExtended = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // A reconnect does not pass through connectionListener, so the same two subscriptions
            // made in its onSuccess are repeated here.
            if(reconnect) {
                Log.d(TAG, "Chat Connection Reconnected.");
                ChatHelper.getInstance().subscribeMe(meSubscriptionListener, getApplicationContext());
                ChatHelper.getInstance().subscribeToActiveTournaments(getApplicationContext(), tournamentSubscriptionListener);
            } else {
                Log.d(TAG, "Chat Connection Completed.");
            }

        }

        @Override
        public void connectionLost(Throwable cause) {
            CommonUtil.log(TAG, "Connection Lost Cause : ", cause);
            if(cause != null) {
                cause.printStackTrace();
            }
            // Any loss, with or without a cause, stops the service instead of trying to reconnect
            // here.
            stopService();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            CommonUtil.log(TAG, "Message Arrived (" + topic + ") : " + message.toString());
            // Messages that arrive while no user is registered are dropped without being stored.
            if(UserUtil.isUserRegistered()) {
                boolean processInForeground = true;
                // While a GameActivity is the active screen and at least one activity is counted,
                // the payload and topic are saved as an "mqtt_message" notification.
                // checkForpendingNotifications replays these later.
                if(CustomAppCompatActivity.ACTIVITY_COUNTER > 0 && CustomAppCompatActivity.getActiveActivity() != null && CustomAppCompatActivity.getActiveActivity() instanceof GameActivity){
                    processInForeground = false;
                    SportsUnityDBHelper.getInstance(getApplicationContext()).addNotification(message.toString(), topic, "mqtt_message");
                }

                if(processInForeground)ChatHelper.getInstance().messageArrived(getApplicationContext(), topic, message);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            CommonUtil.log(TAG, "Message Delivered : " + token);
            // Keeps only the text after the first "@": "abc@123" gives "123". With no "@", indexOf
            // returns -1, so substring starts at 0 and keeps the whole string.
            String msgTag = token.toString();
            msgTag = msgTag.substring(msgTag.indexOf("@") + 1, msgTag.length());
            try{
                String message = token.getMessage().toString();
                CommonUtil.log(TAG, "Message Delivered : " + message);
                JSONObject messageObj = new JSONObject(message);
                // valueOf throws if chat_type names no ChatType constant, and getString throws if
                // the key is missing. Both are caught below. Only SINGLE chats get a delivery
                // callback; other types are ignored.
                PersonalMessaging.ChatType chatType = PersonalMessaging.ChatType.valueOf(messageObj.getString("chat_type"));
                switch (chatType) {
                    case SINGLE:
                        PersonalMessaging.getInstance(getApplicationContext()).deliveryComplete(getApplicationContext(), msgTag, messageObj);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns null until the service has been created once.
     */
    public static ChatService getInstance(){
        return CHAT_SERVICE;
    }

    /**
     * Disconnects the client first; the service itself is stopped only if an instance was ever
     * created.
     */
    public static void stop(){
        ChatHelper.disconnect();
        if (CHAT_SERVICE != null) {
            CHAT_SERVICE.stopService();
        }
    }

    public static void startService(Context context) {
        Log.d(TAG, "start service");
        context.startService(new Intent(context, ChatService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Chat Service Created");
        CHAT_SERVICE = this;

        // Starts the push listener service alongside the chat service each time this instance is
        // created.
        startService(new Intent(this, SUPushServiceListener.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Chat Service OnStartCommand");
        // User state is loaded before the background thread checks whether the user is registered.
        UserUtil.init(getBaseContext(), true);
        // Connecting is network work, so it runs off the main thread that delivers onStartCommand.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(UserUtil.isUserRegistered()) {
                        ChatHelper.getInstance().createConnection(connectionListener, getApplicationContext());
                        // Runs only for registered users and only when createConnection did not
                        // throw.
                        checkForpendingNotifications();
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TASK DESTROYED" );
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "TASK REMOVED" );
        super.onTaskRemoved(rootIntent);
    }

    private IMqttActionListener connectionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "Connected Successfully");
            // The message buffer is set up before subscribing, and only after the first successful
            // connect.
            ChatHelper.getInstance().setUpMessageBuffer();
            ChatHelper.getInstance().subscribeMe(meSubscriptionListener, getApplicationContext());
            ChatHelper.getInstance().subscribeToActiveTournaments(getApplicationContext(), tournamentSubscriptionListener);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            CommonUtil.log(TAG, "Connection Failed "+exception.getMessage());
            exception.printStackTrace();
            // Failures are sorted by words in the lowercased message. "Bad user name or password"
            // matches the first test and "Not authorized" the second; both lead to the same
            // credential reset.
            String errorMessage = exception.getMessage().toLowerCase();
            if( errorMessage.contains("bad") && errorMessage.contains("password")){
                invalidCredentialBasedOnChatServer(getBaseContext());
            }
            else if( errorMessage.contains("not") && errorMessage.contains("authorize")){
                invalidCredentialBasedOnChatServer(getBaseContext());
            }
            // The service stops after every failed connect, whether or not credentials were
            // rejected.
            stopService();
        }
    };

    /**
     * Only logs the result of subscribing to the user's own topic; a failure is not retried.
     */
    private IMqttActionListener meSubscriptionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "Subscribed Successfully");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.d(TAG, "Subscription Unsuccessful");
            exception.printStackTrace();

        }
    };

    /**
     * Used both by the connect and reconnect paths and by subscribeToActiveTournaments; it only
     * logs.
     */
    private IMqttActionListener tournamentSubscriptionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "Tournament Subscribed Successfully");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.d(TAG, "Tournament Subscription Unsuccessful");
            exception.printStackTrace();
        }
    };

    private void checkForpendingNotifications(){
        // Called once per connect attempt from onStartCommand. It reads every stored entry, then
        // dispatches each one by its type.
        ArrayList<NotificationModel> notificationsList = SportsUnityDBHelper.getInstance(getApplicationContext()).getAllPendingNotifications();
        if(notificationsList.size()>0){
            // The table is emptied before dispatching, so entries read in this pass are not read
            // again on the next start.
            SportsUnityDBHelper.getInstance(getApplicationContext()).clearNotificationTable();
            for(int i=0;i<notificationsList.size(); i++){
                NotificationModel notificationModel = notificationsList.get(i);
                // "gcm_message" entries are re-sent as push notifications. Any other type, such as
                // the "mqtt_message" rows saved by messageArrived, is rebuilt from the stored
                // payload bytes and topic and passed to ChatHelper as if it had just arrived.
                if(notificationModel.getNotificationType().equals("gcm_message")){
                    GCMNotificationHandler.getInstance(getApplicationContext()).sendNotification(notificationModel.getNotificationData());

                }
                else{
                    MqttMessage message = new MqttMessage(notificationModel.getNotificationData().getBytes());
                    ChatHelper.getInstance().messageArrived(getApplicationContext(),notificationModel.getMqttTopic(),message);

                }
            }
        }

    }

    public MqttCallbackExtended getMqttCallbackExtended() {
        return mqttCallbackExtended;
    }

    /**
     * subscribes to the active tournaments on a background thread, if connected
     * @param context
     */
    public void subscribeToActiveTournaments(final Context context){
        // Does nothing while disconnected; a later connect or reconnect subscribes to tournaments
        // anyway.
        if(ChatHelper.isConnected()){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatHelper.getInstance().subscribeToActiveTournaments(context, tournamentSubscriptionListener);
                }
            });
            thread.start();
        }
    }

    static int getChatIdOrCreateIfNotExist(Context context, boolean isGroup, String key) {
        int chatId;
        SportsUnityDBHelper sportsUnityDBHelper = SportsUnityDBHelper.getInstance(context);
        // For a direct chat, key is a user id and the chat id is the contact's row id.
        if(!isGroup){

            Contacts contact = sportsUnityDBHelper.getContactByUserID(key);
            // A missing contact is added and then read back. The return value of createContact is
            // not checked before contact.getId() is called.
            if (contact == null) {
                createContact(key, context);
                contact = sportsUnityDBHelper.getContactByUserID(key);
                // update the required contact chat details
                JobScheduler.getInstance().addJobToUpdateRequiredContactChat(context);
            }
            chatId = contact.getId();
        } else {
            // For groups no entry is created; getChatEntryID's result is returned as is.
            chatId = sportsUnityDBHelper.getChatEntryID(key);
        }
        return chatId;
    }

    static int getTournamentIDOrCreateIfNotExist(Context context, String tournament){
        int chatId;
        SportsUnityDBHelper sportsUnityDBHelper = SportsUnityDBHelper.getInstance(context);
        chatId = sportsUnityDBHelper.getChatEntryID(tournament);
        // -1 from getChatEntryID means no chat entry exists for this tournament yet, so one is
        // created and its id is returned.
        if (chatId == -1){
            chatId = sportsUnityDBHelper.createTournamentChatEntry(tournament);
        }
        return chatId;
    }

    static void displayNotification(Context context,
                                    String message,
                                    String fromId, 
                                    String messageIdTag,
                                    int chatId,
                                    boolean isGroup,
                                    String groupJID,
                                    byte[] thumbnail,
                                    int messageType){
        SportsUnityDBHelper sportsUnityDBHelper = SportsUnityDBHelper.getInstance(context);
        // The sender's name comes from fromId, and the tournament name from the group subject of
        // groupJID.
        String displayName = sportsUnityDBHelper.getUserNameByJid(fromId);
        String tournament = sportsUnityDBHelper.getGroupSubject(groupJID);

        PendingIntent pendingIntent = null;

        if(isGroup){
            //tag used in notification is NOT the group name, but the player name and the tournament name of that player
            //the notification is grouped based on number of tournaments and not players.
            displayName += "@"+tournament;
            // Every group message is shown with message type 1, whatever the caller passed.
            messageType = 1;
        }

        NotificationHandler notificationHandler = NotificationHandler.getInstance(context);
        //get the pending intent for the user. If another notification pops up for the same user
        //then, on that intent the control should go to the main activity.
        //if more that one chats (user or group) are being notified, then on the notification pop up, the control
        //should go to main activity. And from there the user can decide where all he wants to go.
        notificationHandler.addNotificationMessage(chatId, displayName, message, messageIdTag, thumbnail, messageType);
        // The count is taken after this message is added, so it includes this chat. The first
        // message from chat 7 gives 1 and opens that chat. A message from chat 9 while chat 7 is
        // still listed gives 2 and opens the home screen. A count of 0 leaves pendingIntent null.
        int activeChats = notificationHandler.getNotificationChatCount();
        if(activeChats > 1){
            pendingIntent = getPendingIntentForMainActivity(context);
        }
        else if(activeChats == 1){
            if(isGroup){
                pendingIntent = getPendingIntentForChatActivity(context, isGroup, tournament, groupJID, chatId, thumbnail, false, messageType);
            }
            else{
                // For a direct chat the contact must exist, or isOthers() fails;
                // getChatIdOrCreateIfNotExist creates it when missing.
                pendingIntent = getPendingIntentForChatActivity(context, isGroup, displayName, fromId, chatId, thumbnail, sportsUnityDBHelper.getContactByUserID(fromId).isOthers(), messageType);
            }
        }

        notificationHandler.showNotification(context, pendingIntent);

        // Lets listening screens refresh their unread counts.
        ActivityActionHandler.getInstance().dispatchCommonEvent("unread_count"); // new message arrived
    }

    static PendingIntent getPendingIntentForFriendRequestActivity(Context context, Intent intent){
        //generate a pending intent to indicate into which activity the intent should be redirected
        Intent mainActivity = new Intent(context, HomeActivity.class);
        // Tab 1 of HomeActivity sits under the given intent, so pressing back from the target
        // screen lands on that tab.
        mainActivity.putExtra("tab_index", 1);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent[] tasks = {mainActivity, intent};
        // All the PendingIntent builders here use request code 1 with FLAG_UPDATE_CURRENT. A later
        // call whose intents match an existing pending intent updates that one's extras instead of
        // making a new one.
        return PendingIntent.getActivities(context, 1, tasks, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPendingIntentForPracticeGame(Context context, Intent intent){
        //generate a pending intent to indicate into which activity the intent should be redirected
        Intent mainActivity = new Intent(context, HomeActivity.class);
        // Same stack shape as the friend request builder, but with tab 0 underneath.
        mainActivity.putExtra("tab_index", 0);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent[] tasks = {mainActivity, intent};
        return PendingIntent.getActivities(context, 1, tasks, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPendingIntentForTournamentGame(Context context, Intent intent){
        //generate a pending intent to indicate into which activity the intent should be redirected
        Intent mainActivity = new Intent(context, HomeActivity.class);
        // Built the same way as the practice game intent, with tab 0 under the given intent.
        mainActivity.putExtra("tab_index", 0);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent[] tasks = {mainActivity, intent};
        return PendingIntent.getActivities(context, 1, tasks, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * adds a contact entry for the user jid coming in as the param.
     *
     * @param key - jid of the user for which the contact must be created.
     */
    private static boolean createContact(String key, Context context) {

        try{
            // Adds a contact known only by its id, with null for the other two values and 2 as the
            // last argument.
            SportsUnityDBHelper.getInstance(context).addToContacts(null, key, null, 2);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            // Failure is only logged; the caller still reads the contact back.
            return false;
        }
    }

    static PendingIntent getPendingIntentForMainActivity(Context context){
        //generate a pending intent to indicate into which activity the intent should be redirected
        Intent mainActivity = new Intent(context, HomeActivity.class);
        mainActivity.putExtra("tab_index", 1);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the home screen is in the stack, opened on tab 1; used when more than one chat is
        // being notified.
        Intent[] tasks = {mainActivity};
        return PendingIntent.getActivities(context, 1, tasks, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void stopService(){
        // Used by the connection loss and connect failure paths.
        stopSelf();
    }

    static PendingIntent getPendingIntentForChatActivity(Context context, boolean isGroup, String contactName, String key, int chatId, byte[] thumbnail, boolean others, int messageType){
        // The chat screen sits on top of HomeActivity tab 1, so back from the chat returns to that
        // tab.
        Intent chatScreen = ChatScreenActivity.createChatScreenIntent(context, isGroup, key, contactName, chatId, thumbnail, others, messageType);

        //generate a pending intent to indicate into which activity the intent should be redirected
        Intent mainActivity = new Intent(context, HomeActivity.class);
        mainActivity.putExtra("tab_index", 1);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent[] tasks = {mainActivity, chatScreen};
        return PendingIntent.getActivities(context, 1, tasks, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void invalidCredentialBasedOnChatServer(Context context){
        // The registration check makes this run once: after the flags are cleared, later auth
        // failures skip it.
        if(UserUtil.isUserRegistered()) {

            UserUtil.setUserRegistered(context, false);
            UserUtil.setProfileCreated(context, false);
            // Sets "re_verify" in TinyDB alongside clearing the registration and profile flags.
            TinyDB.getInstance(context).putBoolean("re_verify", true);
            // Disconnects and stops the service before any redirect; the failing listener also
            // calls stopService afterwards.
            ChatService.stop();

            // if the application is currently in the foreground, redirect it to the login screen
            if(CustomAppCompatActivity.isApplicationInForeground()){
                CustomAppCompatActivity customAppCompatActivity =  CustomAppCompatActivity.getActiveActivity();
                if(customAppCompatActivity != null){
                    Intent socialLoginActivityIntent = new Intent(customAppCompatActivity, SocialLoginActivity.class);
                    // Clearing the task leaves the login screen as the only activity, so back
                    // cannot return to screens that need a registered user.
                    socialLoginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    customAppCompatActivity.startActivity(socialLoginActivityIntent);
                }
            }
        }
    }
}
