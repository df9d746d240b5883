/*
 * Stand-in for the SmartFoxServer 2X client's room variable. It is not the vendor's code: it holds
 * only the members this app calls, written from the app's call sites.
 */
package sfs2x.client.entities.variables;

/**
 * A room variable: the same value handling as SFSUserVariable, plus the persistent flag.
 */
public class SFSRoomVariable extends SFSUserVariable implements RoomVariable {

    private boolean persistent;

    public SFSRoomVariable(String name, Object value) {
        super(name, value);
    }

    /**
     * A persistent variable stays on the room when the user who set it leaves.
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
