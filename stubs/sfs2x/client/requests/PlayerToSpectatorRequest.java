/*
 * Stand-in for the SmartFoxServer 2X client's player-to-spectator request. It is not the vendor's code: it
 * keeps the room the app passes.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class PlayerToSpectatorRequest implements IRequest {

    private final Room room;

    public PlayerToSpectatorRequest(Room room) {
        this.room = room;
    }

    public Room getRoom() {
        return room;
    }
}
