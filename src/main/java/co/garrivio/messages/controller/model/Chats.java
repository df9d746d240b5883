/*
 * Holds one chat-list entry as plain public fields, which callers read and may overwrite directly.
 * The entry carries the chat's id, name, photo, mute and group flags and unread count, plus the
 * id, text, MIME type and timestamps of its last message. The constructor only copies its twelve
 * arguments, with no checks or derived values.
 */
package co.garrivio.messages.controller.model;

/**
 * One entry of the chat list: the chat row joined with its last message.
 */
public class Chats {

    public int unreadCount;
    public String name;
    public int id;
    public int lastMessageId;
    public String lastMessageText;
    public String lastMessageMimeType;
    public String sendTimestamp;
    public String receiveTimestamp;
    public String userID;
    /**
     * The photo array is kept by reference, not copied, so changing the caller's array changes
     * this entry.
     */
    public byte[] image;
    public boolean mute;
    public boolean isGroupChat;

    public Chats(int unreadCount, String name, int id, int lastMessageId, String lastMessageText,
                 String lastMessageMimeType, String sendTimestamp, String receiveTimestamp, String userID,
                 byte[] image, boolean mute, boolean isGroupChat) {
        this.unreadCount = unreadCount;
        this.name = name;
        this.id = id;
        this.lastMessageId = lastMessageId;
        this.lastMessageText = lastMessageText;
        this.lastMessageMimeType = lastMessageMimeType;
        this.sendTimestamp = sendTimestamp;
        this.receiveTimestamp = receiveTimestamp;
        this.userID = userID;
        this.image = image;
        this.mute = mute;
        this.isGroupChat = isGroupChat;
    }
}
