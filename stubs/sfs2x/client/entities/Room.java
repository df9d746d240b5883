/*
 * Stand-in for the SmartFoxServer 2X client's room interface. It is not the vendor's code: it
 * holds only the members this app calls, written from the app's call sites.
 */
package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * A room the client knows. The lists returned are copies the caller may change.
 */
public interface Room {

    String getName();

    List<User> getPlayerList();

    List<User> getUserList();

    /**
     * Returns null when no user of that name is in the room.
     */
    User getUserByName(String name);

    int getUserCount();

    /**
     * Returns null when the room has no variable of that name.
     */
    RoomVariable getVariable(String name);

    boolean containsVariable(String name);
}
