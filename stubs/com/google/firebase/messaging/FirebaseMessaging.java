/*
 * Stand-in for Firebase Messaging's FirebaseMessaging, under the short member names the tree
 * calls. Cloud Messaging is a push service and is not rebuilt: this keeps the app's messaging
 * token, which it makes itself when a token sync runs.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.DaemonThreadFactory;
import unnamed.MessagingConnection;
import unnamed.MessengerClient;

public class FirebaseMessaging {
    /** The application context. */
    public final Context b;
    /** The link to Play services. */
    public final MessagingConnection c;
    /** Whether tokens are made without being asked. */
    public final AutoInit f = new AutoInit();
    /** Whether a token sync is scheduled or running. */
    public boolean k;
    public String token;
    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("Firebase-Messaging-Topics-Io"));

    public FirebaseMessaging(Context context) {
        this.b = context.getApplicationContext();
        this.c = new MessagingConnection(new MessengerClient(this.b));
    }

    /** The current token, or null before one is made. */
    public synchronized String d() {
        return token;
    }

    /** Starts a token sync when the token must be made. */
    public void e() {
        if (h(d())) {
            synchronized (this) {
                if (!k) {
                    g(0L);
                }
            }
        }
    }

    /** Whether tokens are made without being asked. */
    public boolean f() {
        return f.b();
    }

    /** Runs a token sync after the delay, in seconds. */
    public synchronized void g(long delaySeconds) {
        k = true;
        executor.schedule(this::sync, delaySeconds, TimeUnit.SECONDS);
    }

    /** Whether the given token must be made. */
    public boolean h(String current) {
        return current == null;
    }

    synchronized void sync() {
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        k = false;
    }

    /** The auto-init setting. */
    public static final class AutoInit {
        public boolean enabled = true;

        public boolean b() {
            return enabled;
        }
    }
}
