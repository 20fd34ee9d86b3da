/*
 * Runs one of two Firebase Messaging jobs on a FirebaseMessaging instance, chosen by taskKind.
 * Kind 0 starts an immediate token sync when auto-init is on and the cached token needs
 * refreshing. Any other kind syncs the proxy-retention setting with the messaging service on
 * Android 10 and later. It then starts a sync if auto-init is enabled.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public final class MessagingTask implements Runnable {
    public final int taskKind;
    public final FirebaseMessaging messaging;

    public MessagingTask(FirebaseMessaging messaging, int taskKind) {
        this.taskKind = taskKind;
        this.messaging = messaging;
    }

    @Override
    public final void run() {
        int kind = taskKind;
        FirebaseMessaging messaging = this.messaging;
        switch (kind) {
            case 0:
                if (messaging.autoInit.isEnabled()) {
                    if (messaging.tokenNeedsRefresh(messaging.getTokenWithoutTriggeringSync())) {
                        // The check and the scheduling both run under the instance lock, so two
                        // tasks cannot both schedule a sync.
                        synchronized (messaging) {
                            if (!messaging.syncScheduledOrRunning) {
                                messaging.syncWithDelaySecondsInternal(0L);
                            }
                        }
                    }
                }
                return;
            default:
                Context context = messaging.context;
                Ids.init(context);
                MessagingConnection messagingConnection = messaging.gmsRpc;
                boolean proxyEnabled = messaging.isAutoInitEnabled();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SharedPreferences preferences = Checks.preferences(context);
                    // A request is sent only when no value is stored yet or the stored value
                    // differs from the current auto-init state; for example, stored true with
                    // auto-init off sends false.
                    if (!preferences.contains("proxy_retention") || preferences.getBoolean("proxy_retention", false) != proxyEnabled) {
                        MessengerClient messengerClient = messagingConnection.client;
                        PendingTask task;
                        // Services with a version code below 241100000 get a task that has already
                        // failed with SERVICE_NOT_AVAILABLE, so the preference is written only
                        // after a successful request.
                        if (messengerClient.versionProvider.versionCode() >= 241100000) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("proxy_retention", proxyEnabled);
                            MessengerIpcClient queue = MessengerIpcClient.getInstance(messengerClient.context);
                            int requestId;
                            synchronized (queue) {
                                // Each request takes the next id from the shared client under its
                                // lock, so concurrent callers get distinct ids.
                                requestId = queue.nextRequestId++;
                            }
                            task = queue.enqueue(new MessengerRequest(requestId, 4, bundle, 0));
                        } else {
                            task = Checks.failedTask(new IOException("SERVICE_NOT_AVAILABLE"));
                        }
                        // On success, QuestionChannelHandler stores proxyEnabled under
                        // proxy_retention, so a later run finds a match and sends nothing.
                        task.addSuccessCallback(new TaskExecutor(), new QuestionChannelHandler(context, proxyEnabled));
                    }
                }
                if (messaging.isAutoInitEnabled()) {
                    messaging.startSyncIfNecessary();
                }
                return;
        }
    }
}
