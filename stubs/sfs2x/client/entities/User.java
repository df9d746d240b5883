/*
 * Stand-in for the SmartFoxServer 2X client's user interface. It is not the vendor's code: it
 * holds only the members this app calls, written from the app's call sites.
 */
package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * A user known to the client. getName() is the player's jid.
 */
public interface User {

    String getName();

    boolean isItMe();

    boolean isPlayer();

    boolean isSpectator();

    /**
     * Returns null when the user has no variable of that name.
     */
    UserVariable getVariable(String name);

    boolean containsVariable(String name);

    /**
     * Adds the variables, replacing those of the same name.
     */
    void setVariables(List<UserVariable> variables);
}
