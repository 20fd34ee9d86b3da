/*
 * Tracks one notification session for the whole process in static fields and keeps its lasting
 * part as JSON in an atomic file in the no-backup directory. startSession checks the generation
 * and the stored attestation, writes a fresh store and installs the session. publishUpdate then
 * merges each snapshot for that session into the store, cancels a superseded call notification and
 * calls the publish callback. Launch intents record taps that consumeTap, takeLaunchData and
 * clearTapIfMatches later read or clear. reset increments the generation, drops the in-memory
 * state, deletes the file and stops the service. Instance methods lock the object, so the shared
 * statics stay consistent only when every caller goes through INSTANCE.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AtomicFile;

import dev.rando.prototype.rando_student_app.DomesticNotificationService;
import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class DomesticNotifications {
    /**
     * Incremented by each reset; a session or connection is accepted only while the generation it
     * was started with still equals this value.
     */
    public static long generation;
    /**
     * The running session, compared by identity in isCurrentSession, stopSession and getStatus;
     * null after reset.
     */
    public static DomesticSession session;
    /**
     * Registered by setConnection so that reset can disconnect it.
     */
    public static HttpsURLConnection connection;
    /**
     * elapsedRealtime of the last successful publishUpdate; 0 means no update since the last
     * reset.
     */
    public static long lastConnectedAt;
    /**
     * The reason reported by getStatus: "starting" after startSession, "connected" after
     * publishUpdate, or the state passed to reset.
     */
    public static String connectionState = "off";
    /**
     * Long.MIN_VALUE marks that allowRefresh has not yet let a refresh through.
     */
    public static long lastThrottleAt = Long.MIN_VALUE;
    public static final DomesticNotifications INSTANCE = new DomesticNotifications();
    /**
     * Maps an event id to its elapsedRealtime expiry; rememberId fills it and publishUpdate checks
     * it to skip calls already seen.
     */
    public static final LinkedHashMap recentIds = new LinkedHashMap<>();
    /**
     * Holds the pending call tap offered by takeLaunchData; cleared when a stored call is
     * replaced, by clearTapIfMatches and by reset.
     */
    public static final TapRelay callTapState = new TapRelay(17, false);

    // The store is kept in a single atomic file capped at 8 KiB.
    public static JSONObject readStore(Context context) {
        try {
            // A missing file reads as an empty object, so a fresh install behaves like an empty
            // store.
            File file = new File(context.getNoBackupFilesDir(), "domestic-notifications.v1");
            AtomicFile atomicFile = new AtomicFile(file);
            if (!atomicFile.getBaseFile().exists()) {
                return new JSONObject();
            }
            // A file over 8192 bytes fails the requirement instead of being parsed.
            if (atomicFile.getBaseFile().length() <= 8192L) {
                byte[] bytes = atomicFile.readFully();
                return new JSONObject(new String(bytes, ByteUtils.UTF_8));
            }
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            return null;
        } catch (IOException | JSONException e) {
            // IO and JSON errors are rethrown unchecked, so callers get them without declaring
            // them.
            throw sneakyThrow(e);
        }
    }

    public static boolean isStoreValid(Context context, JSONObject store) {
        // True only while the wall-clock "until" lies ahead and the stored "stamp" equals the
        // attestation response now loaded for the stored "origin"; a missing key or any other
        // exception gives false.
        try {
            if (store.optLong("until") > System.currentTimeMillis()) {
                String origin = store.getString("origin");
                if (AppAuthVault.INSTANCE.load(context, origin).attestationResponse.equals(store.getString("stamp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void writeStore(Context context, JSONObject store) {
        try {
            String json = store.toString();
            byte[] bytes = json.getBytes(ByteUtils.UTF_8);
            // The size check comes before the file is opened, so an oversized store leaves the
            // previous contents untouched.
            if (bytes.length <= 8192) {
                AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "domestic-notifications.v1"));
                // AtomicFile writes to a side file and swaps it in on finishWrite, so a reader
                // sees either the old or the new store; on failure failWrite discards the partial
                // write and the error is rethrown.
                FileOutputStream stream = file.startWrite();
                try {
                    stream.write(bytes);
                    file.finishWrite(stream);
                    return;
                } catch (Exception e) {
                    file.failWrite(stream);
                    throw e;
                }
            }
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final synchronized void publishUpdate(DomesticNotificationService service, DomesticSession current,
            DomesticSnapshot snapshot, long delayMillis, boolean channelsChanged, PublishCallback publish)
            throws JSONException {
        // Nothing is read or written unless the session is still current and the snapshot carries
        // its authority and expiry; the stored stamp must also match, which rejects an update
        // meant for a store that a newer session has replaced.
        if (!isCurrentSession(service, current) || !snapshot.authority.equals(current.authority)
                || snapshot.expiresAt != current.expiresAt) {
            throw new IllegalStateException("Check failed.");
        }
        JSONObject store = readStore(service);
        if (!Checks.areEqual(store.optString("stamp"), current.stamp)) {
            throw new IllegalStateException("Check failed.");
        }
        boolean incomingChanged = false;
        // The activity counts as changed only while unread, so a read or unchanged activity never
        // sets a new notice.
        boolean activityChanged = snapshot.unread && !Checks.areEqual(store.optString("activity"), snapshot.activity);

        Number callUntilValue = snapshot.callExpiresAt;
        long callUntil;
        if (callUntilValue != null) {
            long callExpiresAt = callUntilValue.longValue();
            long serverTime = snapshot.serverTime;
            if (delayMillis < 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Remaining call time in milliseconds: callExpiresAt 100000, serverTime 70000 and
            // delay 5000 give 25000, which is then raised to at least 0 and capped at the
            // session's remaining time.
            callUntil = callExpiresAt - serverTime - delayMillis;
            if (callUntil < 0L) {
                callUntil = 0L;
            }
            long remaining = current.deadline - SystemClock.elapsedRealtime();
            if (callUntil > remaining) {
                callUntil = remaining;
            }
        } else {
            callUntil = 0L;
        }

        // Expired ids are pruned first, so containsKey below matches only ids remembered within
        // the last two minutes.
        long now = SystemClock.elapsedRealtime();
        LinkedHashMap ids = recentIds;
        Iterator iterator = ids.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((Number) entry.getValue()).longValue() <= now) {
                iterator.remove();
            }
        }

        // A call is only offered while it is still valid and has not been seen recently.
        String incomingId = snapshot.callId;
        if (incomingId == null || callUntil <= 0L || ids.containsKey(incomingId)) {
            incomingId = null;
        }

        String storedCall = store.optString("call");
        // If the stored call differs from the incoming one, including when no call is incoming,
        // its notification is cancelled and its tap and presentation marks are dropped.
        if (storedCall.length() > 0 && !storedCall.equals(incomingId)) {
            new NotifierWrapper(service).cancel(109, "rando-push:call:".concat(storedCall));
            store.remove("callTap");
            store.remove("presentedCall");
            callTapState.pending = null;
        }

        // Only a call not yet presented counts as incoming, so the callback is offered each call
        // once.
        if (incomingId != null && !Checks.areEqual(store.optString("presentedCall"), incomingId)) {
            incomingChanged = true;
        }

        store.put("activity", snapshot.activity).put("unread", snapshot.unread);
        // callUntil is stored as a wall-clock expiry so handleLaunchIntent and takeLaunchData can
        // compare it with currentTimeMillis; with no call it equals the current time.
        store.put("call", incomingId == null ? "" : incomingId).put("callUntil", System.currentTimeMillis() + callUntil);
        if (activityChanged) {
            store.put("notice", snapshot.activity);
        }

        // Once nothing is unread, the notice and tap are dropped and the message notification is
        // cancelled.
        if (!snapshot.unread) {
            store.remove("notice");
            store.remove("tap");
            new NotifierWrapper(service).cancel(7381, "rando-domestic:message");
        }

        // The store is written before publishing, but presentedCall is written only after publish
        // returns, so if publish throws, the next update offers the same call again.
        writeStore(service, store);
        lastConnectedAt = SystemClock.elapsedRealtime();
        connectionState = "connected";
        // Without a channel change nothing is published and presentedCall stays unset, so
        // incomingChanged is still true on the next update.
        if (channelsChanged) {
            publish.publish(activityChanged, incomingChanged ? incomingId : null, callUntil);
            if (incomingChanged) {
                store.put("presentedCall", incomingId);
                writeStore(service, store);
            }
        }
    }

    public final synchronized void clearTapIfMatches(Context context, String stamp, String origin, String tapId) {
        JSONObject store = readStore(context);
        // Does nothing unless the store is valid and belongs to the given stamp.
        if (isStoreValid(context, store) && Checks.areEqual(store.optString("stamp"), stamp)) {
            String storedTap = store.optString("callTap");
            if (storedTap.length() <= 0) {
                storedTap = null;
            }

            // A non-null tapId must equal the stored call tap; a null tapId skips this check.
            if (tapId != null && !tapId.equals(storedTap)) {
                return;
            }

            TapRelay state = callTapState;
            PendingCallTap pending = state.pending;
            // A pending tap for the same stamp and origin is always dropped, but the stored
            // callTap is removed only when the pending tap id equals it.
            if (pending != null && pending.stamp.equals(stamp) && pending.origin.equals(origin)) {
                String pendingTap = pending.tapId;
                if (pendingTap != null && pendingTap.equals(storedTap)) {
                    store.remove("callTap");
                    writeStore(context, store);
                }
                state.pending = null;
            }
        }
    }

    public final synchronized void handleLaunchIntent(MainActivity activity, Intent intent) {
        try {
            if (intent != null) {
                String notice = intent.getStringExtra("rando_domestic_notice");
                if (notice != null) {
                    // The extra is removed before handling so the same intent is not processed
                    // twice; an unreadable or invalid store then ends handling silently.
                    intent.removeExtra("rando_domestic_notice");
                    JSONObject store;
                    try {
                        store = readStore(activity);
                    } catch (Exception e) {
                        return;
                    }
                    if (!isStoreValid(activity, store)) {
                        return;
                    }
                    // An "inbox" notice with a stored notice copies it into "tap" for consumeTap;
                    // any other value, or "inbox" with no stored notice, is treated as a call id.
                    if (notice.equals("inbox")) {
                        String storedNotice = store.optString("notice");
                        if (storedNotice.length() > 0) {
                            store.put("tap", store.getString("notice"));
                            writeStore(activity, store);
                            return;
                        }
                    }
                    // The call id must equal the stored call and its callUntil must still lie
                    // ahead; the id is then recorded as callTap for takeLaunchData and its
                    // notification is cancelled.
                    if (!notice.equals(store.optString("call"))
                            || store.optLong("callUntil") <= System.currentTimeMillis()) {
                        return;
                    }
                    store.put("callTap", notice);
                    new NotifierWrapper(activity).cancel(109, "rando-push:call:".concat(notice));
                    writeStore(activity, store);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Allows at most one refresh every 10 seconds.
    public final boolean allowRefresh() {
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            long last = lastThrottleAt;
            // The first call is always allowed; with the last refresh at 5000, a call at 14999 is
            // refused and one at 15000 is allowed and becomes the new mark.
            if (last == Long.MIN_VALUE || now - last >= 10000L) {
                lastThrottleAt = now;
                return true;
            }
        }
        return false;
    }

    public final synchronized boolean isCurrentSession(Context context, DomesticSession expected) {
        boolean current = false;
        try {
            // All four must hold: the same session object, a matching generation, a deadline still
            // ahead on elapsedRealtime and an unchanged attestation; an exception while loading
            // counts as not current.
            if (session == expected && isGeneration(expected.generation)
                    && expected.deadline > SystemClock.elapsedRealtime()
                    && AppAuthVault.INSTANCE.load(context, expected.origin).attestationResponse.equals(expected.stamp)) {
                current = true;
            }
        } catch (Exception e) {
        }
        return current;
    }

    // Connected only if the service reported within the last 45 seconds and is still running this session.
    public final synchronized boolean isConnected(Context context) {
        DomesticSession current = session;
        boolean connected = false;
        if (current == null) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        long last = lastConnectedAt;
        long elapsed = now - last;
        // last > 0 requires at least one update since reset, and the active service must still
        // hold this exact session and be able to show notifications.
        if (last > 0L && 0L <= elapsed && elapsed < 45000L && isCurrentSession(context, current)) {
            DomesticNotificationService active = DomesticNotificationService.activeInstance;
            if (active != null) {
                try {
                    if (active.currentSession == current && active.canShowNotifications()) {
                        connected = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return connected;
    }

    public final synchronized void startSession(Context context, long generation, String origin, String stamp,
            DomesticSnapshot snapshot, long localOffset) throws IOException, URISyntaxException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // The generation must be the current one, so a start issued before a reset is refused; the
        // stamp must equal the stored attestation for the origin.
        if (!isGeneration(generation) || !AppAuthVault.INSTANCE.load(context, origin).attestationResponse.equals(stamp)) {
            throw new IllegalStateException("Check failed.");
        }
        long limit = snapshot.expiresAt;
        long serverTime = snapshot.serverTime;
        if (localOffset < 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // expiresAt 600000, serverTime 540000 and localOffset 2000 leave 58000 ms; a result of
        // zero or less is refused.
        long remaining = limit - serverTime - localOffset;
        if (remaining < 0L) {
            remaining = 0L;
        }
        if (remaining <= 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The deadline uses elapsedRealtime, which wall-clock changes do not move, while the
        // stored "until" uses wall-clock time, which, unlike elapsedRealtime, keeps its meaning
        // across a reboot.
        DomesticSession next = new DomesticSession(generation, origin, stamp, snapshot.authority, limit,
                SystemClock.elapsedRealtime() + remaining);
        // The store is rebuilt from scratch, dropping any call, tap or notice left from an earlier
        // session.
        JSONObject store = new JSONObject().put("stamp", stamp).put("origin", origin).put("authority", snapshot.authority)
                .put("until", System.currentTimeMillis() + remaining).put("activity", snapshot.activity)
                .put("unread", snapshot.unread);
        writeStore(context, store);
        // The session is installed only after the store is written, so a failed write leaves the
        // previous session in place.
        session = next;
        connectionState = "starting";
    }

    public final synchronized boolean isGeneration(long expected) {
        return generation == expected;
    }

    /**
     * Whether push messages should show: false while the session's stream reported within the
     * last 45 seconds, since the service then shows the unread state itself.
     */
    public final synchronized boolean isMessagingEnabled() {
        long elapsed = SystemClock.elapsedRealtime() - lastConnectedAt;
        // True when there is no session, when no update has arrived since reset, or when the last
        // update is 45 seconds old or more.
        return session == null || lastConnectedAt <= 0L || elapsed < 0L || elapsed >= 45000L;
    }

    public final synchronized Map takeLaunchData(Context context, String stamp, String origin) {
        JSONObject store = readStore(context);
        String callTap = store.optString("callTap");
        // A call tap counts only if it names the call now stored.
        if (callTap.length() <= 0 || !callTap.equals(store.optString("call"))) {
            callTap = null;
        }

        boolean active = isStoreValid(context, store) && Checks.areEqual(store.optString("stamp"), stamp)
                && store.optLong("callUntil") > System.currentTimeMillis();

        // The tap, or null when the store is invalid, has another stamp or the call has expired,
        // is offered to callTapState so clearTapIfMatches can match it later; the returned map
        // asks the caller to open that call.
        callTapState.offer(stamp, origin, active ? callTap : null);
        return active && callTap != null ? MapUtils.mapOf(new KeyValuePair("id", callTap), new KeyValuePair("action", "open")) : null;
    }

    public final synchronized void reset(Context context, String state) {
        // Incrementing the generation invalidates every session and connection started before this
        // reset, including ones still held by running code.
        generation += 1L;
        session = null;
        lastConnectedAt = 0L;
        connectionState = state;
        lastThrottleAt = Long.MIN_VALUE;
        recentIds.clear();
        HttpURLConnection previous = connection;
        connection = null;
        callTapState.pending = null;
        // Disconnect errors are ignored so the rest of the teardown still runs.
        if (previous != null) {
            try {
                previous.disconnect();
            } catch (Exception e) {
            }
        }

        try {
            // The store is read before it is deleted to find the call notification to cancel;
            // failures here are ignored.
            String call = readStore(context).optString("call");
            String callId = call.length() > 0 ? call : null;
            if (callId != null) {
                new NotifierWrapper(context).cancel(109, "rando-push:call:".concat(callId));
            }
        } catch (Exception e) {
        }

        try {
            AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "domestic-notifications.v1"));
            file.delete();
            // If the file survives deletion the check fails, but the nested finally blocks still
            // cancel the message notification and stop the service, and stopService runs even if
            // the cancel throws.
            if (file.getBaseFile().exists()) {
                throw new IllegalStateException("Check failed.");
            }
        } finally {
            try {
                new NotifierWrapper(context).cancel(7381, "rando-domestic:message");
            } finally {
                context.stopService(new Intent(context, DomesticNotificationService.class));
            }
        }
    }

    public final synchronized void stopSession(DomesticNotificationService service, DomesticSession current, String state) {
        // Only the session that is still current can trigger a reset, so a service holding an
        // older session cannot tear down a newer one.
        if (session == current && isGeneration(current.generation)) {
            reset(service, state);
        }
    }

    public final synchronized Map getStatus(Context context) {
        DomesticSession current = session;
        // running and connected stay false unless enabled; running compares the active service's
        // session with this one by identity.
        boolean enabled = current != null && isCurrentSession(context, current);
        boolean running = false;
        if (enabled) {
            DomesticNotificationService active = DomesticNotificationService.activeInstance;
            running = (active != null ? active.currentSession : null) == current;
        }
        boolean connected = enabled && isConnected(context);

        KeyValuePair[] entries = new KeyValuePair[5];
        entries[0] = new KeyValuePair("supported", Boolean.TRUE);
        entries[1] = new KeyValuePair("enabled", enabled);
        entries[2] = new KeyValuePair("running", running);
        entries[3] = new KeyValuePair("connected", connected);
        entries[4] = new KeyValuePair("reason", connectionState);
        return MapUtils.mapOf(entries);
    }

    // Remembers an event id for two minutes; at most 64 ids are tracked.
    public final synchronized void rememberId(String eventId) {
        long now = SystemClock.elapsedRealtime();
        LinkedHashMap ids = recentIds;
        Iterator iterator = ids.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((Number) entry.getValue()).longValue() <= now) {
                iterator.remove();
            }
        }

        // Each id gets an expiry 120000 ms ahead; once 64 live ids are held, new ids are dropped
        // but known ones still have their expiry extended.
        if (ids.size() < 64 || ids.containsKey(eventId)) {
            ids.put(eventId, now + 120000L);
        }
    }

    public final synchronized boolean consumeTap(Context context, String origin, String stamp) {
        JSONObject store = readStore(context);
        // The tap is removed and the store written whenever origin and stamp match, so a tap is
        // reported only once; the result says whether one was present.
        if (isStoreValid(context, store) && Checks.areEqual(store.optString("origin"), origin)
                && Checks.areEqual(store.optString("stamp"), stamp)) {
            String tap = store.optString("tap");
            boolean hadTap = tap.length() > 0;
            store.remove("tap");
            writeStore(context, store);
            return hadTap;
        }
        return false;
    }

    public final synchronized void setConnection(long expectedGeneration, HttpsURLConnection connectionToClose) {
        // Refuses a connection opened under a generation that a reset has since replaced;
        // otherwise it replaces the registered connection.
        if (!isGeneration(expectedGeneration)) {
            throw new IllegalStateException("Check failed.");
        }
        connection = connectionToClose;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
