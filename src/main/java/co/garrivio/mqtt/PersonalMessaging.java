/*
 * Builds, sends and receives one-to-one chat and friend-request messages as JSON payloads
 * published through ChatHelper, and keeps the SportsUnityDBHelper tables and open screens in step
 * with them. Outgoing chat methods URL-encode the body and let sendMessage stamp the time, mime,
 * message type and chat type. They then queue the returned stanza id with ChatMessageQueueHelper
 * and store the message. Incoming payloads enter through messageArrived, which routes on the
 * message_type key to chat or friend-request handling; deliveryComplete routes our own confirmed
 * publishes the same way to receipt handling. Screens are told through ActivityActionHandler, and
 * when no screen takes an event a system notification is usually shown instead. One shared
 * instance holds the database helper and context used by every instance method.
 */
package co.garrivio.mqtt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import co.garrivio.Database.DBUtil;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.JobScheduler;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.GameRequestActivity;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.messages.controller.model.Message;
import co.garrivio.util.ActivityActionHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMessaging
{

   /**
    * JSON key for the recipient id; only friend-request payloads set it, and
    * handleReceipts_FriendRequest reads it back from the confirmed payload.
    */
   static final String PARAM_MESSAGE_TO = "to";

   /**
    * JSON key for the sender's display name, sent with friend requests so a receiver with no
    * contact row can create one.
    */
   static final String PARAM_MESSAGE_FROM_NAME = "name";

   /**
    * JSON key for the sender's id, read from TinyDB's "userjid" entry on every send.
    */
   static final String PARAM_MESSAGE_FROM = "from";

   /**
    * Message from you
    */
   static final String PARAM_MESSAGE_BODY = "body";

   /**
    * Time of sending from perspective of sender
    */
   static final String PARAM_TIME = "time";

   /**
    * Placeholder id handed to the requests screen's accept event in place of a real sender id.
    */
   public static final String DUMMY_JABBER_ID = "dummy_friend_request_id";

   /**
    * JSON key whose integer value picks the branch in messageArrived and deliveryComplete; a
    * payload without it throws there and is dropped.
    */
   private static final String PARAM_MESSAGE_TYPE = "message_type";
   /**
    * The four-argument sendMessage always writes MESSAGE_TYPE_CHAT; the two friend-request values
    * are written only by sendFriendRequest and acceptFriendRequest.
    */
   private static final int                MESSAGE_TYPE_CHAT                 = 101;
   private static final int                MESSAGE_TYPE_FRIEND_REQUEST       = 102;
   private static final int                MESSAGE_TYPE_FRIEND_REQUEST_ACCEPTED  = 103;

   /**
    * JSON key for the one-letter content kind, such as "t" for text and "s" for stickers, which
    * handleMessage branches on.
    */
   static final String PARAM_MIME_TYPE = "mime";

   /**
    * JSON key holding a ChatType name, parsed back with ChatType.valueOf on arrival.
    */
   static final String PARAM_CHAT_TYPE = "chat_type";

   /**
    * Created lazily by getInstance and never reset, so it keeps the context of the first caller.
    */
   private static PersonalMessaging PERSONAL_MESSAGING = null;

   public static String DUMMY_STANZA_ID_FOR_ADD_REMOVE_MEMBER_MESSAGE = "member_add_remove_stanzaId";

   /**
    * Receipt kind passed to the chat screen when the server acknowledges a chat message.
    */
   public static int RECEIPT_KIND_SERVER = 1;


   private SportsUnityDBHelper sportsUnityDBHelper = null;
   private Context context;


   /**
    * synchronized so two threads making the first call cannot build two instances; the context
    * given to any later call is ignored.
    */
   public static synchronized PersonalMessaging getInstance(Context context) {
      if (PERSONAL_MESSAGING == null) {
         PERSONAL_MESSAGING = new PersonalMessaging(context);
      }
      return PERSONAL_MESSAGING;
   }

   /**
    * Returns the text before the first colon, or the whole body when there is none; "abc123:QUJD"
    * gives "abc123" and "abc123" gives "abc123". A null body throws NullPointerException.
    */
   public static String getChecksumOutOfMessageBody(String body){
      int pos = body.indexOf(':');
      String checksum = null;
      if(pos != -1) {
         checksum = body.substring(0, pos);
      }else {
         checksum = body;
      }
      return checksum;
   }

   /**
    * Returns the text after the first colon, or null when there is no colon; "abc123:QUJD" gives
    * "QUJD", and "abc123:" gives an empty string.
    */
   public static String getEncodedImageOutOfImage(String body){
      int pos = body.indexOf(':');
      String encodedImage = null;
      if(pos != -1) {
         encodedImage = body.substring(pos+1);
      }
      return encodedImage;
   }

   /**
    * Private so that instances come only from getInstance.
    */
   private PersonalMessaging(Context context)
   {
      sportsUnityDBHelper = SportsUnityDBHelper.getInstance(context);
      this.context = context;
   }

   /**
    * Publishes a text message, stores it as an outgoing row and returns a Message built from that
    * row's id. The payload carries the URL-encoded text while the database keeps the raw text, so
    * "hi there" travels as "hi+there" and is stored as "hi there".
    */
   public Message sendTextMessage(String toId, String text, int chatEntryId, ChatType chatType) {

      String fromJabberId = TinyDB.getInstance(context).getString("userjid");
      JSONObject json = new JSONObject();
      try
      {
         String encodedText = text;
         try
         {
            // If encoding fails, the raw text is sent unchanged, because encodedText starts out as
            // the raw text.
            encodedText = URLEncoder.encode(text, "UTF-8");
         } catch (UnsupportedEncodingException e)
         {
            e.printStackTrace();
         }
         json.put(PARAM_MESSAGE_BODY, encodedText);
         json.put(PARAM_MESSAGE_FROM, fromJabberId);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      // One timestamp goes into both the payload and the stored row, so sender and receiver hold
      // the same send time.
      String time = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());
      // Publishing comes before the database insert because the row needs the stanza id returned
      // here.
      String stanzaId = sendMessage(json, time, "t",toId, chatType);

      // Queued by stanza id so that the server acknowledgement seen in deliveryComplete can be
      // matched to this message.
      ChatMessageQueueHelper.getInstance().enqueue(stanzaId);

      int id = sportsUnityDBHelper.addMessage(text, "t", toId, true, time, stanzaId, null, chatEntryId);
      sportsUnityDBHelper.updateChatEntry(id, chatEntryId);
      return new Message(id, toId, text, null, "t", null, true, null, time, -1, null,stanzaId);
   }

   /**
    * Same flow as sendTextMessage with mime "s"; the checksum is encoded for the payload and
    * decoded again before it is stored, so the row and the returned Message hold the plain
    * checksum.
    */
   public Message sendStickerMessage(String toId, String stickerChecksum, int chatEntryId, ChatType chatType) {
      String fromJabberId = TinyDB.getInstance(context).getString("userjid");
      try
      {
         stickerChecksum = URLEncoder.encode(stickerChecksum, "UTF-8");
      } catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      JSONObject json = new JSONObject();
      try
      {
         json.put(PARAM_MESSAGE_BODY, stickerChecksum);
         json.put(PARAM_MESSAGE_FROM, fromJabberId);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      String time = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());
      String stanzaId = sendMessage(json, time, "s",toId, chatType);

      ChatMessageQueueHelper.getInstance().enqueue(stanzaId);

      try
      {
         stickerChecksum = URLDecoder.decode(stickerChecksum, "UTF-8");
      } catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      int id = sportsUnityDBHelper.addMessage(stickerChecksum, "s", toId, true, time, stanzaId, null, chatEntryId);
      sportsUnityDBHelper.updateChatEntry(id, chatEntryId);
      return new Message(id, toId, stickerChecksum, null, "s", null, true, null, time, -1, null,stanzaId);
   }

   /**
    * Sends an already uploaded file by checksum and returns the stanza id rather than a Message.
    * With a caption the body becomes checksum, colon, caption, so "ab12" and "hi" give "ab12:hi",
    * which is encoded as "ab12%3Ahi"; receivers split it back at the first colon.
    */
   public String sendMediaMessage(String toId, String fileChecksum, String mediaCaption, int mediaId, String mediaType, ChatType chatType)
   {
      String fromJabberId = TinyDB.getInstance(context).getString("userjid");
      String body = fileChecksum;
      if(mediaCaption != null){
         body += ":" + mediaCaption;
      }
      try
      {
         body = URLEncoder.encode(body, "UTF-8");
      } catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      JSONObject json = new JSONObject();
      try
      {
         json.put(PARAM_MESSAGE_BODY, body);
         json.put(PARAM_MESSAGE_FROM, fromJabberId);

      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      String time = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());
      String stanzaId = sendMessage(json, time, mediaType, toId, chatType);

      ChatMessageQueueHelper.getInstance().enqueue(stanzaId);
      // Unlike text and stickers, no new row is added; the caller's existing media row, found by
      // mediaId, gets the stanza id and checksum.
      sportsUnityDBHelper.updateMediaMessage_ContentUploaded(mediaId, stanzaId, fileChecksum);
      return stanzaId;
   }

   /**
    * Republishes a stored message with a fresh timestamp. Returns true only when ChatHelper
    * reports a connection and nothing throws; while disconnected, nothing is sent and false is
    * returned.
    */
   public boolean resendMessage(Message message, ChatType chatType) {
      boolean isMessageSent = false;
      try
      {
         String toId = message.getUserID();
         String fromJabberId = TinyDB.getInstance(context).getString("userjid");
         JSONObject jsonToBeSent = new JSONObject();
         try
         {
            jsonToBeSent.put(PARAM_MESSAGE_BODY, message.getTextData());
            jsonToBeSent.put(PARAM_MESSAGE_FROM, fromJabberId);

         } catch (JSONException e)
         {
            e.printStackTrace();
         }
         String time = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());

         if(ChatHelper.isConnected()) {
            String stanzaId = message.getMessageStanzaId();
            // When the message already has a stanza id, that stored id is the one queued and the
            // row is left unchanged; otherwise the id from this publish is written to the row
            // before it is queued.
            if (stanzaId != null) {
               sendMessage(jsonToBeSent, time, message.getMimeType(), toId, chatType);
            } else {
               stanzaId = sendMessage(jsonToBeSent, time, message.getMimeType(), toId, chatType);
               SportsUnityDBHelper.getInstance(context).updateMessageStanzaId(message.getId(), stanzaId);
            }
            ChatMessageQueueHelper.getInstance().enqueue(stanzaId);
            isMessageSent = true;
         }

      }catch (Exception e){
         e.printStackTrace();
      }
      return isMessageSent;
   }

   /**
    * Runs for chat messages once the server confirms them: marks the row by stanza id, looks up
    * the peer from the same row and tells that peer's chat screen with RECEIPT_KIND_SERVER.
    */
   void updateServerReceivedReceipt(String stanzaId, Context context)
   {
      sportsUnityDBHelper.updateServerReceived(stanzaId);
      String toId = SportsUnityDBHelper.getInstance(context).getUserIDByMessageReceiptId(stanzaId);
      updateReceipts(RECEIPT_KIND_SERVER, stanzaId, toId);
   }


   /**
    * Entry point for an incoming payload. Both friend-request types go to handleFriendRequest,
    * which reads the type again. Unknown types are ignored, and any exception, such as a missing
    * key or an unknown chat type, is printed and the message is dropped.
    */
   void messageArrived(Context context, String from, String stanzaId, JSONObject json)
   {
      try
      {
         int messageType = json.getInt(PARAM_MESSAGE_TYPE);
         switch (messageType)
         {
            case MESSAGE_TYPE_CHAT:
               handleChatMessage(context, from, json);
               break;
            case MESSAGE_TYPE_FRIEND_REQUEST:
               handleFriendRequest(context, from, json, stanzaId);
               break;
            case MESSAGE_TYPE_FRIEND_REQUEST_ACCEPTED:
               handleFriendRequest(context, from, json, stanzaId);
               break;
            default:
               break;
         }
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Entry point when one of our own publishes is confirmed, given the payload that was sent. Chat
    * messages update their server receipt; requests and acceptances update the status of the
    * recipient named in the payload's "to" key.
    */
   void deliveryComplete(Context context, String stanzaId, JSONObject json)
   {
      try
      {
         int messageType = json.getInt(PARAM_MESSAGE_TYPE);
         switch (messageType)
         {
            case MESSAGE_TYPE_CHAT:
               updateServerReceivedReceipt(stanzaId,context);
               break;
            case MESSAGE_TYPE_FRIEND_REQUEST:
               handleReceipts_FriendRequest(stanzaId, json);
               break;
            case MESSAGE_TYPE_FRIEND_REQUEST_ACCEPTED:
               handleReceipts_FriendRequest(stanzaId, json);
               break;
            default:
               break;
         }
      } catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * ChatType.valueOf throws IllegalArgumentException for a name outside the enum, and
    * messageArrived's catch handles it.
    */
   void handleChatMessage(Context context, String from, JSONObject json) throws Exception
   {
      ChatType chatType = ChatType.valueOf(json.getString(PARAM_CHAT_TYPE));
      switch (chatType)
      {
         case SINGLE:
            handleChatMessage_Single(context,from, json);
            break;
         case GROUP:
            handleChatMessage_Group(context, from, json);
            break;
         case GROUP_GAME:
            handleChatMessage_GameGroup(context, from, json);
            break;
         default:
            break;
      }
   }

   private void handleChatMessage_Group(Context context, String from, JSONObject json) throws Exception
   {

   }

   private void handleChatMessage_GameGroup(Context context, String from, JSONObject json) throws Exception
   {

   }



   /**
    * These names travel in the chat_type key, so renaming a constant stops payloads that use the
    * old name from parsing.
    */
   public enum ChatType {
      SINGLE,
      GROUP_GAME,
      GROUP,
   }

   /**
    * Stores an incoming single-chat message under the author's chat entry id from ChatService; a
    * result of -1 drops the message. If the chat screen does not take the message, the unread
    * count goes up, the chat list is refreshed for contacts with a non-zero availability status,
    * and a notification is shown.
    */
   private void handleChatMessage_Single(Context context,String from, JSONObject object) throws Exception
   {
      String time = object.getString(PARAM_TIME);
      String author = object.getString(PARAM_MESSAGE_FROM);
      String mime = object.getString(PARAM_MIME_TYPE);
      int chatEntryId = ChatService.getChatIdOrCreateIfNotExist(context, false, author);
      if(chatEntryId != -1){
         Message msg = handleMessage(object, time, chatEntryId, author);
         boolean isDispatched = ActivityActionHandler.getInstance().dispatchMessageEvent("chat_screen_key", author, msg);
         if(!isDispatched) {
            Contacts contact = sportsUnityDBHelper.getContactByUserID(author);
            // Failures here, such as no stored contact for the author, are printed and leave the
            // already stored message in place.
            try {
               sportsUnityDBHelper.updateUnreadCount(chatEntryId, author);
               if(contact.getAvailableStatus() != 0) {
                  ActivityActionHandler.getInstance().dispatchCommonEvent("chat_list_key");
               }
               byte[] imageInBytes = contact.getImage();
               // The body passed is the payload value as received, before the URL decoding done in
               // handleMessage.
               ChatService.displayNotification(context, object.getString(PARAM_MESSAGE_BODY), author, mime
                       , chatEntryId, false, author, imageInBytes, contact.getAvailableStatus());
            }catch (Exception e){
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Builds a Base64 thumbnail for mime "i" or "v" from the file stored under the checksum. Any
    * other mime, or any failure while reading or compressing, gives null.
    */
   public static String createThumbnailImageAsBase64(Context context, String mimeType, String checksum){
      String thumbnailBase64 = null;
      if(mimeType.equals("i") || mimeType.equals("v")) {
         try
         {
            if(mimeType.equals("v")){
               String filePath = DBUtil.getFilePath(context, mimeType, checksum);
               // The kind value 1 matches MediaStore's MINI_KIND for
               // ThumbnailUtils.createVideoThumbnail.
               byte[] compressedBytes = ImageUtil.getCompressedBytes(ThumbnailUtils.createVideoThumbnail(filePath, 1), 20);
               thumbnailBase64 = Base64.encodeToString(compressedBytes, Base64.DEFAULT);
            }else {
               thumbnailBase64 = ImageUtil.getBaseEncoded_ThumbnailImage(context, DBUtil.getFilePath(context, mimeType, checksum));
            }
         } catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      return thumbnailBase64;
   }


   /**
    * Fills in the fields every chat payload needs and publishes it. Returns the stanza id, or null
    * if adding a field or publishing throws; callers queue and store whatever comes back.
    */
   private String sendMessage(JSONObject json, String time, String mime, String toId, ChatType chatType)
   {
      String stanzaId = null;
      try
      {
         json.put(PARAM_TIME, time);
         json.put(PARAM_MIME_TYPE, mime);
         json.put(PARAM_MESSAGE_TYPE, MESSAGE_TYPE_CHAT);
         // The enum itself is put into the JSON, and handleChatMessage reads it back by name with
         // getString.
         json.put(PARAM_CHAT_TYPE, chatType);
         stanzaId = ChatHelper.getInstance().publishMessage(toId, json);
      } catch (Exception e)
      {
         e.printStackTrace();
      }
      return stanzaId;
   }

   /**
    * Friend-request variant that adds only the time, so the caller must already have put the
    * message type, chat type, body and recipient.
    */
   private String sendMessage(JSONObject json, String time, String toId)
   {
      String stanzaId = null;
      try
      {
         json.put(PARAM_TIME, time);
         stanzaId = ChatHelper.getInstance().publishMessage(toId, json);
      } catch (Exception e)
      {
         e.printStackTrace();
      }
      return stanzaId;
   }

   /**
    * The body decides the update. "REQUESTED" sets the recipient's request status to 3 and tells
    * the requests screen, falling back to the user profile screen if that screen does not take the
    * event. "ACCEPTANCE" sets status 0, updates availability and sends an accept event with the
    * same fallback.
    */
   private void handleReceipts_FriendRequest(String stanzaId, JSONObject json) throws Exception
   {

      String messageBody = json.getString(PARAM_MESSAGE_BODY);
      String toId = json.getString(PARAM_MESSAGE_TO);
      if (messageBody.equalsIgnoreCase("REQUESTED") || messageBody.equalsIgnoreCase("ACCEPTANCE")) {
         if (messageBody.contains("REQUESTED")) {
            sportsUnityDBHelper.updateContactFriendRequestStatus(toId, 3);
            boolean isRequestStatusDispatched  = ActivityActionHandler.getInstance().dispatchRequestStatusEvent("requests_screen_key", toId, "Request Sent successfully");
            if(!isRequestStatusDispatched)
            {
               ActivityActionHandler.getInstance().dispatchRequestStatusEvent("user_profile_key", toId, "REQUEST SENT");

            }

         } else if(messageBody.contains("ACCEPTANCE")) {
            sportsUnityDBHelper.updateContactFriendRequestStatus(toId, 0);
            sportsUnityDBHelper.updateContactAvailability(toId);
            boolean isAcceptRequestStatusDispatched  = ActivityActionHandler.getInstance().acceptRequestStatusEvent("requests_screen_key", DUMMY_JABBER_ID, toId);
            if(!isAcceptRequestStatusDispatched)
            {
               ActivityActionHandler.getInstance().acceptRequestStatusEvent("user_profile_key", toId, null);

            }

         }
      }


   }

   /**
    * Forwards the receipt to the chat screen for toId only; nothing is stored here.
    */
   private void updateReceipts(int receiptKind, String stanzaId, String toId)
   {
      ActivityActionHandler.getInstance().dispatchReceiptEvent("chat_screen_key", toId, receiptKind, stanzaId);
   }

   /**
    * Decodes the URL-encoded body, adds an incoming row chosen by mime and returns its Message; an
    * unrecognised mime stores nothing and returns null. Missing mime or body keys throw
    * JSONException to the caller.
    */
   private Message handleMessage(JSONObject json,String deliverTime, int chatEntryId,String fromId) throws JSONException
   {
      Message message = null;
      String mime =json.getString(PARAM_MIME_TYPE);
      String messageBody = json.getString(PARAM_MESSAGE_BODY);
      try
      {
         messageBody = URLDecoder.decode(messageBody, "UTF-8");
      } catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      // Local receive time, kept apart from deliverTime, which is the sender's time taken from the
      // payload.
      long epochTime = CommonUtil.getCurrentGMTTimeInEpoch();
      // Incoming rows are stored with an empty stanza id.
      String stanzaId = "";

      // Image bodies carry a checksum, a colon and a Base64 thumbnail; the thumbnail bytes are
      // stored with the media row, and the chat screen gets a media event with the checksum and
      // row id.
      if(mime.equals("i"))
      {
         String checksum = getChecksumOutOfMessageBody(messageBody);
         String encodeImage = getEncodedImageOutOfImage(messageBody);
         byte[] bytes = null;
         // With no colon there is no thumbnail, and null bytes are stored.
         if(encodeImage != null) {
            bytes = Base64.decode(encodeImage, Base64.DEFAULT);
         }

         int id = sportsUnityDBHelper.addMediaMessage(checksum, mime, fromId, false, deliverTime, stanzaId,null,chatEntryId,null,bytes);
         sportsUnityDBHelper.updateChatEntry(id, fromId);
         message = new Message(id, fromId,checksum,bytes,mime, null,false, String.valueOf(epochTime),deliverTime, -1, null, stanzaId);
         ActivityActionHandler.getInstance().dispatchIncomingMediaEvent("chat_screen_key", fromId,
                 mime, checksum, id);
      }else if(mime.equals("t"))
      {
         int id = sportsUnityDBHelper.addMessage(messageBody, mime, fromId, false, deliverTime, stanzaId, null,chatEntryId);
         sportsUnityDBHelper.updateChatEntry(id, fromId);
         message = new Message(id, fromId, messageBody, null, mime, null,false, String.valueOf(epochTime), deliverTime, -1, null,stanzaId);
      }else if(mime.equals("a"))
      {
         int id = sportsUnityDBHelper.addMessage(messageBody, mime, fromId, false, deliverTime, stanzaId, null,chatEntryId);
         sportsUnityDBHelper.updateChatEntry(id, fromId);
         message = new Message(id, fromId,messageBody, null, mime, null, false, String.valueOf(epochTime), deliverTime, -1, null,stanzaId);
         ActivityActionHandler.getInstance().dispatchIncomingMediaEvent("chat_screen_key", fromId, mime, messageBody, id);
      }else if(mime.equals("v"))
      {
         String checksum = getChecksumOutOfMessageBody(messageBody);
         String encodeImage = getEncodedImageOutOfImage(messageBody);
         byte[] bytes = null;
         if(encodeImage != null) {
            bytes = Base64.decode(encodeImage, Base64.DEFAULT);
         }
         int id = sportsUnityDBHelper.addMediaMessage(checksum, mime, fromId, false, deliverTime, stanzaId,null,chatEntryId,null,bytes);
         sportsUnityDBHelper.updateChatEntry(id, fromId);
         message = new Message(id, fromId,checksum,bytes, mime, null,false, String.valueOf(epochTime), deliverTime, -1,null,stanzaId);
         ActivityActionHandler.getInstance().dispatchIncomingMediaEvent("chat_screen_key", fromId,
                 mime, checksum, id);
      }else if(mime.equals("s"))
      {
         int id = sportsUnityDBHelper.addMessage(messageBody, mime, fromId, false, deliverTime, stanzaId, null,chatEntryId);
         sportsUnityDBHelper.updateChatEntry(id, fromId);
         message = new Message(id, fromId,messageBody,(byte[]) null, mime, null,false, String.valueOf(epochTime), deliverTime, -1, null, stanzaId);
      }
      return message;
   }

   /**
    * Publishes an acceptance payload to toId. Sets that contact's request status to 5, and returns
    * true, only when publishing gave a stanza id.
    */
   public boolean acceptFriendRequest(String toId) {

      boolean isAcceptSend = false;
      String fromJabberId = TinyDB.getInstance(context).getString("userjid");
      JSONObject json = null;
      try
      {
         json = new JSONObject();
         json.put(PARAM_CHAT_TYPE, ChatType.SINGLE);
         json.put(PARAM_MESSAGE_BODY, "ACCEPTANCE");
         json.put(PARAM_MESSAGE_TYPE, MESSAGE_TYPE_FRIEND_REQUEST_ACCEPTED);
         json.put(PARAM_MESSAGE_FROM, fromJabberId);
         json.put(PARAM_MESSAGE_TO, toId);
         String time = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());
         String stanzaId = sendMessage(json, time, toId);
         if (stanzaId != null) {
            sportsUnityDBHelper.updateContactFriendRequestStatus(toId, 5);
            isAcceptSend = true;
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      return isAcceptSend;
   }

   /**
    * Publishes a friend request carrying our id and the name stored for it in the local database,
    * and sets the recipient's request status to 2 when publishing gives a stanza id. When the
    * server confirms delivery, deliveryComplete moves the status to 3.
    */
   public boolean sendFriendRequest(String toId)
   {
      JSONObject json = new JSONObject();
      boolean isFriendRequestSend = false;
      String fromJabberId = TinyDB.getInstance(context).getString("userjid");
      String nameByJabberId = SportsUnityDBHelper.getInstance(context).getNameByUserID(fromJabberId);
      try
      {
         json.put(PARAM_CHAT_TYPE, ChatType.SINGLE);
         json.put(PARAM_MESSAGE_BODY, "REQUESTED");
         json.put(PARAM_MESSAGE_TYPE, MESSAGE_TYPE_FRIEND_REQUEST);
         json.put(PARAM_MESSAGE_FROM, fromJabberId);
         json.put(PARAM_MESSAGE_FROM_NAME, nameByJabberId);
         json.put(PARAM_MESSAGE_TO, toId);
         String time = String.valueOf(CommonUtil.getCurrentGMTTimeInEpoch());
         String stanzaId = sendMessage(json, time, toId);
         if (stanzaId != null) {
            sportsUnityDBHelper.updateContactFriendRequestStatus(toId, 2);
            isFriendRequestSend = true;
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      return isFriendRequestSend;
   }

   /**
    * Handles an incoming request or acceptance using the payload's "from" key, not author. A
    * request from an unknown sender creates a contact with status 4 and shows a notification. From
    * a known contact with availability status 1 it is accepted at once; otherwise the status is
    * set to 4 and a screen or a notification is told. An acceptance updates a known contact and
    * always asks the game server to add the sender as a friend.
    */
   public void handleFriendRequest(Context context, String author, JSONObject object, String stanzaId) throws Exception {

         String fromId = object.getString(PARAM_MESSAGE_FROM);
         int messageType = object.getInt(PARAM_MESSAGE_TYPE);
         if(messageType == MESSAGE_TYPE_FRIEND_REQUEST) {
            // Read only for requests, because only sendFriendRequest puts a name in the payload.
            String author_name = object.getString(PARAM_MESSAGE_FROM_NAME);
            Contacts contact =sportsUnityDBHelper.getContactByUserID(fromId);
            if ( contact== null) {
               sportsUnityDBHelper.addToContacts(author_name,fromId, null, 0);
               sportsUnityDBHelper.updateContactFriendRequestStatus(fromId, 4);

               // The contact is read again after the insert so the notification uses the stored
               // row.
               displayNotificationForFriendRequest(sportsUnityDBHelper.getContactByUserID(fromId));
               JobScheduler.getInstance().addJobToUpdateRequiredContactChat(context);
            }else {
               if (contact.getAvailableStatus() == 1) {
                  acceptFriendRequest(contact.getUserID());
               } else {
                  sportsUnityDBHelper.updateContactFriendRequestStatus(contact.getUserID(), 4);
                  boolean isRequestStatusSet = ActivityActionHandler.getInstance().receivedRequestStatusEvent("chat_screen_key", contact.getUserID(), " friend Request received from " + contact.getName(), 7);
                  if (!isRequestStatusSet) {
                     ActivityActionHandler.getInstance().receivedRequestStatusEvent("user_profile_key", contact.getUserID(), "ACCEPT FRIEND", 7);

                     displayNotificationForFriendRequest(contact);
                  }
               }
            }
         }else if(messageType == MESSAGE_TYPE_FRIEND_REQUEST_ACCEPTED){
            Contacts contact = sportsUnityDBHelper.getContactByUserID(fromId);
            if(contact != null) {
               sportsUnityDBHelper.updateContactFriendRequestStatus(fromId, 0);
               sportsUnityDBHelper.updateContactAvailability(fromId);
               boolean isAcceptRequestStatusSet = ActivityActionHandler.getInstance().receivedRequestStatusEvent("chat_screen_key", contact.getUserID(), contact.getName() + " has accepted your friend request ", 8);
               if (!isAcceptRequestStatusSet) {
                  ActivityActionHandler.getInstance().receivedRequestStatusEvent("user_profile_key", contact.getUserID(), null, 8);
                  displayNotificationForFriendRequestAccepted(contact);
               }
            }
            // Runs even when no contact row exists, and the listener ignores the response.
            GamePlayHandler.getInstance().requestToAddAsFriendOnServer("ADD_FRIEND", new GamePlayHandler.GameContentListener()
            {
               @Override
               public void handleContent(String tag, Object obj, int eventNumber)
               {
               }
            }, context, fromId);
         }

   }

   /**
    * Posts a high-priority, auto-cancelling notification whose tap opens GameRequestActivity
    * through the pending intent from ChatService.
    */
   private void displayNotificationForFriendRequest(Contacts friendRequestContacts) {

      Intent intent = new Intent(context, GameRequestActivity.class);
      PendingIntent pendingIntent = ChatService.getPendingIntentForFriendRequestActivity(context, intent);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
      notificationBuilder.setSmallIcon(R.drawable.ic_logo_white);
      notificationBuilder.setColor(context.getResources().getColor(R.color.app_theme_blue));
      if(UserUtil.isNotificationPreviews())
      {
         notificationBuilder.setContentText("You have a friend request from "+ friendRequestContacts.getName());
      }else {
         notificationBuilder.setContentText("You have a friend request from "+ friendRequestContacts.getName());
      }
      notificationBuilder.setContentTitle("Friend Request");

      notificationBuilder.setContentIntent(pendingIntent);
      notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
      notificationBuilder.setDefaults(CommonUtil.getDefaults(context, 0, notificationBuilder));
      notificationBuilder.setAutoCancel(true);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Both notification methods use id 1, so a newer friend notification replaces an older one
      // that is still showing.
      notificationManager.notify(1, notificationBuilder.build());
   }

   /**
    * Posts a notification whose tap opens the chat with the accepting contact, built from that
    * contact's name, id, chat entry id, image and availability status.
    */
   private void displayNotificationForFriendRequestAccepted(Contacts friendRequestAcceptedContacts) {

      PendingIntent pendingIntent = ChatService.getPendingIntentForChatActivity(context, false, friendRequestAcceptedContacts.getName(), friendRequestAcceptedContacts.getUserID(), sportsUnityDBHelper.getChatEntryID(friendRequestAcceptedContacts.getUserID()), friendRequestAcceptedContacts.getImage(), friendRequestAcceptedContacts.isOthers(), friendRequestAcceptedContacts.getAvailableStatus());

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
      notificationBuilder.setSmallIcon(R.drawable.ic_logo_white);
      notificationBuilder.setColor(context.getResources().getColor(R.color.app_theme_blue));
      if(UserUtil.isNotificationPreviews())
      {
         notificationBuilder.setContentText(friendRequestAcceptedContacts.getName()+" has accepted your friend request");
      }else {
         notificationBuilder.setContentText(friendRequestAcceptedContacts.getName()+" has accepted your friend request");
      }
      notificationBuilder.setContentTitle("Friend Request Accepted. Tap to chat now");

      notificationBuilder.setContentIntent(pendingIntent);
      notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
      notificationBuilder.setDefaults(CommonUtil.getDefaults(context, 0, notificationBuilder));
      notificationBuilder.setAutoCancel(true);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(1, notificationBuilder.build());
   }
}
