/*
 * Carries one chat message as an immutable value. Every field is final and is set once by the
 * constructor from its twelve arguments. Getters expose the row id, user id, text, MIME type and
 * stanza id. The media bytes, timestamps, sender flag, chat id and file name are held alongside
 * them.
 */
package co.garrivio.messages.controller.model;

/**
 * A row of messagesTable. mimeType is "t" text, "i" image, "v" video, "a" audio or "s" sticker;
 * chatId is -1 for a message not yet stored against a chat.
 */
public class Message {

    private final int id;
    private final String userID;
    private final String textData;
    /**
     * The array reference is stored as given; final fixes the reference, not the bytes inside it.
     */
    private final byte[] mediaData;
    private final String mimeType;
    private final String serverReceiptTimestamp;
    private final boolean iAmSender;
    private final String receiveTimestamp;
    private final String sendTimestamp;
    private final int chatId;
    private final String mediaFileName;
    /**
     * The same kind of stanza id is what ChatMessageQueueHelper tracks and what receipt dispatch
     * passes on to identify a message.
     */
    private final String messageStanzaId;

    /**
     * Nothing is checked: null text or media and a chatId of -1 are stored unchanged.
     */
    public Message(int id, String userID, String textData, byte[] mediaData, String mimeType,
                   String serverReceiptTimestamp, boolean iAmSender, String receiveTimestamp,
                   String sendTimestamp, int chatId, String mediaFileName, String messageStanzaId) {
        this.id = id;
        this.userID = userID;
        this.textData = textData;
        this.mediaData = mediaData;
        this.mimeType = mimeType;
        this.serverReceiptTimestamp = serverReceiptTimestamp;
        this.iAmSender = iAmSender;
        this.receiveTimestamp = receiveTimestamp;
        this.sendTimestamp = sendTimestamp;
        this.chatId = chatId;
        this.mediaFileName = mediaFileName;
        this.messageStanzaId = messageStanzaId;
    }

    public int getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public String getTextData() {
        return textData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMessageStanzaId() {
        return messageStanzaId;
    }
}
