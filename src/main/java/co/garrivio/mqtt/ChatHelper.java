/*
 * Wraps one Paho Android MQTT client in a lazily created singleton and handles connecting,
 * subscribing, publishing and routing incoming chat messages. createConnection must run first,
 * because it builds the client from stored credentials and registers ChatService's callback on it.
 * subscribeTopic, unsubscribeTopic, publishMessage and setUpMessageBuffer all use that client. The
 * static isConnected and disconnect read the same instance, and disconnect drops the client so the
 * next createConnection builds a new one. Payloads handed to messageArrived are parsed as JSON and
 * routed by their chat_type field.
 */
package co.garrivio.mqtt;

import android.content.Context;
import android.util.Log;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class ChatHelper {

    private static final String TAG = "mqtt_logs";

    /**
     * The broker URI comes from the garrivio.mqtt.uri system property if it is set, and the
     * built-in default is used otherwise.
     */
    private static final String SERVER_URI = System.getProperty("garrivio.mqtt.uri", "ssl://mqtt-prod.example:8883");
    private static final int QUALITY_OF_SERVICE = 1;

    private static ChatHelper CHAT_HELPER = null;
    private MqttAndroidClient client = null;


    private ChatHelper() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static ChatHelper getInstance() {
        if(CHAT_HELPER == null) {
            CHAT_HELPER = new ChatHelper();
        }
        return CHAT_HELPER;
    }


    public static boolean isConnected() {
        return CHAT_HELPER != null && CHAT_HELPER.client != null && CHAT_HELPER.client.isConnected();
    }

    public static void disconnect()
    {
        try
        {
            if(CHAT_HELPER != null) {
                CHAT_HELPER.client.disconnect();
                CHAT_HELPER.client.unregisterResources();
                // Clearing the client makes the next createConnection build and register a new
                // client instead of reusing the disconnected one.
                CHAT_HELPER.client = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    synchronized void createConnection(IMqttActionListener callback, Context context) throws MqttException {

        String userName = TinyDB.getInstance(context).getString("userjid");
        String password = TinyDB.getInstance(context).getString("password");


        MqttConnectOptions mqttOptions = new MqttConnectOptions();
        mqttOptions.setUserName(userName);
        mqttOptions.setPassword(password.toCharArray());
        mqttOptions.setAutomaticReconnect(true);
        // A non-clean session asks the broker to keep this client's subscriptions and queued
        // messages across reconnects.
        mqttOptions.setCleanSession(false);


        if(client == null) {
            // The user jid is also the MQTT client id, and the message callback is attached only
            // when the client is first created.
            client = new MqttAndroidClient(context, SERVER_URI, userName);
            client.setCallback(ChatService.getInstance().getMqttCallbackExtended());
        }

        // A connect request is sent only when not already connected, so on an open connection the
        // callback is never invoked.
        if(!client.isConnected()) {
            IMqttToken token = client.connect(mqttOptions);
            token.setActionCallback(callback);
        }
    }


    void subscribeToActiveTournaments(Context context, IMqttActionListener callback) {
        Log.d(TAG, "Subscribe to active tournaments");
        ArrayList<String> activeTournamentIds = GameDBHelper.getInstance(context).getTournamentIds();

        /* Reset the subscription status of every tournament before subscribing again */

        for(String tid : activeTournamentIds)
        {
            CommonUtil.log(TAG, "Set Unsubscribe Status for Tournament " + tid);
            GameDBHelper.getInstance(context).updateTournamentSubscriptionStatus(tid, false);
        }
        for(String tid : activeTournamentIds)
        {
            CommonUtil.log(TAG, "Subscribe Tournament " + tid);
            GroupMessaging.getInstance().subscribeTournament(context, tid);
        }
    }

    void subscribeMe(IMqttActionListener callback, Context context)
    {
        String playerId = TinyDB.getInstance(context).getString("userjid");
        // A user's personal topic is their own jid, the same value used as the login name and
        // client id.
        subscribeTopic(callback, playerId);
    }


    void subscribeTopic(IMqttActionListener callback, String topic)
    {
        try {
            CommonUtil.log(TAG, "Subscribe Topic : " + topic);
            // When disconnected, the subscription is skipped with a log entry, and the callback is
            // never called.
            if(isConnected()) {
                client.subscribe(topic, QUALITY_OF_SERVICE).setActionCallback(callback);
            }
            else {
                Log.d(TAG, "Can't Subscribe Topic : Not Connected");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void unsubscribeTopic(IMqttActionListener callback, String topic)
    {
        try{
            CommonUtil.log(TAG, "Unsubscribe Topic : " + topic);
            client.unsubscribe(topic).setActionCallback(callback);
        }
        catch (MqttException e)
        {
            e.printStackTrace();
        }
    }

    String publishMessage(String topic, JSONObject message)
    {
        String ID = null;
        try {
            byte[] payload = message.toString().getBytes("UTF-8");
            MqttMessage mqtt_message = new MqttMessage(payload);

            IMqttDeliveryToken token = client.publish(topic, mqtt_message);
            /* asynchronous action token with Hex hashcode as ID*/
            ID = Integer.toHexString(token.hashCode());

            CommonUtil.log(TAG, "Publish Message (" + topic + ") : " + mqtt_message.toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return ID;
    }

    void setUpMessageBuffer()
    {
        DisconnectedBufferOptions bufferOpts = new DisconnectedBufferOptions();
        bufferOpts.setBufferEnabled(true);
        // Up to 999 messages are held in memory while offline and are not persisted. Because the
        // oldest are not dropped, Paho rejects further publishes once the buffer is full.
        bufferOpts.setBufferSize(999);
        bufferOpts.setPersistBuffer(false);
        bufferOpts.setDeleteOldestMessages(false);

        client.setBufferOpts(bufferOpts);
    }

    public void messageArrived(Context context, String topic, MqttMessage message)
    {
        try {
            /*Getting Message from Topic*/
            CommonUtil.log(TAG, topic + " : " + message.toString());

            JSONObject data = new JSONObject(message.toString());
            // The message id is the MQTT message id in hex, so id 26 becomes "1a".
            String id = Integer.toHexString(message.getId());
            // chat_type must match an enum constant name exactly. A missing or unknown value
            // throws, and the catch below drops the message.
            GroupMessaging.ChatType chatType = GroupMessaging.ChatType.valueOf(data.getString("chat_type"));

            switch (chatType) {
                case SINGLE:
                    PersonalMessaging.getInstance(context).messageArrived(context, topic, id, data);
                    break;
                case GROUP:
                    GroupMessaging.getInstance().messageArrived(context, topic, id, data);
                    break;
                // Tournament chat and tournament system messages share one handler.
                case GROUP_GAME:
                    GroupMessaging.getInstance().messageArrived_TournamentRelated(context, topic, id, data);
                    break;
                case GROUP_GAME_SYS:
                    GroupMessaging.getInstance().messageArrived_TournamentRelated(context, topic, id, data);
                    break;
                case SYS_NOTIFICATION:
                    SystemNotificationHandler.getInstance().handleSystemNotificationMessage(context, data);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
