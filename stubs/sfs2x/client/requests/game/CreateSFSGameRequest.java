/*
 * Stand-in for the SmartFoxServer 2X client's game room creation request. It is not the vendor's
 * code: it keeps the settings the app passes.
 */
package sfs2x.client.requests.game;

import sfs2x.client.requests.IRequest;

public class CreateSFSGameRequest implements IRequest {

    private final SFSGameSettings settings;

    public CreateSFSGameRequest(SFSGameSettings settings) {
        this.settings = settings;
    }

    public SFSGameSettings getSettings() {
        return settings;
    }
}
