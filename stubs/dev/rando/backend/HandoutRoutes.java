package dev.rando.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend routes for the handout reader: the handout site's files a test gives it
 * (under a path prefix), and the notes API under /v2/learning/: GET handouts (the API versions),
 * GET notes (pages of a handout's notes), POST notes (save), DELETE notes (remove). It keeps the
 * notes it is sent, one per paragraph (handoutId, identity.noteId). A save whose
 * identity.contentRevision is not the paragraph's current revision, or a remove of an older
 * generation, conflicts (409). A request needs a session token the test gave (Bearer or the
 * __Host-rando_student cookie): another gets 401.
 */
public final class HandoutRoutes {
    final Map<String, String> types = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** The current content revision of each paragraph, by "handoutId noteId". */
    final Map<String, String> paragraphs = new ConcurrentHashMap<>();
    /** The notes kept, in the order first saved. */
    public final List<JSONObject> notes = new ArrayList<>();
    final Map<String, JSONObject> receipts = new HashMap<>();
    int revision;
    int nextId;

    public static HandoutRoutes install(Backend backend, String filePrefix) {
        HandoutRoutes routes = new HandoutRoutes();
        backend.route(filePrefix, routes::file);
        backend.route("/v2/learning/", routes::learning);
        return routes;
    }

    public HandoutRoutes file(String path, String contentType, byte[] body) {
        types.put(path, contentType);
        files.put(path, body);
        return this;
    }

    public HandoutRoutes session(String token) {
        sessions.add(token);
        return this;
    }

    public void revoke(String token) {
        sessions.remove(token);
    }

    public HandoutRoutes paragraph(String handoutId, String noteId, String contentRevision) {
        paragraphs.put(handoutId + " " + noteId, contentRevision);
        return this;
    }

    /** 0 when the request carries an accepted session, else the status to answer. */
    int check(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7)
                : cookie != null && cookie.startsWith("__Host-rando_student=") ? cookie.substring(21) : "";
        return sessions.contains(token) ? 0 : 401;
    }

    void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int status = check(exchange);
        if (status != 0 || !files.containsKey(path)) {
            Backend.reply(exchange, status != 0 ? status : 404, "text/plain", new byte[0]);
            return;
        }
        Backend.reply(exchange, 200, types.get(path), files.get(path));
    }

    void learning(HttpExchange exchange) throws IOException {
        int status = check(exchange);
        if (status != 0) {
            Backend.reply(exchange, status, "text/plain", new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        try {
            JSONObject reply;
            if (path.equals("/v2/learning/handouts") && method.equals("GET")) {
                reply = new JSONObject().put("handoutParagraphsVersion", 1).put("noteMutationVersion", 2).put("noteSaveVersion", 2);
            } else if (path.equals("/v2/learning/notes") && method.equals("GET")) {
                reply = page(query(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/v2/learning/notes") && method.equals("POST")) {
                reply = save(new JSONObject(Backend.body(exchange, 65536)));
            } else if (path.equals("/v2/learning/notes") && method.equals("DELETE")) {
                reply = remove(new JSONObject(Backend.body(exchange, 65536)));
            } else {
                reply = null;
            }
            if (reply == null) {
                Backend.reply(exchange, 404, "text/plain", new byte[0]);
            } else if (reply.has("status")) {
                Backend.replyJson(exchange, reply.getInt("status"), reply.toString());
            } else {
                Backend.replyJson(exchange, 200, reply.toString());
            }
        } catch (JSONException | RuntimeException e) {
            Backend.reply(exchange, 400, "text/plain", new byte[0]);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    synchronized JSONObject page(Map<String, String> query) throws JSONException {
        List<JSONObject> handout = new ArrayList<>();
        for (JSONObject note : notes) {
            if (note.getString("handoutId").equals(query.get("handoutId"))) {
                handout.add(note);
            }
        }
        int start = query.containsKey("cursor") ? Integer.parseInt(query.get("cursor")) : 0;
        int end = Math.min(handout.size(), start + Integer.parseInt(query.get("limit")));
        return new JSONObject().put("notesPageVersion", 2).put("collectionRevision", String.valueOf(revision))
                .put("notes", new JSONArray(handout.subList(start, end))).put("total", handout.size())
                .put("nextCursor", end < handout.size() ? String.valueOf(end) : JSONObject.NULL);
    }

    synchronized JSONObject save(JSONObject request) throws JSONException {
        String requestId = request.getString("requestId");
        if (receipts.containsKey(requestId)) {
            return receipts.get(requestId);
        }
        String handoutId = request.getString("handoutId");
        JSONObject paragraph = request.getJSONObject("paragraph");
        JSONObject identity = paragraph.getJSONObject("identity");
        String noteId = identity.getString("noteId");
        if (!request.getString("action").equals("save")
                || !identity.getString("contentRevision").equals(paragraphs.get(handoutId + " " + noteId))) {
            return new JSONObject().put("status", 409);
        }
        JSONObject note = find(handoutId, noteId);
        if (note == null) {
            note = new JSONObject().put("id", "note-" + ++nextId).put("handoutId", handoutId).put("generation", "0")
                    .put("annotationVersion", 1).put("reviewVersion", 1);
            notes.add(note);
        }
        note.put("paragraphIdentity", identity).put("paragraph", paragraph)
                .put("generation", String.valueOf(Integer.parseInt(note.getString("generation")) + 1));
        revision++;
        JSONObject receipt = new JSONObject().put("ok", true).put("acknowledged", true).put("saveVersion", 2)
                .put("requestId", requestId).put("state", "current").put("note", new JSONObject(note.toString()));
        receipts.put(requestId, receipt);
        return receipt;
    }

    synchronized JSONObject remove(JSONObject request) throws JSONException {
        String id = request.getString("id");
        for (JSONObject note : notes) {
            if (note.getString("id").equals(id)) {
                if (!note.getString("generation").equals(request.getString("generation"))) {
                    return new JSONObject().put("status", 409);
                }
                notes.remove(note);
                revision++;
                return new JSONObject().put("ok", true).put("id", id).put("generation", request.getString("generation"))
                        .put("requestId", request.getString("requestId"));
            }
        }
        return null;
    }

    JSONObject find(String handoutId, String noteId) throws JSONException {
        for (JSONObject note : notes) {
            if (note.getString("handoutId").equals(handoutId) && note.getJSONObject("paragraphIdentity").getString("noteId").equals(noteId)) {
                return note;
            }
        }
        return null;
    }
}
