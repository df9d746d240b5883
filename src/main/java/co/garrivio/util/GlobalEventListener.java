/*
 * Callbacks registered with GlobalEventHandler under a key; that handler only ever calls
 * onInternetStateChanged, passing every listener the same value.
 */
package co.garrivio.util;

/**
 * App-wide connection events, delivered through GlobalEventHandler.
 */
public interface GlobalEventListener {

    public void onConnectionReplaced(Exception ex);

    public void onInternetStateChanged(boolean isInternetAvailable);

    public void onReconnecting(int connectionAttemptNumber);

    public void onChatConnectionStateChange(boolean isConnecting);

}
