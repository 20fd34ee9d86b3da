/*
 * Keeps a private call alive as a foreground service while the app records audio, after the
 * pattern of OutboxForegroundService. A caller stores the lease in callId and a start callback in
 * leaseCallback, then starts the service with a "lease" extra equal to callId. The service posts an
 * ongoing notification, goes to the foreground (as a microphone service from Q on) and holds a
 * 15 s partial wake lock. Each renewWakeLock from the call channel renews the lock and the lease;
 * when no renewal comes within 15 s, onLeaseTimeout ends the call lease. Every exit clears callId,
 * reports the lease to pendingStopCallback and false to leaseCallback if the start was never
 * confirmed.
 */
package dev.rando.prototype.rando_student_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Objects;

import unnamed.DataUpdate;
import unnamed.DispatchRunnable;
import unnamed.OnceSuccessListener;

public final class CallForegroundService extends Service {
    private static final int NOTIFICATION_ID = 7350;
    private static final String CHANNEL_ID = "rando_call_service_v1";
    private static final long WAKE_FOR_MS = 15_000L;

    /** The lease of the call being kept alive, set by the starter before the service starts. */
    public static String callId;
    public static OnceSuccessListener leaseCallback;
    public static DataUpdate pendingStopCallback;
    /** The running service once it reached the foreground; null otherwise. */
    public static CallForegroundService activeService;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable timeoutRunnable = new DispatchRunnable(2, this);
    public PowerManager.WakeLock wakeLock;

    /** Clears the lease, reports it, and stops the service. */
    public void cleanup() {
        String lease = callId;
        callId = null;
        if (lease != null && pendingStopCallback != null) {
            pendingStopCallback.invoke(lease);
        }
        if (leaseCallback != null) {
            leaseCallback.invoke(false);
        }
        leaseCallback = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /** Renews the wake lock for another 15 s and moves the lease timeout. */
    public void renewWakeLock() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, WAKE_FOR_MS);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (wakeLock != null) wakeLock.acquire(WAKE_FOR_MS);
    }

    /** The lease was not renewed in time: the call ends. */
    public void onLeaseTimeout() {
        cleanup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (callId == null || !Objects.equals(intent != null ? intent.getStringExtra("lease") : null, callId)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            Intent launch = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Notification notification = builder
                    .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                    .setContentTitle("\u062a\u0645\u0627\u0633 \u062e\u0635\u0648\u0635\u06cc \u0622\u0648\u0627")
                    .setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, launch,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setCategory(Notification.CATEGORY_CALL)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + ":call");
            activeService = this;
            renewWakeLock();
            if (leaseCallback != null) leaseCallback.invoke(true);
            leaseCallback = null;
        } catch (Exception exception) {
            if (leaseCallback != null) leaseCallback.invoke(false);
            leaseCallback = null;
            cleanup();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cleanup();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        String lease = callId;
        callId = null;
        if (activeService == this) activeService = null;
        if (lease != null && pendingStopCallback != null) {
            pendingStopCallback.invoke(lease);
        }
        if (leaseCallback != null) {
            leaseCallback.invoke(false);
        }
        leaseCallback = null;
        super.onDestroy();
    }
}
