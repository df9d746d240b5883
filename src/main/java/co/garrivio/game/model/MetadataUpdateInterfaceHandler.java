/*
 * Keeps one shared list of metadata listeners and calls each of them when notifyListeners runs, as
 * the broadcast receiver does after a metadata alarm. getInstance lazily creates the single
 * instance. Adding skips a listener already in the list, so each listener is called at most once
 * per notification.
 */
package co.garrivio.game.model;

import java.util.ArrayList;

public class MetadataUpdateInterfaceHandler {

    private static MetadataUpdateInterfaceHandler META_UPDATE_INTERFACE_HANDLER;

    ArrayList<MetadataResponseListener> responseListenersList = new ArrayList<>();

    public static MetadataUpdateInterfaceHandler getInstance() {
        if (META_UPDATE_INTERFACE_HANDLER == null) {
            META_UPDATE_INTERFACE_HANDLER = new MetadataUpdateInterfaceHandler();
        }
        return META_UPDATE_INTERFACE_HANDLER;
    }

    // registers a meta response listener once
    public void addResponseListener(MetadataResponseListener listener) {
        // contains uses equals, so an object equal to a registered listener is treated as a
        // duplicate.
        if (!responseListenersList.contains(listener))
            responseListenersList.add(listener);
    }

    public void removeListener(MetadataResponseListener listener) {
        if (responseListenersList.contains(listener))
            responseListenersList.remove(listener);
    }

    /**
     * Calls listeners in the order they were added; a listener must not add or remove listeners
     * during this loop, because the for-each over an ArrayList would throw
     * ConcurrentModificationException.
     */
    public void notifyListeners() {
        for (MetadataResponseListener listener : responseListenersList) {
            listener.notifyMetadataChanged();
        }
    }
}
