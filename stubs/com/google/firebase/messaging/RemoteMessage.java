/*
 * Stand-in for Firebase Cloud Messaging's message. It is not the vendor's code: the getters the
 * app calls, and a public constructor through which a run delivers a message.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
