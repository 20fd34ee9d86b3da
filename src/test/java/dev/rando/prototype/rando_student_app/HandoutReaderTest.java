/*
 * Drives the "rando/handout_reader" platform view: open creates it with the session token, the
 * handout path and the initial paragraph identity, then calls start. The view's WebViewClient
 * fetches handout files from the Backend's HandoutRoutes and must refuse other paths, origins,
 * methods and oversized files. Notes go through the NoteSyncBridge registered as RandoAppNotes.
 * request sends an op as JSON, then polls the main looper until the view runs a RandoAppNotesReply
 * script for that id, and dartGot checks the calls the view sent to Dart. The handout origin is
 * set as a system property before each test and cleared after it.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import dev.rando.backend.Backend;
import dev.rando.backend.HandoutRoutes;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.HandoutWebView;
import unnamed.NoteSyncBridge;

/** The handout reader platform view "rando/handout_reader", its page client and notes bridge. */
@RunWith(RobolectricTestRunner.class)
public class HandoutReaderTest {
    /**
     * A 64-character session token, registered on the server and passed to the view as token.
     */
    static final String TOKEN = "7".repeat(64);
    static final String PAGE = "/handouts/unit-3.html";
    static final byte[] HTML = "<html><body><p data-note-id=\"p-1\" data-content-revision=\"rev-1\">Cells</p></body></html>"
            .getBytes(StandardCharsets.UTF_8);
    /**
     * Carries the same grade, subject, unit, note id and revision as initialParagraph and the
     * HTML's data attributes.
     */
    static final String IDENTITY = "{\"grade\":7,\"subject\":\"biology\",\"unitId\":\"unit-3\",\"noteId\":\"p-1\",\"contentRevision\":\"rev-1\"}";

    final Backend backend = Backend.start();
    /**
     * Registers paragraph p-1 of handout-3 at rev-1 plus two files; tests later add files, change
     * the paragraph or revoke the token.
     */
    final HandoutRoutes server = HandoutRoutes.install(backend, "/handouts/").session(TOKEN).paragraph("handout-3", "p-1", "rev-1")
            .file(PAGE, "text/html; charset=utf-8", HTML).file("/handouts/style.css", "text/css", "p{margin:0}".getBytes(StandardCharsets.UTF_8));
    DartSide dart;

    @Before
    public void pointTheHandoutSiteHere() {
        // The view reads this property to find the handout origin; stop clears it so it does not
        // carry into other tests.
        System.setProperty("rando.handout.origin", backend.origin);
    }

    @After
    public void stop() {
        System.clearProperty("rando.handout.origin");
        backend.stop();
    }

    /**
     * expiresAt is in epoch milliseconds; open asserts that start succeeds even when the expiry is
     * already past.
     */
    HandoutWebView open(int id, long expiresAt) throws Exception {
        dart = new DartSide();
        Map<String, Object> args = ExamDraftsTest.args("apiOrigin", backend.origin, "path", PAGE, "token", TOKEN, "expiresAt", expiresAt,
                "handoutId", "handout-3", "noteOwnerScope", "student-1", "initialParagraph",
                ExamDraftsTest.args("grade", 7, "subject", "biology", "unitId", "unit-3", "noteId", "p-1", "contentRevision", "rev-1"));
        HandoutWebView view = (HandoutWebView) dart.createView(id, "rando/handout_reader", args);
        assertEquals("success", dart.call("rando/handout_reader/" + id, "start", null).kind);
        return view;
    }

    static WebResourceResponse fetch(HandoutWebView view, String method, String url, boolean mainFrame) {
        return shadowOf(view.webView).getWebViewClient().shouldInterceptRequest(view.webView, DartSide.pageRequest(method, url, mainFrame));
    }

    /** The page's call of RandoAppNotes.request and the reply the app gives it. */
    JSONObject request(HandoutWebView view, String id, String json) throws Exception {
        ShadowWebView page = shadowOf(view.webView);
        ((NoteSyncBridge) page.getJavascriptInterface("RandoAppNotes")).request(id, json);
        // The reply script reads RandoAppNotesReply("id", json) followed by two trailing
        // characters. Cutting the prefix and those last two characters leaves the JSON argument.
        String prefix = "window.RandoAppNotesReply && window.RandoAppNotesReply(\"" + id + "\",";
        // Up to 1000 rounds of idle plus 10 ms sleep, about 10 s: idle runs work posted to the
        // main thread, and the sleep gives work off that thread time to post its reply.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = page.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                return new JSONObject(script.substring(prefix.length(), script.length() - 2));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + id);
    }

    boolean dartGot(String call) {
        // Idles first, so calls posted to the main looper reach appCalls before the exact string
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dart.appCalls.contains(call);
    }

    @Test
    public void handoutLoadsAndNotesAreSavedLoadedAndRemoved() throws Exception {
        HandoutWebView view = open(11, System.currentTimeMillis() + 600000);
        ShadowWebView page = shadowOf(view.webView);
        String url = backend.origin + PAGE;
        assertEquals(url, page.getLastLoadedUrl());
        WebResourceResponse html = fetch(view, "GET", url, true);
        assertArrayEquals(HTML, html.getData().readAllBytes());
        // The handout HTML is served unchanged, with a Content-Security-Policy that starts with
        // default-src 'none'.
        assertTrue(html.getResponseHeaders().get("Content-Security-Policy").startsWith("default-src 'none'"));
        assertEquals("text/css", fetch(view, "GET", backend.origin + "/handouts/style.css", false).getMimeType());

        WebViewClient client = page.getWebViewClient();
        // onPageFinished injects the reply function. Answering that script's callback with null
        // makes the view evaluate RandoAppNotesTarget for the initial paragraph, which the page
        // answers with targetResult found.
        client.onPageFinished(view.webView, url);
        assertTrue(String.valueOf(page.getLastEvaluatedJavascript()), page.getLastEvaluatedJavascript().contains("window.RandoAppNotesReply = function"));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertTrue(page.getLastEvaluatedJavascript().startsWith("window.RandoAppNotesTarget && window.RandoAppNotesTarget({"));
        ((NoteSyncBridge) page.getJavascriptInterface("RandoAppNotes")).targetResult("found");
        assertTrue(dartGot("rando/handout_reader/11 status ready"));
        assertTrue(dartGot("rando/handout_reader/11 targetResult found"));

        // A save with the paragraph identity and text returns state current, stores one note on
        // the server and tells Dart notesChanged.
        JSONObject saved = request(view, "1", "{\"op\":\"save\",\"payload\":{\"identity\":" + IDENTITY + ",\"text\":\"mitochondria\"}}");
        assertEquals("current", saved.getString("state"));
        assertEquals(1, server.notes.size());
        assertTrue(dartGot("rando/handout_reader/11 notesChanged null"));

        JSONObject note = request(view, "2", "{\"op\":\"load\"}").getJSONArray("notes").getJSONObject(0);
        assertEquals("mitochondria", note.getJSONObject("paragraph").getString("text"));
        // The remove payload reuses the loaded note's id and generation. Its idempotencyKey joins
        // grade, subject, unit, note id and revision with colons.
        JSONObject remove = new JSONObject().put("id", note.getString("id")).put("identity", new JSONObject(IDENTITY))
                .put("idempotencyKey", "7:biology:unit-3:p-1:rev-1").put("generation", note.getString("generation"))
                .put("annotationVersion", 1).put("reviewVersion", 1).put("requestId", "remove-1");
        assertTrue(request(view, "3", new JSONObject().put("op", "remove").put("payload", remove).toString()).getBoolean("acknowledged"));
        assertEquals(0, server.notes.size());
    }

    @Test
    public void expiredOrRevokedSession() throws Exception {
        // An expiry 1 ms in the past makes the view report status expired after start.
        open(12, System.currentTimeMillis() - 1);
        assertTrue(dartGot("rando/handout_reader/12 status expired"));

        HandoutWebView view = open(13, System.currentTimeMillis() + 600000);
        server.revoke(TOKEN);
        // The server refuses the session: the bridge closes for good, Dart is told, the page gets no reply.
        NoteSyncBridge notes = (NoteSyncBridge) shadowOf(view.webView).getJavascriptInterface("RandoAppNotes");
        notes.request("1", "{\"op\":\"load\"}");
        // The load runs against the server, so this polls up to 500 times 10 ms for the expired
        // status to reach Dart.
        for (int i = 0; i < 500 && !dartGot("rando/handout_reader/13 status expired"); i++) {
            Thread.sleep(10);
        }
        assertTrue(dartGot("rando/handout_reader/13 status expired"));
        notes.request("2", "{\"op\":\"load\"}");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was evaluated on this page, so a null last script shows the second request got
        // no reply.
        assertNull(shadowOf(view.webView).getLastEvaluatedJavascript());
        assertEquals(403, fetch(view, "GET", backend.origin + PAGE, true).getStatusCode());
    }

    @Test
    public void requestsOutsideTheAllowedPathsOrOverTheLimitAreBlocked() throws Exception {
        HandoutWebView view = open(14, System.currentTimeMillis() + 600000);
        // One byte over 16 MiB.
        server.file("/handouts/huge.png", "image/png", new byte[16 * 1024 * 1024 + 1]);
        // other.html is under /handouts/ but is not the handout's path, so the main-frame request
        // is refused.
        assertEquals(403, fetch(view, "GET", backend.origin + "/handouts/other.html", true).getStatusCode());
        assertEquals(403, fetch(view, "GET", "https://elsewhere.example/handouts/style.css", false).getStatusCode());
        assertEquals(403, fetch(view, "POST", backend.origin + "/handouts/style.css", false).getStatusCode());
        // The oversized file is refused with 403, and the view reports status incomplete.
        assertEquals(403, fetch(view, "GET", backend.origin + "/handouts/huge.png", false).getStatusCode());
        assertTrue(dartGot("rando/handout_reader/14 status incomplete"));
        // Returning true keeps the WebView from navigating to the other origin.
        assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView,
                DartSide.pageRequest("GET", "https://elsewhere.example/", true)));
        assertFalse(dart.appCalls.toString(), dart.appCalls.contains("rando/handout_reader/14 status ready"));
    }

    @Test
    public void saveThatConflictsOnTheServer() throws Exception {
        HandoutWebView view = open(15, System.currentTimeMillis() + 600000);
        // The server moves p-1 to rev-2 while the saved identity still names rev-1, so the save
        // gets status 409 and stores nothing.
        server.paragraph("handout-3", "p-1", "rev-2");
        JSONObject reply = request(view, "1", "{\"op\":\"save\",\"payload\":{\"identity\":" + IDENTITY + ",\"text\":\"old\"}}");
        assertEquals(409, reply.getInt("status"));
        assertEquals(0, server.notes.size());
        // The page is told the notes changed, so it reloads them.
        assertTrue(dartGot("rando/handout_reader/15 notesChanged null"));
    }
}
