/*
 * Stand-in for the SmartFoxServer 2X client's request type. It is not the vendor's code: the
 * common type of every request the stand-in SmartFox.send accepts.
 */
package sfs2x.client.requests;

public interface IRequest {
}
