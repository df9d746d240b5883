/*
 * Stand-in for the SmartFoxServer 2X client's join request. It is not the vendor's code: it keeps
 * the room name the app passes.
 */
package sfs2x.client.requests;

public class JoinRoomRequest implements IRequest {

    private final String roomName;

    public JoinRoomRequest(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }
}
