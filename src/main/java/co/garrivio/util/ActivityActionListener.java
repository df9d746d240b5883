/*
 * Defines the callbacks that receive an int action code, with optional data or, for media, a
 * location, message id and extra objects.
 */
package co.garrivio.util;

/**
 * Callback interface for activity actions
 */
public interface ActivityActionListener {
    public void handleAction(int actionCode);

    public void handleAction(int actionCode, Object data);

    public void handleMediaContent(int actionCode, String mediaLocation, Object objData, Object data);

    public void handleMediaContent(int actionCode, String msgId, Object objData, String mediaLocation, Object data);

}
