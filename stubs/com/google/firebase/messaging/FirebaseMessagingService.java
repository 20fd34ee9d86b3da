/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService. Cloud Messaging is a push service and
 * is not rebuilt: a message arrives when a caller hands it to the service, as an intent whose
 * string extras are the message data (onStartCommand, handleIntent), or as a RemoteMessage (onMessageReceived).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;


public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Hands the intent's data message to onMessageReceived. */
    public void handleIntent(Intent intent) {
        HashMap<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(data));
    }

    /** Called for each message received; the app's service overrides it. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
