/*
 * Keeps a process-wide singleton that owns one Google and one Facebook implementation, remembers
 * which provider the user picked, and holds the screen's SocialAuthListener. The picked provider
 * is written through TinyDB and read back when the singleton is built. getSocialImplementation
 * then uses it to route activity results and sign-out. One of the two prepare methods must run
 * before getSocialImplementation, because the lookup goes by list position.
 */
package co.garrivio.login.model;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import co.garrivio.common.model.TinyDB;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SocialAuthenticationHandler {
    public static final int CODE_FAILED_NETWORK_ISSUE = -2;
    public static final int CODE_FAILED_UNKNOWN = -3;
    public static final int CODE_FAILED_UNAUTHENTICATED = -1;
    public static final int CODE_FAILED_USER_CANCELLED = 0;
    public static final String GOOGLE_AUTH = "google";
    public static final String FACEBOOK_AUTH = "facebook";
    /**
     * Built lazily by getInstance and dropped by cleanUp, after which the next getInstance reads
     * the stored selection again.
     */
    private static SocialAuthenticationHandler HANDLER;
    private static final String KEY_AUTH_SELECTION = "KEY_AUTH_SELECTION";
    /**
     * Position matters: index 0 is Google and index 1 is Facebook, matching the insertion order in
     * both prepare methods.
     */
    private ArrayList<SocialAuthenticationInterface> authList = new ArrayList<>();
    private String authSelection = null;
    private WeakReference<SocialAuthListener> socialAuthListenerWeakReference = null;

    /**
     * The context is used only on the first call, to read the stored selection.
     */
    public static synchronized SocialAuthenticationHandler getInstance(Context context) {
        if (HANDLER == null) {
            HANDLER = new SocialAuthenticationHandler(context);
        }
        return HANDLER;
    }

    public static synchronized void cleanUp() {
        HANDLER = null;
    }

    private SocialAuthenticationHandler(Context context) {
        authSelection = TinyDB.getInstance(context).getString(KEY_AUTH_SELECTION);
    }

    /**
     * Clears earlier instances first, so repeated calls never grow the list past two entries.
     */
    public void prepareAuthsBeforeLogin(AppCompatActivity appCompatActivity) {
        authList.clear();
        GoogleAuthenticationImplementation googleAuthentication = new GoogleAuthenticationImplementation();
        googleAuthentication.initForLogin(appCompatActivity);
        authList.add(googleAuthentication);
        FacebookAuthenticationImplementation facebookAuthentication = new FacebookAuthenticationImplementation();
        facebookAuthentication.initForLogin(appCompatActivity);
        authList.add(facebookAuthentication);
    }

    /**
     * Builds both implementations without initForLogin, for use when only signOut is needed; the
     * Google implementation then creates its own client.
     */
    public void prepareAuthsAfterLogin() {
        authList.clear();
        GoogleAuthenticationImplementation googleAuthentication = new GoogleAuthenticationImplementation();
        authList.add(googleAuthentication);
        FacebookAuthenticationImplementation facebookAuthentication = new FacebookAuthenticationImplementation();
        authList.add(facebookAuthentication);
    }

    public SocialAuthenticationInterface getSocialImplementation() {
        if (authSelection != null)
            return getSocialImplementation(authSelection);
        return null;
    }

    /**
     * Kept weakly, so the caller must hold its own reference for callbacks to arrive; a later call
     * replaces the earlier listener.
     */
    public void addAuthListener(SocialAuthListener socialAuthListener) {
        socialAuthListenerWeakReference = new WeakReference<SocialAuthListener>(socialAuthListener);
    }

    public void removeAuthListener() {
        socialAuthListenerWeakReference = null;
    }

    public SocialAuthListener getSocialAuthListener() {
        if (socialAuthListenerWeakReference != null) {
            return socialAuthListenerWeakReference.get();
        }
        return null;
    }

    /**
     * Updates the field and storage together, so the choice is still found after cleanUp rebuilds
     * the singleton.
     */
    void setAuthSelection(Context context, String authSelection) {
        this.authSelection = authSelection;
        TinyDB.getInstance(context).putString(KEY_AUTH_SELECTION, authSelection);
    }

    public String getAuthSelection() {
        return authSelection;
    }

    private SocialAuthenticationInterface getSocialImplementation(String authSelection) {
        // An unknown value falls through to null; with "google" selected but authList still empty,
        // get(0) throws IndexOutOfBoundsException.
        switch (authSelection) {
            case GOOGLE_AUTH:
                return authList.get(0);
            case FACEBOOK_AUTH:
                return authList.get(1);
        }
        return null;
    }

}
