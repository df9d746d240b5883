/*
 * Stand-in for the SmartFoxServer 2X client's game room settings. It is not the vendor's code: it
 * keeps the settings the app sets, written from the app's call sites.
 */
package sfs2x.client.requests.game;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.requests.RoomExtension;

/**
 * Stores the game room settings the app sets; only the name and the room variables can be read
 * back, and the variables list starts empty.
 */
public class SFSGameSettings {

    private String name;
    private String groupId;
    private RoomExtension extension;
    private boolean game;
    private int minPlayersToStartGame;
    private int maxUsers;
    private int maxSpectators;
    private boolean isPublic;
    private List<RoomVariable> variables = new ArrayList<>();

    public SFSGameSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setExtension(RoomExtension extension) {
        this.extension = extension;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public void setMinPlayersToStartGame(int minPlayersToStartGame) {
        this.minPlayersToStartGame = minPlayersToStartGame;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setMaxSpectators(int maxSpectators) {
        this.maxSpectators = maxSpectators;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public List<RoomVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<RoomVariable> variables) {
        this.variables = variables;
    }
}
