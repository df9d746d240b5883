/*
 * Stand-in for the SmartFoxServer 2X client's room variables request. It is not the vendor's code:
 * it keeps the variables the app passes.
 */
package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * Sets the variables on the last joined room.
 */
public class SetRoomVariablesRequest implements IRequest {

    private final List<RoomVariable> variables;

    public SetRoomVariablesRequest(List<RoomVariable> variables) {
        this.variables = variables;
    }

    public List<RoomVariable> getVariables() {
        return variables;
    }
}
