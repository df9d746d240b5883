/*
 * Stand-in for a SmartFoxServer 2X client room. It is not the vendor's code: a small Room
 * implementation holding name, variables and users, used by the stand-in client and by test runs.
 */
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * The players of the room are its users whose isPlayer() is true.
 */
public class SFSRoom implements Room {

    private final int id;
    private final String name;
    private final Map<String, RoomVariable> variables = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();

    public SFSRoom(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized List<User> getPlayerList() {
        List<User> players = new ArrayList<>();
        for (User user : users) {
            if (user.isPlayer()) {
                players.add(user);
            }
        }
        return players;
    }

    @Override
    public synchronized List<User> getUserList() {
        return new ArrayList<>(users);
    }

    @Override
    public synchronized User getUserByName(String name) {
        for (User user : users) {
            if (user.getName().equals(name)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public synchronized int getUserCount() {
        return users.size();
    }

    /**
     * Adds the user unless it is already in the room.
     */
    public synchronized void addUser(User user) {
        if (!users.contains(user)) {
            users.add(user);
        }
    }

    /**
     * Adds the user as a player, giving it the next player id.
     */
    public synchronized void addPlayer(SFSUser user) {
        user.setPlayerId(getPlayerList().size() + 1);
        addUser(user);
    }

    public synchronized void removeUser(User user) {
        users.remove(user);
    }

    @Override
    public synchronized RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public synchronized boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /**
     * Adds the variables, replacing those of the same name.
     */
    public synchronized void setVariables(List<RoomVariable> variables) {
        for (RoomVariable variable : variables) {
            this.variables.put(variable.getName(), variable);
        }
    }

    @Override
    public String toString() {
        return "SFSRoom{id=" + id + ", name=" + name + "}";
    }
}
