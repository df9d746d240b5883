/*
 * Common contract for each social provider: initForLogin wires up the screen, login starts
 * sign-in, delegateActivityResult receives activity results forwarded by the host, and signOut
 * ends the session.
 */
package co.garrivio.login.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public interface SocialAuthenticationInterface {
    void initForLogin(AppCompatActivity appCompatActivity);
    void login(Activity activity);
    void delegateActivityResult(int requestCode, int resultCode, Intent data);
    void signOut(AppCompatActivity appCompatActivity);
}
