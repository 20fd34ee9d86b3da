/*
 * Stand-in for Firebase Messaging's FirebaseMessaging. Cloud Messaging is a push service and is
 * not rebuilt: this keeps the app's messaging token, which it makes itself when a token sync runs.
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
    public final Context context;
    /** The link to Play services. */
    public final MessagingConnection gmsRpc;
    /** Whether tokens are made without being asked. */
    public final AutoInit autoInit = new AutoInit();
    /** Whether a token sync is scheduled or running. */
    public boolean syncScheduledOrRunning;
    public String token;
    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("Firebase-Messaging-Topics-Io"));

    public FirebaseMessaging(Context context) {
        this.context = context.getApplicationContext();
        this.gmsRpc = new MessagingConnection(new MessengerClient(this.context));
    }

    /** The current token, or null before one is made. */
    public synchronized String getTokenWithoutTriggeringSync() {
        return token;
    }

    /** Starts a token sync when the token must be made. */
    public void startSyncIfNecessary() {
        if (tokenNeedsRefresh(getTokenWithoutTriggeringSync())) {
            synchronized (this) {
                if (!syncScheduledOrRunning) {
                    syncWithDelaySecondsInternal(0L);
                }
            }
        }
    }

    /** Whether tokens are made without being asked. */
    public boolean isAutoInitEnabled() {
        return autoInit.isEnabled();
    }

    /** Runs a token sync after the delay, in seconds. */
    public synchronized void syncWithDelaySecondsInternal(long delaySeconds) {
        syncScheduledOrRunning = true;
        executor.schedule(this::sync, delaySeconds, TimeUnit.SECONDS);
    }

    /** Whether the given token must be made. */
    public boolean tokenNeedsRefresh(String current) {
        return current == null;
    }

    synchronized void sync() {
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        syncScheduledOrRunning = false;
    }

    /** The auto-init setting. */
    public static final class AutoInit {
        public boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
