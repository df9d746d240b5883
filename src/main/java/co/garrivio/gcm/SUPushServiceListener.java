/*
 * Receives Firebase pushes and token refreshes. For a registered user, the "data" value of a data
 * message is shown as a notification, or, while GameActivity is in front, saved to the local
 * database as GCM_MESSAGE. A new token starts RegistrationIntentService so the token is sent out
 * again.
 */
package co.garrivio.gcm;

import android.content.Intent;
import android.util.Log;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.UserUtil;
import co.garrivio.game.controller.GameActivity;
import co.garrivio.util.CommonUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class SUPushServiceListener extends FirebaseMessagingService {
    private static final String TAG = "notification_logs";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A push may start the process, so the stored user state is loaded before it is read.
        UserUtil.init(getApplicationContext());
        if (UserUtil.isUserRegistered()) {
            try {
                // Messages with an empty data map, such as notification-only pushes, are ignored.
                if (remoteMessage.getData().size() > 0) {
                    String from = remoteMessage.getFrom();
                    Map data = remoteMessage.getData();
                    // If the "data" key is absent, message is null and is passed on as null.
                    String message = (String) data.get("data");

                    CommonUtil.log(TAG, "Data: " + data);
                    CommonUtil.log(TAG, "From: " + from);
                    CommonUtil.log(TAG, "Message: " + message);

                    // Show notification only when user is outside the GameActivity
                    boolean showNotification = CustomAppCompatActivity.ACTIVITY_COUNTER <= 0 || !(CustomAppCompatActivity.getActiveActivity() instanceof GameActivity);
                    if (!showNotification) {
                        SportsUnityDBHelper.getInstance(getApplicationContext()).addNotification(message, null, NotificationModel.GCM_MESSAGE);
                    }
                    if (showNotification) {
                        GCMNotificationHandler.getInstance(getApplicationContext()).sendNotification(message);
                    }
                }
            } catch (Throwable t) {
                Log.d("MYFCMLIST", "Error parsing FCM message", t);
            }

        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Re-runs registration so CleverTap, the server and TinyDB get the new token.
        Intent intent = new Intent(SUPushServiceListener.this, RegistrationIntentService.class);
        startService(intent);
    }
}
