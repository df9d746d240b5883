/*
 * Stand-in for the SmartFoxServer 2X client's login request. It is not the vendor's code: it keeps
 * the user and zone names the app passes (the password is not kept).
 */
package sfs2x.client.requests;

public class LoginRequest implements IRequest {

    private final String userName;
    private final String zoneName;

    public LoginRequest(String userName, String password, String zoneName) {
        this.userName = userName;
        this.zoneName = zoneName;
    }

    public String getUserName() {
        return userName;
    }

    public String getZoneName() {
        return zoneName;
    }
}
