/*
 * Stand-in for the SmartFoxServer 2X client's user. It is not the vendor's code: it holds only the
 * members this app calls, plus the setters the stand-in client and test runs use.
 */
package sfs2x.client.entities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.UserVariable;

/**
 * A user with its variables. The player id is positive for a player, -1 for a spectator and 0
 * while the user is in no game room. Equality is identity.
 */
public class SFSUser implements User {

    private final int id;
    private final String name;
    private final Map<String, UserVariable> variables = new LinkedHashMap<>();
    private boolean me;
    private int playerId;

    public SFSUser(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized boolean isItMe() {
        return me;
    }

    public synchronized void setMe(boolean me) {
        this.me = me;
    }

    @Override
    public synchronized boolean isPlayer() {
        return playerId > 0;
    }

    @Override
    public synchronized boolean isSpectator() {
        return playerId < 0;
    }

    public synchronized void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    @Override
    public synchronized UserVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public synchronized boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    @Override
    public synchronized void setVariables(List<UserVariable> variables) {
        for (UserVariable variable : variables) {
            this.variables.put(variable.getName(), variable);
        }
    }

    @Override
    public String toString() {
        return "SFSUser{id=" + id + ", name=" + name + "}";
    }
}
