/*
 * Stand-in for the SmartFoxServer 2X client's user variables request. It is not the vendor's code:
 * it keeps the variables the app passes.
 */
package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Sets the variables on the logged-in user.
 */
public class SetUserVariablesRequest implements IRequest {

    private final List<UserVariable> variables;

    public SetUserVariablesRequest(List<UserVariable> variables) {
        this.variables = variables;
    }

    public List<UserVariable> getVariables() {
        return variables;
    }
}
