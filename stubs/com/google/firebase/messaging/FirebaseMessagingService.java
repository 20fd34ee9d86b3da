/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService. Cloud Messaging is a push service and
 * is not rebuilt: a message arrives when a caller hands it to the service, as an intent whose
 * string extras are the message data (onStartCommand, b), or as an e10 (c).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

import unnamed.e10;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            b(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Hands the intent's data message to c. */
    public void b(Intent intent) {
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
        c(new e10(data));
    }

    /** Called for each message received; the app's service overrides it. */
    public void c(e10 message) {
    }
}
