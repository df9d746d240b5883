package co.garrivio.game.model;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/**
 * Base for game engine callbacks. Only connected and userUpdate must be implemented; every other
 * hook is a no-op unless overridden.
 */
public abstract class GameListener {
    //create listener for handling helper Content..
    private Object helperContent = null;

    /*
    Can Be Used For Updating Helper
    Data..
     */
    public void setHelperContent(Object helper) {
        // Untyped slot with no checks. The getter returns whatever was last set, or null if
        // nothing has been set.
        this.helperContent = helper;
    }

    public Object getHelperContent() {
        return this.helperContent;
    }

    //ConnectionState Of Game Engine
    public abstract void connected(boolean connectionState);

    //For Handling User Events Server Side..
    public abstract void userUpdate(boolean isAdded, Room room, User user);

    //For Handling Player State..
    public void playerStateChanged(User user, boolean isAvailable) {

    }

    //Place Holder For Handling LobbyLocked Event.
    public void lobbyLocked() {

    }

    //FOr Handling Lobby UnLocked Event..
    public void lobbyUnlocked() {

    }

    //For Updating Updated PlayerCount..
    public void updatePlayerCount(int count) {

    }

    //FOr Handling Successfull RoomJoin Event..
    public void roomJoined(Room room) {

    }

    /*
    updateElo Of USer..
     */
    public void userEloUpdate(User user) {

    }

    /*
    Success Login Event Dispatcher..
     */
    public void loggedIn() {

    }

    /**
     * Ignores every event by default, so subclasses must override it to react to commands.
     */
    public void dispatchGameEvent(String evt, ISFSObject params) {

    }

    public void updateSearchTime(int search) {

    }

    public void dispatchRematchRequest() {

    }
}
