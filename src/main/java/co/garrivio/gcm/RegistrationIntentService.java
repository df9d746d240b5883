/*
 * Fetches the Firebase instance ID token, passes it to CleverTap and to TokenRegistrationHandler,
 * and stores it in TinyDB under "token". As that handler's listener, it gets the server's JSON
 * reply in handleContent and records whether registration succeeded in "token_sent_to_server".
 * SUPushServiceListener starts this service whenever Firebase issues a new token.
 */
package co.garrivio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements TokenRegistrationHandler.TokenRegistrationContentListener {

    private TokenRegistrationHandler tokenRegistrationHandler;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getInstanceId is asynchronous, so onHandleIntent returns at once and the IntentService
        // may already have stopped when the listener runs; the listener therefore uses the
        // application context.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed task stores nothing and is not retried here.
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    Log.d("max", "ActToken- " + token);
                    registerToCleverTap(token);
                    registerToken(token);
                    CommonUtil.log("Token", "onHandleIntent: " + token);
                    TinyDB.getInstance(getApplicationContext()).putString("token", token);
                }
            }
        });
    }

    /**
     * Adds this service as listener before sending, so the server's reply reaches handleContent.
     */
    public void registerToken(String token) {
        tokenRegistrationHandler = TokenRegistrationHandler.getInstance();
        tokenRegistrationHandler.addListener(this);
        tokenRegistrationHandler.registrerToken(token, getApplicationContext());
    }

    /**
     * CleverTap errors are only printed, so the server registration and the TinyDB write still go
     * ahead.
     */
    private void registerToCleverTap(String token) {
        try {
            CleverTapAPI.getInstance(getApplicationContext()).data.pushFcmRegistrationId(token, true);
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }
    }

    public void removeToken(String token) {
        tokenRegistrationHandler = TokenRegistrationHandler.getInstance();
        tokenRegistrationHandler.addListener(this);
        tokenRegistrationHandler.removeToken(getApplicationContext());
    }

    @Override
    public void handleContent(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull("status")) {
                int status = jsonObject.getInt("status");
                if (status == 200 && "success".equalsIgnoreCase(jsonObject.getString("info"))) {
                    TinyDB.getInstance(getApplicationContext()).putBoolean("token_sent_to_server", true);
                } else {
                    TinyDB.getInstance(getApplicationContext()).putBoolean("token_sent_to_server", false);
                }
            } else {
                TinyDB.getInstance(getApplicationContext()).putBoolean("token_sent_to_server", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TinyDB.getInstance(getApplicationContext()).putBoolean("token_sent_to_server", false);
        }
    }
}
