/*
 * Callback that receives either the signed-in user's profile or a failure status code.
 */
package co.garrivio.login.model;

public interface SocialAuthListener {
    void loginSuccess(String id, String platformName,
                      String displayName, String email, String profilePicUrl, String gender);
    void loginFailure(int statusCode);
}
