/*
 * Carries tournament group chat over MQTT topics named by tournament id. Subscribe and unsubscribe
 * calls are checked against, and recorded in, a per-tournament flag in GameDBHelper. Outgoing
 * text, sticker and media messages start as a JSON object holding body and sender; sendMessage
 * adds time, mime, msg_type and chat_type and publishes it. Each send queues the returned stanza
 * id in ChatMessageQueueHelper until updatePublishedReceipt marks the row server-received and
 * dequeues it. Incoming payloads enter messageArrived_TournamentRelated, which routes on msg_type
 * to user chat storage, system announcements with optional notifications, leaderboard reloads, or
 * result parsing that ends in a leaderboard reload.
 */
package co.garrivio.mqtt;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.DataVersionHandler;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.messages.controller.model.Message;
import co.garrivio.util.ActivityActionHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessaging {

    // Preference
    public static final String  MEMBER_JID = "member_add_jid";

    // Message Type
    private static final int MESSAGE_TYPE_CHAT = 0;
    /**
     * Types 1 to 3 are system announcements, all handled by handleTournamentMessage_SystemMessage;
     * 4 only triggers a leaderboard reload, and 5 carries the comma separated tournament result
     * under the "message" key.
     */
    private static final int MESSAGE_TYPE_OVERTOOK =  1;
    private static final int MESSAGE_TYPE_HOT_ON_WHEELS = 2;
    private static final int MESSAGE_TYPE_WIN_STREAK = 3;
    private static final int MESSAGE_TYPE_UPDATE_TOURNAMENT_LEADERBOARD = 4;
    private static final int MESSAGE_TYPE_TOURNAMENT_RESULT_OUT = 5;

    // Paramter Name
    static final String PARAM_CHAT_TYPE = "chat_type";
    /**
     * Keys of the JSON payload; the same names are used when building outgoing messages in
     * sendMessage and when reading incoming ones, so changing one breaks both directions.
     */
    static final String PARAM_MESSAGE_FROM = "from";
    static final String PARAM_MESSAGE_BODY = "body";
    static final String PARAM_MESSAGE = "message";
    static final String PARAM_TIME =  "time";
    static final String PARAM_MIME_TYPE = "mime";
    /**
     * Set to MESSAGE_TYPE_CHAT on every outgoing message by sendMessage; incoming payloads are
     * routed on it by messageArrived_TournamentRelated.
     */
    private static final String PARAM_MESSAGE_TYPE = "msg_type";
    /**
     * Holds the list of user ids to notify for a system message; isTagged splits it into tokens
     * and compares each whole token with the local user id.
     */
    static final String PARAM_NOTIFY_TO = "noti_usernames";

    // Delivery Acknowledgement
    public static int RECEIPT_KIND_SERVER = 1;

    /**
     * Lazily created shared instance; it is read and written only inside the synchronized
     * getInstance.
     */
    private static GroupMessaging GROUP_MESSAGING = null;

    /**
     * Synchronized so that two threads making the first call concurrently still end up with a
     * single instance.
     */
    public static synchronized GroupMessaging getInstance() {
        if (GROUP_MESSAGING == null)
            GROUP_MESSAGING = new GroupMessaging();
        return GROUP_MESSAGING;
    }

    //----------------------------------------------
    // Enumeration for Chat Type
    public enum ChatType {
        SINGLE,
        GROUP_GAME,
        GROUP,
        GROUP_GAME_SYS,
        SYS_NOTIFICATION
    }
    //----------------------------------------------

    //----------
    //tournament
    //
    public void subscribeTournament(Context context, String tournamentID){
            // The local flag is checked first, so a tournament already marked subscribed is not
            // subscribed again.
            boolean isSubscribed = GameDBHelper.getInstance(context).getTournamentSubscriptionStatus(tournamentID);
            if (!isSubscribed) {
                // Called before the subscribe request so that ChatService has its tournament entry
                // for this id before any topic traffic can arrive.
                ChatService.getTournamentIDOrCreateIfNotExist(context, tournamentID);
                // The flag is set only in onSuccess; a failed subscribe leaves it false, so a
                // later call to this method will try again.
                ChatHelper.getInstance().subscribeTopic(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        GameDBHelper.getInstance(context).updateTournamentSubscriptionStatus(tournamentID, true);
                    }
                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    }
                }, tournamentID);
            }
    }
    public void unsubscribeTournament(Context context, String tournamentID){
        // Only a tournament marked subscribed is unsubscribed; the flag is cleared in onSuccess
        // alone, so after a failure it stays true and a retry is possible.
        boolean isSubscribed = GameDBHelper.getInstance(context).getTournamentSubscriptionStatus(tournamentID);
        if (isSubscribed) {
            ChatHelper.getInstance().unsubscribeTopic(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    GameDBHelper.getInstance(context).updateTournamentSubscriptionStatus(tournamentID, false);
                }
                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                }
            }, tournamentID);
        }
    }
    //==========================
    //
    // Send Message
    //
    // *************************
    public Message sendTextMessage(Context context, String message, int referenceId, String id){
        // Stays null unless publishing succeeds without an exception, in which case the message is
        // stored and returned.
        String stanzaId = null;
        //message
        Message messageObj = null;

        TinyDB pref = TinyDB.getInstance(context);
        // The sender field is the jid saved in TinyDB; incoming handlers compare against the same
        // key to drop this user's own messages.
        String from = pref.getString("userjid");
        // One timestamp is used for both the published payload and the local row, so sender and
        // receiver see the same time value.
        String timeGMTInEpoch = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());

        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put(PARAM_MESSAGE_BODY, message);
            msgObj.put(PARAM_MESSAGE_FROM, from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
        try
        {
            //Now send the message
            stanzaId = sendMessage(msgObj, timeGMTInEpoch, "t", id, PersonalMessaging.ChatType.GROUP_GAME);

            // Enqueue the stanza id for which server reception is waiting.
            ChatMessageQueueHelper.getInstance().enqueue(stanzaId);

            // Stored after publishing so the row carries the stanza id that the server receipt
            // will later match in updatePublishedReceipt; isMine is true for outgoing rows.
            int id_chat = dbHelper.addMessage(message, "t", from, true, timeGMTInEpoch, stanzaId,null,referenceId);
            // Records the new message id against the chat entry for this tournament id.
            dbHelper.updateChatEntry(id_chat, id);
            // The returned Message mirrors the stored row: mime "t", isMine true and the same
            // stanza id, so the caller can show it before any receipt arrives.
            messageObj = new Message(id_chat,from,message,null,"t",null,true,null,timeGMTInEpoch,-1,null,stanzaId);
        }catch (Exception e) {
            e.printStackTrace();
            handleConnectionException(e);
        }
        return messageObj;
    }
    //--------------------------------------
    //
    // Send media Message
    public String sendMediaMessage(Context context, String checkSum,
                                   String imageContent, int message_id, String messageType,String id){

        String stanzaId = null;
        try
        {
            SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
            TinyDB            pref = TinyDB.getInstance(context);
            String            from = pref.getString("userjid");

            String            timeGMTInEpoch = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());

            // The body is the checksum, followed by a colon and the encoded thumbnail when one is
            // given; for checksum "abc" and content "XYZ" it is "abc:XYZ". Receivers split it with
            // PersonalMessaging helpers.
            String imageMessageBody;
            if(imageContent!=null)
                imageMessageBody = checkSum +":"+ imageContent;
            else
                imageMessageBody = checkSum;

            JSONObject msgObj = new JSONObject();
            try {
                msgObj.put(PARAM_MESSAGE_BODY, imageMessageBody);
                msgObj.put(PARAM_MESSAGE_FROM, from);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // messageType is passed through as the mime, so the receiver's handlePubSubMessageType
            // decides from it whether to split checksum and thumbnail.
            stanzaId = sendMessage(msgObj, timeGMTInEpoch, messageType, id, PersonalMessaging.ChatType.GROUP_GAME);
            ChatMessageQueueHelper.getInstance().enqueue(stanzaId);
            // Unlike text and sticker sends, no new row is added here; the row message_id that
            // already exists gets the stanza id and checksum once publishing returns.
            dbHelper.updateMediaMessage_ContentUploaded(message_id, stanzaId, checkSum);
        }catch (Exception e){
            e.printStackTrace();
            handleConnectionException(e);
        }

        // Null when anything above threw, otherwise the stanza id waiting in the queue for a
        // server receipt.
        return stanzaId;
    }

    //-------------
    //
    // Send Sticker Message
    //
    public Message sendStickerMessage(Context context, String stickerId, int referenceId, String id){
        //message
        Message messageObj = null;
        TinyDB pref = TinyDB.getInstance(context);
        SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
        try
        {
            String from = pref.getString("userjid");
            String timeGMTInEpoch = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());

            JSONObject msgObj = new JSONObject();
            try {
                msgObj.put(PARAM_MESSAGE_BODY, stickerId);
                msgObj.put(PARAM_MESSAGE_FROM, from);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same path as a text message, but the sticker id is the body and the mime is "s".
            String stanzaId = sendMessage(msgObj, timeGMTInEpoch, "s", id, PersonalMessaging.ChatType.GROUP_GAME);
            ChatMessageQueueHelper.getInstance().enqueue(stanzaId);
            // The sticker id is stored as the message text so the receiving side and local history
            // both hold the same key.
            int id_chat = dbHelper.addMessage(stickerId, "s", from, true, timeGMTInEpoch, stanzaId,null,referenceId);
            dbHelper.updateChatEntry(id_chat, id);
            messageObj = new Message(id_chat,from,stickerId,null,"s",null,true,null,timeGMTInEpoch,-1,null,stanzaId);
        }catch (Exception e) {
            e.printStackTrace();
            handleConnectionException(e);
        }
        return messageObj;
    }
    //------------------
    //
    // Resend the message
    //
    //----
    public boolean resendMessage(Context context, Message messageObj, PersonalMessaging.ChatType chatType){
        // Return true if message is sent always.
        boolean isSentAlways = false;

        // Returns true only when the client was connected and publish, storage and enqueue all ran
        // without an exception; when disconnected nothing is sent and false is returned.
        try
        {
            TinyDB pref = TinyDB.getInstance(context);
            String from = pref.getString("userjid");
            String timeGMTInEpoch = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());

            JSONObject msgObj = new JSONObject();
            try {
                msgObj.put(PARAM_MESSAGE_BODY, messageObj.getTextData());
                msgObj.put(PARAM_MESSAGE_FROM, from);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Check the connection state first
            if (ChatHelper.isConnected()) {

                String stanzaId = messageObj.getMessageStanzaId();

                // If stanza id found then resend the message and store the new stanza id
                if (messageObj.getMessageStanzaId() != null) {
                    // The resend uses a fresh timestamp and gets a new stanza id, which replaces
                    // the stored one so the coming server receipt matches this row rather than the
                    // earlier attempt.
                    stanzaId = sendMessage(msgObj, timeGMTInEpoch, messageObj.getMimeType(), null, chatType);
                    SportsUnityDBHelper.getInstance(context).updateMessageStanzaId(messageObj.getId(), stanzaId);
                } else { // Otherwise update the obj and local storage.
                    stanzaId = sendMessage(msgObj, timeGMTInEpoch, messageObj.getMimeType(), null, chatType);
                    SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
                    dbHelper.updateMessageStanzaId(messageObj.getId(), stanzaId);
                }

                // Enqueue the stanza id for which server reception is waiting.
                ChatMessageQueueHelper.getInstance().enqueue(stanzaId);
                // Set last, so any exception in the publish, update or enqueue above leaves the
                // result false.
                isSentAlways = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isSentAlways;
    }

    // Update Published Receipt
    void updatePublishedReceipt(Context context, String stanzaId){
        //Mark the message as received by the server
        SportsUnityDBHelper.getInstance(context).updateServerReceived(stanzaId);

        //Update other screens
        updateReceipts(PersonalMessaging.RECEIPT_KIND_SERVER,stanzaId);

        //Now remove the stanza from chat message queue - published
        ChatMessageQueueHelper.getInstance().dequeue(stanzaId);
    }

    // Update Delivery Acknowledgement
    void updateReceipts(int receiptKind, String stanzaId){
        // Only the chat screen key receives the event; the receipt kind lets that screen tell a
        // server receipt from other kinds.
        ActivityActionHandler.getInstance().dispatchReceiptEvent("chat_screen_key",null,receiptKind,stanzaId);
    }


    //-------------------
    //
    //process Any Message Event Incoming
    //
    public void messageArrived_TournamentRelated(Context context, String id, String stanzaId, JSONObject jsonObj) {

        try {
            // A payload without msg_type throws a JSONException that the catch below swallows, so
            // such a message is dropped without effect.
            int msgType = jsonObj.getInt(PARAM_MESSAGE_TYPE);
            // Values outside 0 to 5 match no case and are ignored.
            switch (msgType) {
                case MESSAGE_TYPE_CHAT:
                    handleChatMessage_TournamentUserMessage(context, id, stanzaId, jsonObj);
                    break;
                case MESSAGE_TYPE_OVERTOOK:
                    handleTournamentMessage_SystemMessage(context, id, stanzaId, jsonObj);
                    break;
                case MESSAGE_TYPE_HOT_ON_WHEELS:
                    handleTournamentMessage_SystemMessage(context, id, stanzaId, jsonObj);
                    break;
                case MESSAGE_TYPE_WIN_STREAK:
                    handleTournamentMessage_SystemMessage(context, id, stanzaId, jsonObj);
                    break;
                case MESSAGE_TYPE_UPDATE_TOURNAMENT_LEADERBOARD:
                    handleTournamentMessage_UpdateLeaderBoard(context, id);
                    break;
                case MESSAGE_TYPE_TOURNAMENT_RESULT_OUT:
                    // Only the result case reads the "message" key here; a missing key throws and
                    // is swallowed below.
                    String data = jsonObj.getString(PARAM_MESSAGE);
                    handleTournamentMessage_ResultOut(context, id, data);
                    break;
            }
        } catch (Exception e) {
            // Exceptions from every handler end here, so one bad payload never reaches the MQTT
            // callback that called in.
            e.printStackTrace();
        }
    }
    void messageArrived(Context context, String from, String stanzaId, JSONObject packetHeader) {
    }

    /**
     * All four keys are required; a missing one throws to messageArrived_TournamentRelated, which
     * drops the message.
     */
    void handleChatMessage_TournamentUserMessage(Context context, String id, String stanzaId, JSONObject jsonObj) throws Exception {
        String from = jsonObj.getString(PARAM_MESSAGE_FROM);
        String mimeType = jsonObj.getString(PARAM_MIME_TYPE);
        String content = jsonObj.getString(PARAM_MESSAGE_BODY);
        String timeInEpochFormat = jsonObj.getString(PARAM_TIME);

        handleChatMessage_TournamentUserMessage(context, from, mimeType, content, timeInEpochFormat, id, stanzaId);
    }
    private void handleChatMessage_TournamentUserMessage(Context context, String from, String mimeType, String content, String timeInEpochFormat, String id, String stanzaId) {

        TinyDB pref = TinyDB.getInstance(context);
        SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);

        // Handle only if message came from other user not from same user
        // Check from first.
        String from_myjid = pref.getString("userjid");
        // Messages whose sender is the stored user jid are skipped, because the sending methods
        // above already stored this user's own messages locally.
        if (!from.equals(from_myjid)) {

            // Find the chat entry id.
            int chatEntryID = dbHelper.getChatEntryID(id);
            // if chat id is found need to persist the message.
            if (chatEntryID != -1) {

                // Persist and get the message object.
                Message message = handlePubSubMessageType(context, chatEntryID, from, mimeType, content, timeInEpochFormat,
                        stanzaId, id);

                // Now notify to activity also.
                ActivityActionHandler.getInstance().dispatchMessageEvent("tournament_detail__screen_key", id, message);

            }
        }
    }

    /**
     * The from parameter receives the announcement text from
     * handleTournamentMessage_SystemMessage, not a sender id; it is stored as content with a null
     * sender.
     */
    private void handleChatMessage_TournamentSystemMessage(Context context, String from, String timeInEpochFormat, String id, String stanzaId, String tags) {

        // Find the chat entry id.
        SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
        // -1 means no chat entry exists for this tournament, and then the announcement is neither
        // stored nor shown.
        int chatEntryID = dbHelper.getChatEntryID(id);

        // if chat id is found need to persist the message.
        if (chatEntryID != -1) {

            // Persist and get the message object.
            Message message = handlePubSubMessageType(context, chatEntryID, null, "t", from, timeInEpochFormat,
                    stanzaId, id);

            // Now notify to activity also.
            // If not dispatched to a screen, show a notification instead
            boolean isDispatched = ActivityActionHandler.getInstance().dispatchMessageEvent("tournament_detail__screen_key", id, message);
            // A notification is built only when no open tournament screen took the event, and even
            // then only for tagged or all users.
            if(!isDispatched) {
              displayNotificationOfTournamentSystemMessage(context, id, from, "", tags);
            }
        }
    }

    /**
     * Stores an incoming message by mime and returns it: "i" and "v" split the body into checksum
     * and optional thumbnail and add a media row, while "t", "s" and "a" store the body as text.
     * Any other mime stores nothing and returns null. Each stored row is also recorded against the
     * chat entry for id.
     */
    private Message handlePubSubMessageType(Context context, int chatEntryID, String from, String mimeType, String content, String timeInEpochFormat, String stanzaId, String id) {

        SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(context);
        Message message = null;
        int message_id;

        byte[] byte_array = null;
        // Local receive time, kept in the Message alongside the sender's own timestamp string.
        long   timeInEpoch = CommonUtil.getCurrentGMTTimeInEpoch();

        // Always false, since messages from this user are filtered out before storage.
        Boolean isMine     = false;

        // The thumbnail is optional; when present it is Base64 decoded and stored with the row,
        // otherwise the byte array stays null.
        if (mimeType.equals("i")) {
            //Decode the embedded thumbnail, if any
            String checkSum = PersonalMessaging.getChecksumOutOfMessageBody(content);
            String imageContent = PersonalMessaging.getEncodedImageOutOfImage(content);
            if (imageContent != null)
                byte_array = Base64.decode(imageContent, Base64.DEFAULT);
            //Store Message in the local DB
            message_id = dbHelper.addMediaMessage(checkSum, mimeType, from, isMine, timeInEpochFormat,
                    stanzaId, null, chatEntryID, null, byte_array);
            dbHelper.updateChatEntry(message_id, id);
            // Notify messages
            message = new Message(message_id, from, checkSum, byte_array, mimeType, null, isMine, String.valueOf(timeInEpoch),
                    timeInEpochFormat, -1, null, stanzaId);
            // The chat screen is told about the new media by checksum and row id.
            ActivityActionHandler.getInstance().dispatchIncomingMediaEvent("chat_screen_key", from, mimeType, checkSum,message_id);
        } else if (mimeType.equals("t")) {
            //Store the message content in local DB
            message_id = dbHelper.addMessage(content.toString(), mimeType, from, isMine, timeInEpochFormat, stanzaId,null,chatEntryID);
            dbHelper.updateChatEntry(message_id, id);
            // Notify messages
            message = new Message(message_id, from, content.toString(), null, mimeType, null, isMine, String.valueOf(timeInEpoch),
                    timeInEpochFormat, -1, null, stanzaId);
        } else if (mimeType.equals("s")) {
            message_id = dbHelper.addMessage(content.toString(), mimeType, from, isMine, timeInEpochFormat, stanzaId,null,chatEntryID);
            dbHelper.updateChatEntry(message_id, id);
            // Notify messages
            message = new Message(message_id, from, content, null, mimeType, null, isMine, String.valueOf(timeInEpoch),
                    timeInEpochFormat, -1, null, stanzaId);

        } else if (mimeType.equals("a")) {
            message_id = dbHelper.addMessage(content.toString(), mimeType, from, isMine, timeInEpochFormat, stanzaId,null,chatEntryID);
            dbHelper.updateChatEntry(message_id, id);
            // Notify messages
            message = new Message(message_id, from, content, null, mimeType, null, isMine, String.valueOf(timeInEpoch),
                    timeInEpochFormat, -1, null, stanzaId);
            // Audio messages keep the whole body as their key, so the media event passes the
            // content where image and video pass the checksum.
            ActivityActionHandler.getInstance().dispatchIncomingMediaEvent("chat_screen_key", from, mimeType, content,message_id);

        } else if (mimeType.equals("v")) {
            //Decode the embedded thumbnail, if any
            String checkSum = PersonalMessaging.getChecksumOutOfMessageBody(content);
            String imageContent = PersonalMessaging.getEncodedImageOutOfImage(content);
            if (imageContent != null)
                byte_array = Base64.decode(imageContent, Base64.DEFAULT);
            //Store Message in the local DB
            message_id = dbHelper.addMediaMessage(checkSum, mimeType, from, isMine, timeInEpochFormat,
                    stanzaId, null, chatEntryID, null, byte_array);
            dbHelper.updateChatEntry(message_id, id);
            // Notify messages
            message = new Message(message_id, from, checkSum, byte_array, mimeType, null, isMine, String.valueOf(timeInEpoch),
                    timeInEpochFormat, -1, null, stanzaId);
            ActivityActionHandler.getInstance().dispatchIncomingMediaEvent("chat_screen_key", from, mimeType, checkSum,message_id);

        }
        return message;
    }

    //-------------------
    //
    //process System Message
    //
    //--------------------
    private void handleTournamentMessage_SystemMessage(Context context, String id, String stanzaId, JSONObject jsonObj) throws Exception {

        // Reads msg_type again to choose the announcement kind; the dispatcher already routed only
        // types 1 to 3 here.
        int type = jsonObj.getInt(PARAM_MESSAGE_TYPE);
        // Get the time
        String timeInEpochFormat = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());
        // If data is required then read.
        String data = jsonObj.getString(PARAM_MESSAGE);
        // noti_usernames is required here; a payload without it throws, so the announcement is
        // dropped even for screens that are open.
        String tags = jsonObj.getString(PARAM_NOTIFY_TO);

        switch (type) {
            case MESSAGE_TYPE_OVERTOOK:
                handleChatMessage_TournamentSystemMessage(context, data, timeInEpochFormat, id, stanzaId, tags);
                break;
            case MESSAGE_TYPE_HOT_ON_WHEELS:
                handleChatMessage_TournamentSystemMessage(context, data, timeInEpochFormat, id, stanzaId, tags);
                break;
            case MESSAGE_TYPE_WIN_STREAK:
                handleChatMessage_TournamentSystemMessage(context, data, timeInEpochFormat, id, stanzaId, tags);
                break;
        }
    }

    // Result data is a comma separated list of "userId:rank:announcement" entries
    private void handleTournamentMessage_ResultOut(Context context, String id, String resultData) {
        // Stay at null, 0 and null when this user is not among the entries; those values are still
        // written to GameDBHelper below.
        String winners = null;
        int myRank = 0;
        String myWinningAnnouncement = null;
        try {
            String from_myjid = TinyDB.getInstance(context).getString("userjid");
            // Example: "u1:1:Top,u2:2:Runner up" with local jid u2 gives winners "u1,u2," with a
            // trailing comma, myRank 2 and announcement "Runner up".
            StringTokenizer allRanks = new StringTokenizer(resultData, ",");
            StringBuilder winnersIDs = new StringBuilder();
            while (allRanks.hasMoreTokens()) {
                String rank = allRanks.nextToken();
                int firstColonIndex = rank.indexOf(':');
                String UserID = rank.substring(0, firstColonIndex);
                winnersIDs.append(UserID).append(",");
                if (UserID.equals(from_myjid)) {
                    // Only the first two colons split the entry, so the announcement may itself
                    // contain colons.
                    int secondColonIndex = rank.indexOf(':', firstColonIndex + 1);
                    // A non-numeric rank or an entry without a colon throws; the catch then leaves
                    // winners null but keeps any rank and announcement already found, and the
                    // update below still runs.
                    myRank = Integer.parseInt(rank.substring(firstColonIndex + 1, secondColonIndex));
                    myWinningAnnouncement = rank.substring(secondColonIndex + 1);
                }
            }
            winners = winnersIDs.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameDBHelper.getInstance(context).updateTournamentWinner(id, winners, myRank, myWinningAnnouncement);
        // The leaderboard is reloaded after the result is stored, so the settled callback there
        // sees isResultOut and can credit winnings.
        handleTournamentMessage_UpdateLeaderBoard(context, id);
    }

    //--------------
    //
    // Update the tournament leaderboard from network
    //
    public void handleTournamentMessage_UpdateLeaderBoard(Context context, String id){
            // Reads the per-tournament update counter before starting the network load that the
            // callback below consults.
            GameDBHelper instance = GameDBHelper.getInstance(context);
            int isUpdating = instance.getTournamentLeaderBoardUpdateRequired(id);
            instance.updateTournamentLeaderBoardUpdateRequired(id, isUpdating);
            // Listeners are registered before the request so the response can reach the callback.
            GamePlayHandler.getInstance().addListeners();
            TournamentHandler.loadGroupLeaderBoardFromNetwork(id, "TAG_GROUP_LEADER_BOARD", new GamePlayHandler.GameContentListener(){
                @Override
                public void handleContent(String tag, Object content, int code) {
                    // Only an HTTP 200 response is processed; any other code leaves the counter
                    // and screens untouched.
                    if(code == 200) {
                        try {
                            JSONArray tournamentDetails = ((JSONObject)content).getJSONArray("leaderboard");
                            // The context used inside the callback comes from the running
                            // ChatService; when the service instance is null the response is
                            // discarded.
                            if(ChatService.getInstance() != null) {
                                Context context = ChatService.getInstance().getBaseContext();
                                // The tournament id used from here on is the one returned from
                                // storing the leaderboard, not the id argument of the outer
                                // method.
                                String tID = TournamentHandler.updateTournamentLeaderboard(context, tournamentDetails);
                                int isUpdating = GameDBHelper.getInstance(context).getTournamentLeaderBoardUpdateRequired(tID);
                                // A counter above 1 is reset to 1 and the leaderboard is loaded
                                // once more with this same listener; a value of 1 or less is reset
                                // to 0 and the result is settled. Example: counter 3 leads to one
                                // reload, and the next response then reads 1 and settles.
                                if (isUpdating > 1) {
                                    GameDBHelper.getInstance(context).updateTournamentLeaderBoardUpdateRequired(tID, 1);
                                    TournamentHandler.loadGroupLeaderBoardFromNetwork(tID, "TAG_GROUP_LEADER_BOARD", this, context);
                                } else {
                                    GameDBHelper.getInstance(context).updateTournamentLeaderBoardUpdateRequired(tID, 0);
                                    boolean isResultOut = GameDBHelper.getInstance(context).isResultOut(tID);
                                    int isRank = GameDBHelper.getInstance(FacebookSdk.getApplicationContext()).getTournamentRank(FacebookSdk.getApplicationContext(), tID);
                                    HashMap<String,Object> props = new HashMap<>();
                                    // Winnings and result notifications happen only once the
                                    // tournament is marked as having its result out; the screen
                                    // event below is sent either way.
                                    if (isResultOut) {
                                        int isWinAmount = GameDBHelper.getInstance(context).getWinAmount(context, tID);
                                        String cashMetaData = GameDBHelper.getInstance(context).getWinAmountType(context, tID);
                                        // Any amount above zero is credited; the type decides the
                                        // currency, with "cash" matched case-insensitively and
                                        // every other value credited as energy bars.
                                        if (isWinAmount > 0) {
                                            if (cashMetaData.equalsIgnoreCase("cash")) {
                                                VirtualCurrencyHandler.add_And_Update_respective_Currency_Units(context, isWinAmount, "cash");
                                                // The amount is shown in the text, for example 50
                                                // gives "Congratulations! You won Rs. 50".
                                                showNotification(context, "Congratulations! You won Rs. " + isWinAmount, "", tID);

                                                // The rank is turned into its ordinal text by
                                                // CommonUtil.getNumberEndings for the analytics
                                                // event.
                                                props.put("result", CommonUtil.getNumberEndings(isRank));
                                                props.put("tournament_type", "cash");
                                                FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"tournament_result",props);

                                            } else {
                                                VirtualCurrencyHandler.add_And_Update_respective_Currency_Units(context, isWinAmount, "energy_bars");
                                                showNotification(context, "Congratulations! You won ", "", tID);

                                                props.put("result", CommonUtil.getNumberEndings(isRank));
                                                props.put("tournament_type", "non_cash");
                                                FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"tournament_result",props);

                                            }
                                            // Called after crediting so the virtual currency
                                            // version is requested once the balance has changed.
                                            DataVersionHandler.getInstance().getVirtualCurrencyVersion();
                                        }
                                        else {
                                            // With no win amount the user only gets a notice to
                                            // check the final rank; the event still reports the
                                            // result with type "cash".
                                            showNotification(context,"Tournament over! Check your final rank","", tID);
                                            props.put("result", CommonUtil.getNumberEndings(isRank));
                                            GameDBHelper.getInstance(context).getTournamentObject(tID, context).getMetadata();
                                            props.put("tournament_type", "cash");
                                            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"tournament_result",props);
                                        }
                                    }
                                    // Sent in every settled branch, so an open tournament screen
                                    // is refreshed whether or not the result is out.
                                    ActivityActionHandler.getInstance().dispatchCommonEvent("tournament_detail__screen_key", tID, 12);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, context);
    }

    //-------------------
    //
    // Common Function to Send Message
    //
    // ----------------

    //------
    //
    // Publish the message to the topic
    //
    private String sendMessage(JSONObject jsonObj, String timeInEpochFormat, String mimeType, String topic, PersonalMessaging.ChatType chatType){
        // Returns the stanza id from ChatHelper, or null when adding a field or publishing throws.
        String stanzaId = null;

        // msgObj is the caller's own object, so the fields added here are also present in the JSON
        // object the caller built.
        try
        {
            // Now first store the message parameters.
            JSONObject msgObj = jsonObj;
            msgObj.put(PARAM_TIME, timeInEpochFormat);
            msgObj.put(PARAM_MIME_TYPE, mimeType);
            // Every outgoing message is marked as chat, so receivers route it to the user message
            // handler.
            msgObj.put(PARAM_MESSAGE_TYPE, MESSAGE_TYPE_CHAT);
            msgObj.put(PARAM_CHAT_TYPE, chatType);

            // The topic is the tournament id for the send methods and null for resendMessage.
            stanzaId = ChatHelper.getInstance().publishMessage(topic, msgObj);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return stanzaId;
    }

    //----------
    //
    // handle Exception
    private void  handleConnectionException(Exception e){
    }


    //-----------------
    //
    //Handles incoming System messages
    //
    //----------
    private void displayNotificationOfTournamentSystemMessage(Context context, String tournamentID, String message,String title, String tags){

        // Show only if the user is tagged or all users are
        String from_myjid = TinyDB.getInstance(context).getString("userjid");

        // The user id is compared whole against each tag split on commas, brackets, quotes and spaces.
        if(isTagged(tags, from_myjid) || tags.contains("all_users")) {
            // Go ahead with notification
            showNotification(context, message, title, tournamentID);
        }
    }

    /**
     * Splits on commas, square brackets, double quotes and spaces, so a list like ["u1","u2"] or
     * u1,u2 gives tokens u1 and u2. Matching is by whole token, so u1 does not match u10; empty
     * tags give false.
     */
    private static boolean isTagged(String tags, String userId) {
        StringTokenizer tokens = new StringTokenizer(tags, ",[]\" ");
        while (tokens.hasMoreTokens()) {
            if (tokens.nextToken().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void showNotification(Context context, String message,String title, String tournamentID) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // Theme colour used as the notification accent.
        int color = context.getResources().getColor(R.color.app_theme_blue);

        // CommonUtil chooses the default sound, vibration or light flags for this builder.
        int defaults = CommonUtil.getDefaults(context, 0, notificationBuilder);
        Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_grey);
        // The message argument becomes the notification title and the title argument becomes its
        // body text; every caller here passes an empty title.
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(large_icon)
                .setContentTitle(message)
                .setContentText(title)
                .setDefaults(defaults)
                .setColor(color)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 1 is used, so each notification from this method replaces the previous one
        // instead of stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }

    //========
    //
    // Handle Incoming Chat Message
    //
    //--------
    private void handleChatMessage_Group() throws Exception {
    }
    //==========
    //
    // Handle Discussion Chat Message
    //
    // +++++++++
    private void displayNotificationForDiscuss(Context context, String groupid, String message){
    }

    //======

    private void handleChatMessage_Single() throws Exception{
    }
}
