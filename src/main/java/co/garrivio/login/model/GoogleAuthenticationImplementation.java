/*
 * Drives Google Sign-In for the app's social login flow. initForLogin builds a GoogleSignInClient
 * that asks for id, profile and email, and makes the sign-in button log an event and call login.
 * login records Google as the chosen provider on the SocialAuthenticationHandler singleton and
 * starts the sign-in activity with request code RC_SIGN_IN. The host activity must pass its
 * activity result to delegateActivityResult, which unwraps the returned account and hands it to
 * the handler's current SocialAuthListener. actionType limits result handling to instances that
 * went through initForLogin, while signOut builds its own client when none exists.
 */
package co.garrivio.login.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import co.garrivio.R;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GoogleAuthenticationImplementation implements SocialAuthenticationInterface {
    private static final String TAG = "google_auth_logs";
    /**
     * Request code that tags the sign-in activity; delegateActivityResult ignores results that
     * carry any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int ACTION_TYPE_LOGIN = 1;
    /**
     * Stays 0 until initForLogin sets it to ACTION_TYPE_LOGIN, and handleSignInResult acts only on
     * that value.
     */
    private int actionType = 0;
    boolean isCleverTap = true;
    private GoogleSignInClient mGoogleApiClient;
    private WeakReference<Context> contextWeakReference = null;

    /**
     * Reports a failed connection to the listener as CODE_FAILED_NETWORK_ISSUE.
     */
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            delegateResultToObserver(SocialAuthenticationHandler.CODE_FAILED_NETWORK_ISSUE);
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    GoogleAuthenticationImplementation() {
    }

    @Override
    public void initForLogin(final AppCompatActivity appCompatActivity) {
        Log.d(TAG, "Initialise Objects for Login");
        contextWeakReference = new WeakReference<Context>(appCompatActivity.getApplicationContext());
        // Typed as a plain View because only its click listener is needed.
        final View signInButton = appCompatActivity.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("status", "initiated");
                props.put("platform", "google");
                FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(), "social_login", props);
                // Passes the activity that hosts the button, which is also the activity that
                // receives the sign-in result.
                login(appCompatActivity);
            }
        });
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        mGoogleApiClient = GoogleSignIn.getClient(appCompatActivity, gso);
        // Marks this instance as set up for login, which lets handleSignInResult process results.
        actionType = ACTION_TYPE_LOGIN;
    }

    @Override
    public void login(Activity activity) {
        Log.d(TAG, "Login");
        // Recorded before sign-in starts, so later activity results and sign-out are routed back
        // to this implementation.
        if (contextWeakReference != null && contextWeakReference.get() != null)
            SocialAuthenticationHandler
                    .getInstance(contextWeakReference.get())
                    .setAuthSelection(contextWeakReference.get(), SocialAuthenticationHandler.GOOGLE_AUTH);
        // Needs initForLogin to have run first, because mGoogleApiClient is created there.
        Intent signInIntent = mGoogleApiClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void delegateActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The task holds either the signed-in account or an ApiException, which
            // handleSignInResult unwraps.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void signOut(AppCompatActivity activity) {
        // An instance made by prepareAuthsAfterLogin has no client yet, so one is built with the
        // same options that initForLogin uses.
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestProfile()
                    .requestEmail()
                    .build();
            mGoogleApiClient = GoogleSignIn.getClient(activity, gso);
        }
        // Sign-out runs asynchronously, and its completion is only logged.
        mGoogleApiClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                                    Log.i("google", "signed out");
                    }
                });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        if (actionType == ACTION_TYPE_LOGIN) {
            Log.d(TAG, "Handle Google Result for Login");
            try {
                // Throws ApiException when sign-in did not produce an account; that case is caught
                // below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Falls back to a fixed default image when the account has no photo.
                String imageURL = "https://cdn.example/ic_user.png";
                if (account.getPhotoUrl() != null)
                    imageURL = account.getPhotoUrl().toString();
                // Uses an empty string rather than null when the account has no display name.
                String displayName = "";
                if (!TextUtils.isEmpty(account.getDisplayName()))
                    displayName = account.getDisplayName();
                delegateResultToObserver(account.getId(), SocialAuthenticationHandler.GOOGLE_AUTH,
                        displayName, account.getEmail(), imageURL, "male");
            } catch (ApiException e) {
                e.printStackTrace();
            }

        }
    }

    private void delegateResultToObserver(int statusCode) {
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            SocialAuthListener socialAuthListener = SocialAuthenticationHandler.getInstance(contextWeakReference.get()).getSocialAuthListener();
            if (socialAuthListener != null) {
                socialAuthListener.loginFailure(statusCode);
            }
        }
    }

    /**
     * Success path; it does nothing if the context or the listener has been collected.
     */
    private void delegateResultToObserver(String id, String platformName,
                                          String displayName, String email, String profilePicUrl, String gender) {
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            SocialAuthListener socialAuthListener = SocialAuthenticationHandler.getInstance(contextWeakReference.get()).getSocialAuthListener();
            if (socialAuthListener != null) {
                socialAuthListener.loginSuccess(id, platformName, displayName, email, profilePicUrl, gender);
            }
        }
    }
}
