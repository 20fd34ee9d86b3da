/*
 * Runs a foreground service that holds one sending lease alive for a limited time. A caller first
 * stores the lease string and callbacks in the static fields, then starts the service with an
 * intent whose "lease" extra must equal pendingLease. The service posts an ongoing notification
 * whose stop button carries the lease in its action, takes a partial wake lock and keeps renewing
 * it through extendLease until ten minutes have passed since construction. Every way out (stop
 * button, task removal, system timeout, failure or destruction) clears the lease and reports it to
 * pendingStopCallback, and reports false to pendingStartCallback if the start was never confirmed.
 */
package dev.rando.prototype.rando_student_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.Objects;

import unnamed.DispatchRunnable;
import unnamed.ForegroundCompat;
import unnamed.NotificationHelper;
import unnamed.OnceSuccessListener;
import unnamed.DataUpdate;
import unnamed.ServiceStarter;

public final class OutboxForegroundService extends Service {

    /**
     * Used as the id for startForeground before Q and as the request code of the content
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID = 7360;
    /**
     * Kept distinct from NOTIFICATION_ID so the stop PendingIntent is not merged with the content
     * one.
     */
    private static final int STOP_REQUEST_CODE = 7361;
    /**
     * The full stop action is this prefix plus the lease, so a stop button only works while that
     * same lease is still pending.
     */
    private static final String STOP_ACTION_PREFIX = "rando.outbox.stop:";

    /**
     * Each acquire carries this timeout, so if renewals stop the wake lock lapses on its own after
     * 15 s.
     */
    private static final long WAKE_FOR_MS = 15_000L;

    /**
     * Shorter than WAKE_FOR_MS, so each renewal lands about 3 s before the current lock would
     * expire.
     */
    private static final long WAKE_INTERVAL_MS = 12_000L;

    /**
     * 10 × 60,000 = 600,000 ms of lease age, measured from startTime.
     */
    private static final long MAX_LEASE_MS = 10 * 60_000L;

    /**
     * Static handoff between the starter and the service; pendingLease is set to null exactly
     * once, and that path passes the old value to pendingStopCallback.
     */
    public static String pendingLease;
    public static OnceSuccessListener pendingStartCallback;
    public static DataUpdate pendingStopCallback;
    /**
     * Assigned only after the service reached the foreground, and reset to null in onDestroy.
     */
    public static OutboxForegroundService instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Taken from elapsedRealtime, which also counts time asleep and ignores wall-clock changes, so
     * the lease age cannot be moved by the user's clock.
     */
    public final long startTime = android.os.SystemClock.elapsedRealtime();
    public PowerManager.WakeLock wakeLock;

    public final DispatchRunnable timeoutRunnable = new DispatchRunnable(15, this);

    /**
     * Nulls pendingLease before calling the stop callback, so the onDestroy that follows stopSelf
     * sees null and does not report the same lease again.
     */
    public void cleanup() {
        String lease = pendingLease;
        pendingLease = null;
        if (lease != null && pendingStopCallback != null) {
            pendingStopCallback.invoke(lease);
        }
        if (pendingStartCallback != null) {
            pendingStartCallback.invoke(false);
        }
        pendingStartCallback = null;

        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    // Renews the short wake lock while the lease is younger than its maximum age; otherwise shuts down.
    public boolean extendLease() {
        long now = SystemClock.elapsedRealtime();
        // Example: startTime 1,000 and now 601,000 gives 600,000 >= MAX_LEASE_MS, so the service
        // shuts down; a now earlier than startTime is treated as expired too.
        if (now - startTime >= MAX_LEASE_MS || now < startTime) {
            cleanup();
            return false;
        }
        // Removing before posting leaves at most one pending timeoutRunnable, however often this
        // is called.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, WAKE_INTERVAL_MS);
        // Releasing first keeps a single hold on the lock, so each renewal restarts the 15 s
        // timeout instead of stacking holds.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (wakeLock != null) wakeLock.acquire(WAKE_FOR_MS);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // An intent with an action is a stop request: it stops everything only if it names the
        // current lease. Any other action is ignored, and the service only stops itself when no
        // lease is pending.
        if (intent != null && intent.getAction() != null) {
            if (pendingLease != null && Objects.equals(intent.getAction(), STOP_ACTION_PREFIX + pendingLease)) {
                cleanup();
                return START_NOT_STICKY;
            }
            if (pendingLease == null) stopSelf();
            return START_NOT_STICKY;
        }

        // Only a start request carrying the current lease may bring the service to the foreground.
        if (pendingLease == null || !Objects.equals(intent != null ? intent.getStringExtra("lease") : null, pendingLease)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            // Before any notification is built, it must be allowed to show. On O and later the
            // channel must not be muted, and in every version app notifications must be enabled; a
            // failed check throws into the catch, which reports false.
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.init();
                manager.createNotificationChannel(NotificationHelper.createChannel());
                if (NotificationHelper.getChannel(manager).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            if (!manager.areNotificationsEnabled()) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // If the package has no launch activity, the notification simply has no tap action.
            PendingIntent open = launch != null
                    ? PendingIntent.getActivity(this, NOTIFICATION_ID, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    : null;
            // Uses the lease current at build time, so a button from an earlier lease never
            // matches a later pendingLease.
            PendingIntent stop = PendingIntent.getService(this, STOP_REQUEST_CODE,
                    new Intent(this, OutboxForegroundService.class).setAction(STOP_ACTION_PREFIX + pendingLease),
                    PendingIntent.FLAG_IMMUTABLE);
            Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationHelper.newBuilder(this) : new Notification.Builder(this))
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle("ارسال پیام‌های رندو")
                    .setContentText("ادامهٔ صف مجاز؛ توقف، پیام‌های باقی‌مانده را حذف نمی‌کند")
                    .setContentIntent(open)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .addAction(android.R.drawable.ic_media_pause, "توقف ارسال", stop)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startForeground(this, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + ":outbox");
            // instance is published only once the foreground start has succeeded.
            instance = this;
            // The first call acquires the 15 s wake lock and schedules renewal; startTime is only
            // moments old here, so the age check passes.
            extendLease();
            // Nulled right after reporting true, so later cleanup or onDestroy cannot also report
            // false for the same start.
            if (pendingStartCallback != null) pendingStartCallback.invoke(true);
            pendingStartCallback = null;
        } catch (Exception exception) {
            // Reports false and nulls the callback before cleanup, so cleanup's own start-callback
            // branch finds null and the caller hears false only once.
            if (pendingStartCallback != null) pendingStartCallback.invoke(false);
            pendingStartCallback = null;
            cleanup();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task ends the lease as a stop would.
        cleanup();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Called when the system's foreground time limit for this service runs out; the lease ends
        // there.
        cleanup();
    }

    @Override
    public void onDestroy() {
        // Drops the renewal posted by extendLease, so it cannot run after the service is gone.
        handler.removeCallbacksAndMessages(null);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();

        // Same reporting as cleanup; when cleanup already ran, the lease is null here and nothing
        // is reported twice.
        String lease = pendingLease;
        pendingLease = null;
        instance = null;
        if (lease != null && pendingStopCallback != null) {
            pendingStopCallback.invoke(lease);
        }

        if (pendingStartCallback != null) {
            pendingStartCallback.invoke(false);
        }
        pendingStartCallback = null;
        super.onDestroy();
    }
}
