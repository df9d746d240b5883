/*
 * Stand-in for Firebase Cloud Messaging's service base class. It is not the vendor's code: the
 * callbacks the app overrides. Nothing calls them here; a run delivers a message by calling
 * onMessageReceived on the created service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
