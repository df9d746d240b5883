/*
 * Stand-in for the SmartFoxServer 2X client's spectator-to-player request. It is not the vendor's code: it
 * keeps the room the app passes.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class SpectatorToPlayerRequest implements IRequest {

    private final Room room;

    public SpectatorToPlayerRequest(Room room) {
        this.room = room;
    }

    public Room getRoom() {
        return room;
    }
}
