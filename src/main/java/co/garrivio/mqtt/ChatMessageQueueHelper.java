package co.garrivio.mqtt;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stanza ids of published chat messages that the broker has not yet acknowledged, in publishing
 * order. Safe to use from any thread.
 */
public class ChatMessageQueueHelper {

    private static ChatMessageQueueHelper CHAT_MESSAGE_QUEUE_HELPER;

    private final Set<String> pendingStanzaIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized ChatMessageQueueHelper getInstance() {
        if (CHAT_MESSAGE_QUEUE_HELPER == null) {
            CHAT_MESSAGE_QUEUE_HELPER = new ChatMessageQueueHelper();
        }
        return CHAT_MESSAGE_QUEUE_HELPER;
    }

    private ChatMessageQueueHelper() {
    }

    /**
     * Called after publishing; the id stays until its receipt arrives.
     */
    public void enqueue(String stanzaId) {
        pendingStanzaIds.add(stanzaId);
    }

    /**
     * Called once the broker has acknowledged the message.
     */
    public void dequeue(String stanzaId) {
        pendingStanzaIds.remove(stanzaId);
    }
}
