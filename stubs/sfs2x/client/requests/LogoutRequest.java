/*
 * Stand-in for the SmartFoxServer 2X client's logout request. It is not the vendor's code.
 */
package sfs2x.client.requests;

public class LogoutRequest implements IRequest {

    public LogoutRequest() {
    }
}
