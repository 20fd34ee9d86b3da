/*
 * Runs a started domestic notification session as a foreground service. It reads the session's
 * HTTPS stream (GET origin + "/domestic/stream" with the session's authority as bearer token; one
 * JSON snapshot a line), hands each snapshot to DomesticNotifications.publishUpdate on the main
 * thread and posts what it reports new: the unread-message notification and the ringing call.
 * A dropped stream is opened again, at most once every 10 s; a refused one ends the session.
 */
package dev.rando.prototype.rando_student_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import unnamed.DirectNotificationTask;
import unnamed.DomesticNotifications;
import unnamed.DomesticSession;
import unnamed.NotificationBuilder;
import unnamed.NotificationRunnable;
import unnamed.NotificationTask;
import unnamed.NotifierWrapper;
import unnamed.RandoPushHandler;

public final class DomesticNotificationService extends Service {
    private static final int NOTIFICATION_ID = 7380;
    private static final String CHANNEL_ID = "rando_domestic_service_v1";

    /** The running service, or null. */
    public static volatile DomesticNotificationService activeInstance;
    /** The session this service streams, or null. */
    public volatile DomesticSession currentSession;

    /**
     * Snapshot handling and every stopSession call are posted through this main-thread handler, so
     * handle and post never run on the worker.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, in onStartCommand, stopWorker and onDestroy.
     */
    private Thread worker;
    /**
     * Set by the worker for each attempt, and read by stopWorker on the main thread so it can drop
     * a blocked connection.
     */
    private volatile HttpsURLConnection stream;
    /**
     * The call id from the last handled snapshot, touched only in handle on the main thread.
     */
    private String lastCallId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start goes to the foreground before any check; a start that is then refused removes
        // the notification only if no session is streaming.
        startForeground(NOTIFICATION_ID, foregroundNotification());
        // Without an intent or extra, the generation is -1, which matches only a session whose
        // generation is -1.
        long generation = intent != null ? intent.getLongExtra("generation", -1L) : -1L;
        DomesticSession session = DomesticNotifications.session;
        if (session == null || session.generation != generation
                || !DomesticNotifications.INSTANCE.isCurrentSession(this, session)) {
            // A stale or refused start must not end a session that is already streaming, so only
            // an idle service stops itself.
            if (currentSession == null) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // A repeated start for the session already streaming leaves its worker running.
        if (currentSession == session) {
            return START_NOT_STICKY;
        }
        // Stops the old thread and connection before switching. Once currentSession changes, the
        // old loop's streaming check fails and it ends without posting "expired".
        stopWorker();
        currentSession = session;
        activeInstance = this;
        // The lambda captures this session, so the thread's loop belongs to that session alone.
        worker = new Thread(() -> readStream(session), "domestic-notifications");
        worker.start();
        return START_NOT_STICKY;
    }

    private Notification foregroundNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again on each start does no harm: the system keeps the settings
            // of an existing channel.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_messenger_notification).setContentTitle("\u0622\u0648\u0627")
                .setOngoing(true).setOnlyAlertOnce(true).build();
    }

    /** Whether message notifications may show at all. */
    public boolean canShowNotifications() {
        return RandoPushHandler.messagesPermitted(this);
    }

    private boolean streaming(DomesticSession session) {
        // Both must hold: this service still owns the session, and DomesticNotifications still
        // counts it as current.
        return currentSession == session && DomesticNotifications.INSTANCE.isCurrentSession(this, session);
    }

    private void readStream(DomesticSession session) {
        while (streaming(session)) {
            // Until a refresh is allowed, the loop checks once a second; an interrupt from
            // stopWorker during the sleep ends the thread.
            if (!DomesticNotifications.INSTANCE.allowRefresh()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) new URL(session.origin + "/domestic/stream").openConnection();
                connection.setConnectTimeout(15000);
                // A stream silent for 60 s throws on read, falls into the catch and is opened
                // again.
                connection.setReadTimeout(60000);
                connection.setRequestProperty("Authorization", "Bearer " + session.authority);
                stream = connection;
                DomesticNotifications.INSTANCE.setConnection(session.generation, connection);
                // This call sends the request and waits for the status.
                int code = connection.getResponseCode();
                // These codes mean the authority was refused. The session is stopped with
                // "rejected" and the thread returns, skipping the "expired" post at the end.
                if (code == 401 || code == 403 || code == 410) {
                    handler.post(() -> DomesticNotifications.INSTANCE.stopSession(this, session, "rejected"));
                    return;
                }
                // Any other non-200 code is treated like a dropped stream and retried.
                if (code != 200) {
                    throw new IOException("HTTP " + code);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // readLine comes first, so a line that arrives after the session has ended is
                // dropped. A blocked read ends when stopWorker disconnects the connection.
                while ((line = reader.readLine()) != null && streaming(session)) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    // The receive time goes with the snapshot so handle can measure its delay.
                    // Invalid JSON throws, which drops this connection and leads to a reconnect.
                    NotificationTask task = new NotificationTask(session,
                            DirectNotificationTask.readSnapshot(new JSONObject(line)), SystemClock.elapsedRealtime());
                    handler.post(new NotificationRunnable(this, task, 0));
                }
            } catch (Exception e) {
                // The stream is opened again below, once allowRefresh lets it.
            } finally {
                // Each attempt disconnects its own connection, whether it ended normally or
                // failed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached only when streaming turned false. If the session was replaced or the service
        // destroyed, currentSession no longer equals it and nothing is posted.
        if (currentSession == session) {
            handler.post(() -> DomesticNotifications.INSTANCE.stopSession(this, session, "expired"));
        }
    }

    /** Publishes one snapshot on the main thread; a refused update ends the session. */
    public void handle(NotificationTask task) {
        // Snapshots still queued from an earlier session are ignored.
        if (task.session != currentSession) {
            return;
        }
        // A call that is gone from the stream has ended: it must not ring again in this session.
        String previousCall = lastCallId;
        lastCallId = task.snapshot.callId;
        // Example: call ids "a", "a", then null; the third snapshot stores "a" through rememberId.
        // A change from "a" to "b" stores "a" too.
        if (previousCall != null && !previousCall.equals(lastCallId)) {
            DomesticNotifications.INSTANCE.rememberId(previousCall);
        }
        try {
            // The age passed is the queue delay; for example, received at 5000 ms and handled at
            // 5120 ms gives 120.
            DomesticNotifications.INSTANCE.publishUpdate(this, task.session, task.snapshot,
                    SystemClock.elapsedRealtime() - task.receivedAt, canShowNotifications(), this::post);
        } catch (Exception e) {
            // Any failure to publish ends the session with "unavailable".
            DomesticNotifications.INSTANCE.stopSession(this, task.session, "unavailable");
        }
    }

    private void post(boolean activityChanged, String callId, long callRemainingMillis) {
        NotifierWrapper notifier = new NotifierWrapper(this);
        // A fixed tag and id 7381 mean each new message notification replaces the previous one
        // instead of stacking.
        if (activityChanged) {
            RandoPushHandler.createMessagingChannels(this);
            Intent open = new Intent(this, MainActivity.class).putExtra("rando_domestic_notice", "inbox")
                    .setAction("rando.domestic.inbox").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationBuilder builder = new NotificationBuilder(this, "rando_messenger_messages_v1");
            builder.notification.icon = R.drawable.ic_messenger_notification;
            builder.contentTitle = NotificationBuilder.limitLength("\u0622\u0648\u0627");
            builder.contentText = NotificationBuilder.limitLength("\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f\u061b \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u0627\u0631\u062f \u067e\u06cc\u0627\u0645\u200c\u0631\u0633\u0627\u0646 \u0634\u0648\u06cc\u062f.");
            builder.category = Notification.CATEGORY_MESSAGE;
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            builder.contentIntent = PendingIntent.getActivity(this, 7381, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notifier.notify("rando-domestic:message", 7381, builder.build());
        }
        // The ringing call needs its own permission check, separate from the message notification
        // above.
        if (callId != null && RandoPushHandler.callsPermitted(this)) {
            RandoPushHandler.createCallChannel(this);
            // The action contains the call id, so each call gets its own PendingIntent; intents
            // that differ only in extras would share one.
            Intent open = new Intent(this, MainActivity.class).putExtra("rando_domestic_notice", callId)
                    .setAction("rando.domestic.call." + callId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationBuilder builder = new NotificationBuilder(this, "rando_private_calls_v1");
            builder.notification.icon = R.drawable.ic_messenger_notification;
            builder.contentTitle = NotificationBuilder.limitLength("\u062a\u0645\u0627\u0633 \u062e\u0635\u0648\u0635\u06cc \u0622\u0648\u0627");
            builder.contentText = NotificationBuilder.limitLength("\u0628\u0631\u0627\u06cc \u067e\u0627\u0633\u062e \u06cc\u0627 \u0631\u062f \u062a\u0645\u0627\u0633\u060c \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f");
            builder.category = Notification.CATEGORY_CALL;
            builder.priority = Notification.PRIORITY_MAX;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.contentIntent = PendingIntent.getActivity(this, 109, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            builder.timeoutAfter = callRemainingMillis;
            Notification notification = builder.build();
            // With this flag the sound repeats until the notification is cancelled or the
            // notification shade is opened.
            notification.flags |= Notification.FLAG_INSISTENT;
            // The tag carries the call id, so different calls get separate notifications under the
            // same id 109.
            notifier.notify("rando-push:call:" + callId, 109, notification);
        }
    }

    private void stopWorker() {
        Thread running = worker;
        // Both fields are cleared before acting, so a second call finds nothing to stop.
        worker = null;
        HttpsURLConnection connection = stream;
        stream = null;
        if (running != null) {
            running.interrupt();
        }
        if (connection != null) {
            // Disconnecting runs on its own thread so the main thread is not held up.
            new Thread(connection::disconnect).start();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first, so the worker's loop ends and it does not post "expired" for a session
        // that is being torn down.
        currentSession = null;
        if (activeInstance == this) {
            activeInstance = null;
        }
        stopWorker();
        // Drops queued snapshots and any stopSession posted by the worker.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
