/*
 * Runs on a worker thread and does all network and parsing work there. Every outcome goes back
 * through the Handler held by the host: on success a StartExamTask carrying the vault proof, the
 * parsed snapshot and the start time; on any exception a lambda that answers "unavailable".
 * readText caps the reply, and readSnapshot rejects inconsistent replies before a session can
 * start.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a domestic notification session off the main thread (ChannelDispatcher kind 6 "start"):
 * POSTs {access, device, stamp} as JSON to origin + "/domestic/session" over HTTPS and reads the
 * first snapshot from the reply. StartExamTask then starts the session on the main thread; any
 * failure answers "unavailable" there.
 */
public final class DirectNotificationTask implements Runnable {
    public final AppChannelRegistry host;
    public final String origin;
    public final String access;
    public final long generation;
    public final ResultCallback result;

    public DirectNotificationTask(AppChannelRegistry host, String origin, String access, long generation, ResultCallback result) {
        this.host = host;
        this.origin = origin;
        this.access = access;
        this.generation = generation;
        this.result = result;
    }

    @Override
    public void run() {
        // Both outcomes are posted through this Handler, so neither is answered on this worker
        // thread.
        Handler main = (Handler) host.activityAwarePlugins;
        try {
            // Loaded before any connection is opened; a failure here ends in the catch and answers
            // "unavailable".
            ProofToken proof = AppAuthVault.INSTANCE.load((MainActivity) host.context, origin);
            // Taken before the request goes out and handed to StartExamTask, so it predates the
            // whole round trip.
            long startTime = SystemClock.elapsedRealtime();
            HttpsURLConnection connection = (HttpsURLConnection) new URL(origin + "/domestic/session").openConnection();
            try {
                // A connect or read that exceeds 15 s throws, which also ends in "unavailable".
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The body has the form {"access": access, "device": deviceId, "stamp":
                // attestationResponse}, encoded as UTF-8 bytes.
                byte[] body = new JSONObject().put("access", access).put("device", proof.deviceId)
                        .put("stamp", proof.attestationResponse).toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Any status other than 200 becomes an IOException so that it reaches the single
                // catch below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                DomesticSnapshot snapshot;
                try (InputStream in = connection.getInputStream()) {
                    // The reply may be at most 8192 bytes; longer replies and malformed JSON both
                    // throw.
                    snapshot = readSnapshot(new JSONObject(readText(in, 8192)));
                }
                // Posted only after the snapshot has passed every check in readSnapshot.
                main.post(new StartExamTask(host, generation, origin, proof, snapshot, startTime, result));
            } finally {
                // Runs on success and on failure, before the catch posts its answer.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Catches every Exception, whether IOException, JSONException or a failed cast, and
            // answers all of them with the same "unavailable".
            main.post(() -> host.sendDirectNotification(generation, result, "unavailable"));
        }
    }

    /** Reads at most limit bytes of UTF-8 text; more fails. */
    static String readText(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // The size is checked after each write. An 8192-byte reply therefore passes, while an
        // 8193-byte reply fails during the read that pushes it past the limit.
        while ((read = in.read(buffer)) >= 0) {
            bytes.write(buffer, 0, read);
            if (bytes.size() > limit) {
                throw new IOException("Reply too large");
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A snapshot as the server sends it: {authority, expiresAt, serverTime, activity, unread} and,
     * while a call rings, {callId (32 lowercase hex), callExpiresAt}.
     */
    public static DomesticSnapshot readSnapshot(JSONObject json) throws JSONException {
        String authority = json.getString("authority");
        String activity = json.getString("activity");
        // isNull is true both for a missing key and for JSON null, so either form means that no
        // call is ringing.
        String callId = json.isNull("callId") ? null : json.getString("callId");
        Long callExpiresAt = json.isNull("callExpiresAt") ? null : json.getLong("callExpiresAt");
        // Rejects an empty authority, a callId without callExpiresAt or the reverse, and any
        // callId that is not exactly 32 lowercase hex characters. For example, callId "AB…" in
        // uppercase fails.
        if (authority.isEmpty() || (callId == null) != (callExpiresAt == null)
                || (callId != null && !callId.matches("[a-f0-9]{32}"))) {
            throw new JSONException("Invalid snapshot");
        }
        // expiresAt, serverTime and unread are required; getLong and getBoolean throw
        // JSONException when any of them is missing.
        return new DomesticSnapshot(authority, json.getLong("expiresAt"), json.getLong("serverTime"), activity,
                json.getBoolean("unread"), callId, callExpiresAt);
    }
}
