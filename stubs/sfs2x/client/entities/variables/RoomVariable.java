/*
 * Stand-in for the SmartFoxServer 2X client's room variable interface. It is not the vendor's
 * code; see Variable for its members.
 */
package sfs2x.client.entities.variables;

public interface RoomVariable extends Variable {
}
