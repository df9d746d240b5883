/*
 * Stand-in for the SmartFoxServer 2X client's ping request. It is not the vendor's code.
 */
package sfs2x.client.requests;

public class PingPongRequest implements IRequest {

    public PingPongRequest() {
    }
}
