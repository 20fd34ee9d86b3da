/*
 * Keeps the installation state for one app and issues auth tokens locally. triggerRegistration
 * queues a FidSyncTask on a single daemon thread, and both registerWithServer and refreshToken end
 * in issueToken. Each result or error is passed to the waiting TokenCallbacks, and both notify
 * methods hold this instance's monitor while they walk the callback list.
 */
package unnamed;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Firebase Installations for one app: the stored installation, its registration and auth token,
 * and the callbacks waiting on them. No installations server is reached: registering keeps the id
 * and issues a token here.
 */
public class FidManager implements FidHolder {
    public static final Object lock = new Object();
    /** How long an issued token lasts. */
    public static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600000L;

    public final AppInfo app;
    public final InstallationStore store;
    public final TokenStore tokenStore = new TokenStore();
    public final HashSet<FidChangeListener> fidListeners = new HashSet<>();
    public final ArrayList<TokenCallback> callbacks = new ArrayList<>();
    /**
     * A single thread, so queued sync tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("firebase-installations"));
    public String cachedFid;

    public FidManager(AppInfo app) {
        this.app = app;
        this.store = new InstallationStore(app);
    }

    /** Registers or refreshes the installation in the background. */
    public void triggerRegistration() {
        executor.execute(new FidSyncTask(this, 1));
    }

    public InstallationEntry registerWithServer(InstallationEntry entry) throws InstallationException {
        return issueToken(entry);
    }

    public InstallationEntry refreshToken(InstallationEntry entry) throws InstallationException {
        // Only an entry with status 4, the status issueToken itself sets, may be refreshed; any
        // other status fails.
        if (entry.status != 4) {
            throw new InstallationException();
        }
        return issueToken(entry);
    }

    static InstallationEntry issueToken(InstallationEntry entry) {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        long now = System.currentTimeMillis();
        // The new entry keeps the old fid and gets 32 random bytes as a 43-character unpadded
        // URL-safe Base64 token. It expires TOKEN_LIFETIME_MS after now: 604,800,000 ms, or seven
        // days.
        return new InstallationEntry(entry.fid, 4,
                Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), now + TOKEN_LIFETIME_MS, now);
    }

    public synchronized void notifyFailure(Exception exception) {
        for (Iterator<TokenCallback> it = callbacks.iterator(); it.hasNext(); ) {
            // A callback that returns true is finished and is removed through the iterator, which
            // avoids a ConcurrentModificationException; a callback that returns false stays for a
            // later event.
            if (it.next().onFailure(exception)) {
                it.remove();
            }
        }
    }

    public synchronized void notifyStateReached(InstallationEntry entry) {
        for (Iterator<TokenCallback> it = callbacks.iterator(); it.hasNext(); ) {
            if (it.next().onMessage(entry)) {
                it.remove();
            }
        }
    }
}
