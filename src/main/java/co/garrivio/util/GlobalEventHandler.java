package co.garrivio.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one GlobalEventListener per key (a new one replaces the old) and passes connectivity
 * changes to all of them. Only internet state changes are sent: nothing in the app reports the
 * other GlobalEventListener events yet.
 */
public class GlobalEventHandler {

    private static GlobalEventHandler GLOBAL_EVENT_HANDLER;

    private final ConcurrentHashMap<String, GlobalEventListener> listeners = new ConcurrentHashMap<>();

    public static synchronized GlobalEventHandler getInstance() {
        if (GLOBAL_EVENT_HANDLER == null) {
            GLOBAL_EVENT_HANDLER = new GlobalEventHandler();
        }
        return GLOBAL_EVENT_HANDLER;
    }

    private GlobalEventHandler() {
    }

    public void addGlobalEventListener(String key, GlobalEventListener listener) {
        listeners.put(key, listener);
    }

    public void removeGlobalEventListener(String key) {
        listeners.remove(key);
    }

    public void internetStateChanged(boolean isInternetAvailable) {
        for (GlobalEventListener listener : listeners.values()) {
            listener.onInternetStateChanged(isInternetAvailable);
        }
    }
}
