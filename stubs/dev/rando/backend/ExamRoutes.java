package dev.rando.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend routes for exam assets: GET /v2/exams/{examId}/asset?path={path} with
 * "Authorization: Bearer {access}". It serves the assets a test gives it to the access tokens the
 * test grants for that exam: an unknown or revoked token gets 401, a token granted for another
 * exam 403, an unknown path 404.
 */
public final class ExamRoutes {
    /** Asset bodies by "examId path", each with its content type. */
    final Map<String, String> types = new ConcurrentHashMap<>();
    final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /** The exam each access token may read. */
    final Map<String, String> grants = new ConcurrentHashMap<>();
    final Set<String> revoked = ConcurrentHashMap.newKeySet();

    public static ExamRoutes install(Backend backend) {
        ExamRoutes routes = new ExamRoutes();
        backend.route("/v2/exams/", routes::handle);
        return routes;
    }

    public ExamRoutes asset(String examId, String path, String contentType, byte[] body) {
        types.put(examId + " " + path, contentType);
        bodies.put(examId + " " + path, body);
        return this;
    }

    public ExamRoutes grant(String access, String examId) {
        grants.put(access, examId);
        return this;
    }

    public void revoke(String access) {
        revoked.add(access);
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        String query = exchange.getRequestURI().getRawQuery();
        if (parts.length != 5 || !parts[4].equals("asset") || query == null || !query.startsWith("path=")
                || !exchange.getRequestMethod().equals("GET")) {
            Backend.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String examId = parts[3];
        String path = URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String access = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        String exam = grants.get(access);
        if (exam == null || revoked.contains(access)) {
            Backend.reply(exchange, 401, "text/plain", new byte[0]);
        } else if (!exam.equals(examId)) {
            Backend.reply(exchange, 403, "text/plain", new byte[0]);
        } else if (!bodies.containsKey(examId + " " + path)) {
            Backend.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            Backend.reply(exchange, 200, types.get(examId + " " + path), bodies.get(examId + " " + path));
        }
    }
}
