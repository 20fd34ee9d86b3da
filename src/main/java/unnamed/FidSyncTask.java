/*
 * Runs one step of installation-id upkeep for a FidManager: action 1 refreshes the stored entry,
 * and any other action triggers registration. The refresh reads the stored entry, calls the server
 * to register or renew the token, and writes the result back. It then tells FID listeners about a
 * changed id, caches the id, and reports success or failure to the manager. Reads and writes of
 * the store hold both the shared static lock and a cross-process lock.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public final class FidSyncTask implements Runnable {

    public final int action;

    public final FidManager manager;

    public FidSyncTask(FidManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int action = this.action;
        FidManager manager = this.manager;
        switch (action) {
            case 0:
                manager.triggerRegistration();
                return;
            case 1: {
                Object lock = FidManager.lock;
                InstallationEntry entry;
                // the stored entry is read under the in-process lock and the cross-process lock
                synchronized (lock) {
                    AppInfo app = manager.app;
                    app.ensureActive();
                    CrossProcessLock processLock = CrossProcessLock.acquire(app.context);
                    try {
                        entry = manager.store.readEntry();
                    } finally {
                        // A null lock is not released; the read has still run under the in-process
                        // lock.
                        if (processLock != null) {
                            processLock.release();
                        }
                    }
                }
                InstallationEntry updated;
                // The server call runs between the two locked sections, so neither lock is held
                // while it waits.
                try {
                    int status = entry.status;
                    // Entries with status 5 or 3 are registered anew. Any other status is
                    // refreshed only when tokenStore reports the token expired; otherwise the task
                    // ends without writing.
                    if (status != 5 && status != 3) {
                        if (!manager.tokenStore.isTokenExpired(entry)) {
                            return;
                        }
                        updated = manager.refreshToken(entry);
                    } else {
                        updated = manager.registerWithServer(entry);
                    }
                } catch (InstallationException ex) {
                    // A server failure goes to the manager, and nothing is written back.
                    manager.notifyFailure(ex);
                    return;
                }
                synchronized (lock) {
                    AppInfo app = manager.app;
                    app.ensureActive();
                    CrossProcessLock processLock = CrossProcessLock.acquire(app.context);
                    try {
                        manager.store.writeEntry(updated);
                    } finally {
                        if (processLock != null) {
                            processLock.release();
                        }
                    }
                }
                synchronized (manager) {
                    String newFid = updated.fid;
                    // listeners are told when the new entry has status 4 with an id that is new or was not at status 4 before
                    if (updated.status == 4 && !TextUtils.isEmpty(newFid)
                            && (!TextUtils.equals(entry.fid, newFid) || entry.status != 4)) {
                        for (FidChangeListener listener : manager.fidListeners) {
                            FirebaseMessaging messaging = listener.messaging;
                            // Listeners whose messaging has no token yet are skipped.
                            if (messaging.getTokenWithoutTriggeringSync() == null) {
                                continue;
                            }
                            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                                Log.d("FirebaseMessaging", "FID Change detected! Triggering re-sync");
                            }
                            // Checking and scheduling under the messaging monitor starts an
                            // immediate sync only if none is already scheduled or running.
                            synchronized (messaging) {
                                if (!messaging.syncScheduledOrRunning) {
                                    messaging.syncWithDelaySecondsInternal(0L);
                                }
                            }
                        }
                    }
                }
                // The cached id is written under the manager's monitor, the same monitor that
                // guards the listener loop above.
                if (updated.status == 4) {
                    String fid = updated.fid;
                    synchronized (manager) {
                        manager.cachedFid = fid;
                    }
                }
                // The outcome is judged on the updated entry: status 5 reports an
                // InstallationException, 2 or 1 reports an IOException, and any other value goes
                // to notifyStateReached.
                int status = updated.status;
                if (status == 5) {
                    manager.notifyFailure(new InstallationException());
                } else if (status == 2 || status == 1) {
                    manager.notifyFailure(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                } else {
                    manager.notifyStateReached(updated);
                }
                return;
            }
            default:
                manager.triggerRegistration();
                return;
        }
    }
}
