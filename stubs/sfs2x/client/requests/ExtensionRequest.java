/*
 * Stand-in for the SmartFoxServer 2X client's extension request. It is not the vendor's code: it
 * keeps what the app passes so that test runs can read the requests sent.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

/**
 * A command for the server extension, with its parameters. The room is null for a zone-level
 * command.
 */
public class ExtensionRequest implements IRequest {

    private final String command;
    private final ISFSObject params;
    private final Room room;

    public ExtensionRequest(String command, ISFSObject params) {
        this(command, params, null);
    }

    public ExtensionRequest(String command, ISFSObject params, Room room) {
        this.command = command;
        this.params = params;
        this.room = room;
    }

    public String getCommand() {
        return command;
    }

    public ISFSObject getParams() {
        return params;
    }

    public Room getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "ExtensionRequest{command=" + command + ", params=" + params + ", room=" + room + "}";
    }
}
