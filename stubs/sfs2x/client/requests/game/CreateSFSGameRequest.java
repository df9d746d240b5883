/*
 * Stand-in for the SmartFoxServer 2X client's game room creation request. It is not the vendor's
 * code: it keeps the settings the app passes and whether the creator joins.
 */
package sfs2x.client.requests.game;

import sfs2x.client.requests.IRequest;

public class CreateSFSGameRequest implements IRequest {

    private final SFSGameSettings settings;
    private final boolean autoJoin;

    /**
     * With autoJoin, the creator joins the room once it is made.
     */
    public CreateSFSGameRequest(SFSGameSettings settings, boolean autoJoin) {
        this.settings = settings;
        this.autoJoin = autoJoin;
    }

    public boolean isAutoJoin() {
        return autoJoin;
    }

    public SFSGameSettings getSettings() {
        return settings;
    }
}
