/*
 * Callback that hands a status code and the raw response body bytes to its implementer.
 */
package co.garrivio.util.network;

public interface ResponseListener {
    public void response(int statusCode, byte[] body);
}
