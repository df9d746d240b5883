package co.garrivio.util;

import co.garrivio.messages.controller.model.Message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes chat events to the screen registered under a key, one listener per key (a new one
 * replaces the old). Events usually come from the chat service thread, so a listener that touches
 * views posts to the UI thread itself. Every dispatch that returns a boolean returns false when no
 * listener is registered under the key, so the caller can notify the user instead; a message event
 * also returns false when the listener was registered for another jid's conversation.
 *
 * <p>How each dispatch reaches the listener:
 * <ul>
 * <li>dispatchCommonEvent(key): handleAction(ACTION_COMMON_EVENT)</li>
 * <li>dispatchCommonEvent(key, id, code): handleAction(code, id)</li>
 * <li>dispatchMessageEvent(key, jid, message): handleAction(ACTION_NEW_MESSAGE, message)</li>
 * <li>dispatchReceiptEvent(key, jid, receiptKind, stanzaId): handleAction(receiptKind, stanzaId),
 * receiptKind being PersonalMessaging.RECEIPT_KIND_SERVER</li>
 * <li>dispatchIncomingMediaEvent(key, jid, mime, contentOrChecksum, messageId):
 * handleMediaContent(ACTION_INCOMING_MEDIA, String.valueOf(messageId), mime, contentOrChecksum, jid)</li>
 * <li>dispatchRequestStatusEvent(key, jid, text): handleAction(ACTION_REQUEST_SENT, {jid, text})</li>
 * <li>acceptRequestStatusEvent(key, jid, other): handleAction(ACTION_REQUEST_ACCEPT_SENT, {jid, other})</li>
 * <li>receivedRequestStatusEvent(key, jid, text, code): handleAction(code, {jid, text}), code 7 for a
 * friend request received and 8 for a friend request accepted</li>
 * </ul>
 * The pairs in braces are String arrays; text and other may be null.
 */
public class ActivityActionHandler {

    public static final int ACTION_COMMON_EVENT = 0;
    public static final int ACTION_NEW_MESSAGE = 3;
    public static final int ACTION_INCOMING_MEDIA = 4;
    public static final int ACTION_REQUEST_SENT = 5;
    public static final int ACTION_REQUEST_ACCEPT_SENT = 6;

    private static ActivityActionHandler ACTIVITY_ACTION_HANDLER;

    private final ConcurrentHashMap<String, ActivityActionListener> listeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> listenerJids = new ConcurrentHashMap<>();

    public static synchronized ActivityActionHandler getInstance() {
        if (ACTIVITY_ACTION_HANDLER == null) {
            ACTIVITY_ACTION_HANDLER = new ActivityActionHandler();
        }
        return ACTIVITY_ACTION_HANDLER;
    }

    private ActivityActionHandler() {
    }

    public void addActionListener(String key, ActivityActionListener listener) {
        listeners.put(key, listener);
        listenerJids.remove(key);
    }

    /**
     * Registers a screen that shows one conversation: message events from any other jid are not
     * dispatched to it, so their sender is notified instead.
     */
    public void addActionListener(String key, String jid, ActivityActionListener listener) {
        listeners.put(key, listener);
        listenerJids.put(key, jid);
    }

    public void removeActionListener(String key) {
        listeners.remove(key);
        listenerJids.remove(key);
    }

    public void dispatchCommonEvent(String key) {
        ActivityActionListener listener = listeners.get(key);
        if (listener != null) {
            listener.handleAction(ACTION_COMMON_EVENT);
        }
    }

    public void dispatchCommonEvent(String key, String id, int actionCode) {
        ActivityActionListener listener = listeners.get(key);
        if (listener != null) {
            listener.handleAction(actionCode, id);
        }
    }

    public boolean dispatchMessageEvent(String key, String jid, Message message) {
        ActivityActionListener listener = listeners.get(key);
        String shownJid = listenerJids.get(key);
        if (listener == null || (shownJid != null && !shownJid.equals(jid))) {
            return false;
        }
        listener.handleAction(ACTION_NEW_MESSAGE, message);
        return true;
    }

    /**
     * jid is null for group receipts; the stanza id identifies the message.
     */
    public void dispatchReceiptEvent(String key, String jid, int receiptKind, String stanzaId) {
        ActivityActionListener listener = listeners.get(key);
        if (listener != null) {
            listener.handleAction(receiptKind, stanzaId);
        }
    }

    public void dispatchIncomingMediaEvent(String key, String jid, String mimeType, String contentOrChecksum, int messageId) {
        ActivityActionListener listener = listeners.get(key);
        if (listener != null) {
            listener.handleMediaContent(ACTION_INCOMING_MEDIA, String.valueOf(messageId), mimeType, contentOrChecksum, jid);
        }
    }

    public boolean dispatchRequestStatusEvent(String key, String jid, String statusText) {
        ActivityActionListener listener = listeners.get(key);
        if (listener == null) {
            return false;
        }
        listener.handleAction(ACTION_REQUEST_SENT, new String[]{jid, statusText});
        return true;
    }

    public boolean acceptRequestStatusEvent(String key, String jid, String other) {
        ActivityActionListener listener = listeners.get(key);
        if (listener == null) {
            return false;
        }
        listener.handleAction(ACTION_REQUEST_ACCEPT_SENT, new String[]{jid, other});
        return true;
    }

    public boolean receivedRequestStatusEvent(String key, String jid, String statusText, int actionCode) {
        ActivityActionListener listener = listeners.get(key);
        if (listener == null) {
            return false;
        }
        listener.handleAction(actionCode, new String[]{jid, statusText});
        return true;
    }
}
