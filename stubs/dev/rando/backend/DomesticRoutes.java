package dev.rando.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the backend's domestic notification routes, the server side of the app's
 * DirectNotificationTask and DomesticNotificationService. A test or the example grants access keys
 * to devices and changes each access key's inbox; the routes answer from that:
 * - POST /domestic/session {access, device, stamp}: for a granted access key and its device, opens
 *   a session under a new random authority, valid for sessionMillis, and answers its snapshot;
 *   403 otherwise.
 * - GET /domestic/stream with "Authorization: Bearer authority": 401 for an unknown authority, 410
 *   for an expired session; else one snapshot JSON a line: the current one first, again on every
 *   change of the inbox and at least every 20 s, with a blank line each second in between, until
 *   the session expires.
 * A snapshot is {authority, expiresAt, serverTime, activity, unread} and, while a call rings,
 * {callId, callExpiresAt} (times in epoch milliseconds).
 */
public final class DomesticRoutes {
    private static final class Inbox {
        String activity = "";
        boolean unread;
        String callId;
        long callExpiresAt;
    }

    private static final class Session {
        final String access;
        final long expiresAt;

        Session(String access, long expiresAt) {
            this.access = access;
            this.expiresAt = expiresAt;
        }
    }

    /** How long a new session lasts, in milliseconds. */
    public volatile long sessionMillis = 3600000L;
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Inbox> inboxes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private long version;

    public DomesticRoutes(Backend backend) {
        backend.route("/domestic/session", this::open).route("/domestic/stream", this::stream);
    }

    /** Lets device open sessions with access. */
    public synchronized void grant(String access, String device) {
        devices.put(access, device);
        inboxes.putIfAbsent(access, new Inbox());
    }

    /** A new activity in the inbox of access: it becomes unread. */
    public synchronized void message(String access, String activity) {
        inboxes.get(access).activity = activity;
        inboxes.get(access).unread = true;
        changed();
    }

    /** A call rings for access for millis from now; callId is 32 lowercase hex. */
    public synchronized void ring(String access, String callId, long millis) {
        inboxes.get(access).callId = callId;
        inboxes.get(access).callExpiresAt = System.currentTimeMillis() + millis;
        changed();
    }

    public synchronized void hangUp(String access) {
        inboxes.get(access).callId = null;
        changed();
    }

    private void changed() {
        version++;
        notifyAll();
    }

    private void open(HttpExchange exchange) throws IOException {
        String snapshot = null;
        try {
            JSONObject request = new JSONObject(Backend.body(exchange, 4096));
            String access = request.getString("access");
            synchronized (this) {
                if ("POST".equals(exchange.getRequestMethod()) && request.length() == 3
                        && request.getString("device").equals(devices.get(access))
                        && request.getString("stamp").matches("[a-f0-9]{64}")) {
                    byte[] random = new byte[32];
                    new SecureRandom().nextBytes(random);
                    StringBuilder authority = new StringBuilder();
                    for (byte b : random) {
                        authority.append(String.format("%02x", b & 255));
                    }
                    Session session = new Session(access, System.currentTimeMillis() + sessionMillis);
                    sessions.put(authority.toString(), session);
                    snapshot = snapshot(authority.toString(), session);
                }
            }
        } catch (JSONException e) {
            Backend.replyJson(exchange, 400, "{}");
            return;
        }
        if (snapshot == null) {
            Backend.replyJson(exchange, 403, "{}");
        } else {
            Backend.replyJson(exchange, 200, snapshot);
        }
    }

    private void stream(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String authority = header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
        Session session;
        synchronized (this) {
            session = sessions.get(authority);
        }
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            Backend.replyJson(exchange, session == null ? 401 : 410, "{}");
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long sent = -1;
        long sentAt = 0;
        while (true) {
            String line;
            synchronized (this) {
                long left = session.expiresAt - System.currentTimeMillis();
                if (version == sent && left > 0) {
                    try {
                        wait(Math.min(left, 1000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (session.expiresAt <= System.currentTimeMillis()) {
                    return;
                }
                // The snapshot again at least every 20 s (the app's proof of a live stream), and a
                // blank line each second in between.
                long now = System.currentTimeMillis();
                boolean due = version != sent || now - sentAt >= 20000L;
                line = due ? snapshot(authority, session) + "\n" : "\n";
                if (due) {
                    sent = version;
                    sentAt = now;
                }
            }
            // Fails once the app has closed the stream, which ends this exchange.
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private String snapshot(String authority, Session session) {
        Inbox inbox = inboxes.get(session.access);
        long now = System.currentTimeMillis();
        return "{\"authority\":" + JSONObject.quote(authority) + ",\"expiresAt\":" + session.expiresAt
                + ",\"serverTime\":" + now + ",\"activity\":" + JSONObject.quote(inbox.activity)
                + ",\"unread\":" + inbox.unread + (inbox.callId != null && inbox.callExpiresAt > now
                ? ",\"callId\":" + JSONObject.quote(inbox.callId) + ",\"callExpiresAt\":" + inbox.callExpiresAt : "") + "}";
    }
}
