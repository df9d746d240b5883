/*
 * Connects the Facebook SDK login button to the app's social login flow. initForLogin keeps the
 * application context weakly and makes a tap on the button record Facebook as the chosen provider
 * on the SocialAuthenticationHandler singleton. It also registers a login callback on a
 * CallbackManager, which the host activity feeds through delegateActivityResult. A successful
 * login starts an asynchronous Graph "me" request, and handleSignInResult parses its reply into
 * profile fields. Success, cancel and error each reach the handler's current SocialAuthListener
 * through one of the two delegateResultToObserver overloads, and nothing is delivered once the
 * context or the listener has been collected.
 */
package co.garrivio.login.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import co.garrivio.R;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class FacebookAuthenticationImplementation implements  SocialAuthenticationInterface{
    private static final String TAG ="facebook_auth_logs";
    /**
     * Created in initForLogin and stays null on instances that never went through it, so
     * delegateActivityResult then ignores every result.
     */
    private CallbackManager callbackManager = null;
    /**
     * Holds the application context rather than the activity, and only weakly; each callback
     * checks it before reaching the handler singleton.
     */
    private WeakReference<Context> contextWeakReference = null;

    FacebookAuthenticationImplementation(){

    }
    @Override
    public void initForLogin(final AppCompatActivity appCompatActivity) {
        Log.d(TAG,"Initialise Objects for Login");
        contextWeakReference = new WeakReference<>(appCompatActivity.getApplicationContext());
        LoginButton loginButton = (LoginButton) appCompatActivity.findViewById(R.id.login_button);
        // Read permissions that the button requests when it starts the Facebook login.
        loginButton.setReadPermissions(Arrays.asList("public_profile,email"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("status", "initiated");
                props.put("platform", "facebook");
                // Logged before the SDK opens its login flow, so it counts attempts rather than
                // successful logins.
                FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(), "social_login", props);
                // Recording the selection lets the handler route later activity results and
                // sign-out back to this implementation.
                if(contextWeakReference != null && contextWeakReference.get() != null)
                    SocialAuthenticationHandler
                    .getInstance(contextWeakReference.get())
                    .setAuthSelection(contextWeakReference.get(), SocialAuthenticationHandler.FACEBOOK_AUTH);
            }
        });
        callbackManager = CallbackManager.Factory.create();
        // The button reports through this callback only after the host activity passes its
        // activity result into callbackManager via delegateActivityResult.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG,"Handle Facebook Result for Successful Login");
                // The login result carries only a token, so a second asynchronous request fetches
                // the profile, and the listener hears nothing until onCompleted runs.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                handleSignInResult(object,response);
                            }
                        });
                Bundle parameters = new Bundle();
                // The picture is requested at 720 by 720, and handleSignInResult reads its URL
                // from picture.data.url.
                parameters.putString("fields", "id,name,age_range,email,gender,picture.width(720).height(720)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                delegateResultToObserver(SocialAuthenticationHandler.CODE_FAILED_USER_CANCELLED);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG,"Handle Facebook Result for Login Error");
                delegateResultToObserver(SocialAuthenticationHandler.CODE_FAILED_UNKNOWN);
            }
        });
    }

    @Override
    public void login(Activity activity) {
    }

    @Override
    public void delegateActivityResult(int requestCode, int resultCode, Intent data) {
        // Null when initForLogin has not run on this instance.
        if(callbackManager!=null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void signOut(AppCompatActivity activity) {
        // Initialises the SDK before logOut, so sign-out also works on an instance that never went
        // through initForLogin.
        FacebookSdk.sdkInitialize(activity);
        LoginManager.getInstance().logOut();
    }

    private void getPermissionsGranted(){
        AccessToken token = AccessToken.getCurrentAccessToken();
        Set<String> permissions = token.getPermissions();
        Set<String> deniedPermissions = token.getDeclinedPermissions();
    }
    /**
     * Any exception while reading the reply, such as a missing "name" key or a null object, leaves
     * isResultReceived false, and the whole result becomes a CODE_FAILED_UNKNOWN failure.
     */
    private void handleSignInResult(JSONObject object, GraphResponse response) {
        Log.d(TAG,"Handle Facebook Result for User Info");
        boolean isResultReceived = false;
        String token = null, displayName = null, email = null, profilePicUrl = null;
        String gender = null;
        String fbId=null;
        try {
            // The id and token come from the SDK's current access token, not from the Graph reply.
            fbId = AccessToken.getCurrentAccessToken().getUserId();
            token =  AccessToken.getCurrentAccessToken().getToken();
            displayName = object.getString("name");
            // Defaults to 0 when the user shares no age range, so the stored value becomes "_0"; a
            // range whose min is 21 gives "_21".
            int minAge = 0;
            if(object.has("age_range"))
                minAge = object.getJSONObject("age_range").getInt("min");
            if(object.has("gender")) {
                gender = object.getString("gender");
                Log.d(TAG,"Handle"+gender);
            }
            if(object.has("email")) {
                email = object.getString("email");
            }

            // The picture is read from the response's own JSON rather than from the object
            // parameter.
            JSONObject picObject = response
                    .getJSONObject();
            if (picObject.has("picture")) {
                JSONObject pictureObj = picObject.getJSONObject("picture");
                profilePicUrl =  pictureObj.getJSONObject("data").getString("url");
            }
            // Gender can still be null here when the user did not share it.
            HashMap<String, Object> profileUpdate = new HashMap<>();
            profileUpdate.put("user_gender", gender);
            profileUpdate.put("age_range", "_"+minAge);
            FirebaseUtil.cleverTapCustomProperty(FacebookSdk.getApplicationContext(), profileUpdate);
            isResultReceived = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isResultReceived)
            delegateResultToObserver(fbId, SocialAuthenticationHandler.FACEBOOK_AUTH,
                    displayName, email, profilePicUrl, gender);
        else {
            delegateResultToObserver(SocialAuthenticationHandler.CODE_FAILED_UNKNOWN);
        }
    }
    /**
     * Failure path; statusCode is one of the handler's CODE_FAILED constants.
     */
    private void delegateResultToObserver(int statusCode){
        if(contextWeakReference!=null && contextWeakReference.get()!=null) {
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
                                          String displayName, String email, String profilePicUrl, String gender){
        if(contextWeakReference!=null && contextWeakReference.get()!=null) {
            SocialAuthListener socialAuthListener = SocialAuthenticationHandler.getInstance(contextWeakReference.get()).getSocialAuthListener();
            if (socialAuthListener != null) {
                socialAuthListener.loginSuccess(id, platformName, displayName, email, profilePicUrl, gender);
            }
        }
    }
}
