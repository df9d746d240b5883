/*
 * Stand-in for the SmartFoxServer 2X client's event. It is not the vendor's code: it holds only
 * the members this app calls, written from the app's call sites.
 */
package sfs2x.client.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An event type such as "roomJoin" or "extensionResponse" and its named arguments.
 */
public class BaseEvent {

    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type) {
        this(type, new HashMap<String, Object>());
    }

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "BaseEvent{type=" + type + ", arguments=" + arguments + "}";
    }
}
