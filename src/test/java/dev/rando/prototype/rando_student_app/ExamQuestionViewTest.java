/*
 * Drives the "rando/exam_question" platform view that DartSide.createView builds; its channel is
 * "rando/exam_question/" followed by the view id. Tests send questionContent, then read the render
 * token from the last script the WebView ran. They request page, font and image URLs through the
 * view's WebViewClient.shouldInterceptRequest, as the page would. Images come from a prepared
 * bundle, from the Backend under an access token, or from an assets map given at creation. The
 * bridge registered as RandoQuestion reports render, height and choice, and these reach Dart as
 * app calls.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import dev.rando.backend.Backend;
import dev.rando.backend.ExamRoutes;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ExamQuestionRenderer;

/** The exam question platform view "rando/exam_question" and its page client. */
@RunWith(RobolectricTestRunner.class)
public class ExamQuestionViewTest {
    /**
     * Twelve bytes that the routes and the assets map serve, compared byte for byte with what the
     * view returns.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
    /**
     * Question JSON with a stem, one image path and three options; the image path matches the
     * asset registered in the tests.
     */
    static final String CONTENT = "{\"stem\":\"2 + 2 = ?\",\"images\":[\"/bank-assets/q1/figure.png\"],\"options\":[\"3\",\"4\",\"5\"]}";
    /**
     * The content origin; image URLs are built by adding a path to it without a leading slash.
     */
    static final String PAGE = "https://rando-content.invalid/";

    static Map<String, Object> args(Object... pairs) {
        return ExamDraftsTest.args(pairs);
    }

    /** The render token the page was given with the content. */
    static String token(ShadowWebView page) {
        // Takes the second quoted argument of setQuestionContent, which must be 32 lowercase hex
        // characters, from the last evaluated script. Call it right after questionContent, before
        // another script replaces that text; the test fails if nothing matches.
        Matcher matcher = Pattern.compile("setQuestionContent\\('[^']*','([a-f0-9]{32})'\\)").matcher(page.getLastEvaluatedJavascript());
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    static int status(WebViewClient client, ExamQuestionRenderer view, String method, String url, boolean mainFrame) {
        WebResourceResponse response = client.shouldInterceptRequest(view.webView, DartSide.pageRequest(method, url, mainFrame));
        // -1 means the client returned null and did not intercept the request; otherwise this is
        // the response's HTTP status.
        return response == null ? -1 : response.getStatusCode();
    }

    @Test
    public void pageFontAndSealedImagesAreServedAndThePageReportsBack() throws Exception {
        Backend backend = Backend.start();
        ExamRoutes.install(backend).grant("access-1", "exam-7").asset("exam-7", "/bank-assets/q1/figure.png", "image/png", PNG);
        try {
            DartSide dart = new DartSide();
            long expires = System.currentTimeMillis() + 600000;
            Map<String, Object> exam = args("origin", backend.origin, "access", "access-1", "expires", expires, "studentId", "student-1",
                    "examId", "exam-7", "version", "5".repeat(64));
            // prepare copies the exam map and adds requestId and paths. The exam map itself later
            // gains preparedBundleId and endsAt, one hour ahead, before the view is created.
            Map<String, Object> prepare = new HashMap<>(exam);
            prepare.putAll(args("requestId", "req-1", "paths", Arrays.asList("/bank-assets/q1/figure.png")));
            exam.put("preparedBundleId", ((Map<?, ?>) dart.call("rando/exam_assets", "prepare", prepare).value).get("bundleId"));
            exam.put("endsAt", System.currentTimeMillis() + 3600000);
            ExamQuestionRenderer view = (ExamQuestionRenderer) dart.createView(5, "rando/exam_question", exam);
            ShadowWebView page = shadowOf(view.webView);
            WebViewClient client = page.getWebViewClient();
            // The view loads PAGE_URL, and the intercepted response for it carries the page script
            // that defines window.setQuestionContent.
            assertEquals(ExamQuestionRenderer.PAGE_URL, page.getLastLoadedUrl());
            WebResourceResponse html = client.shouldInterceptRequest(view.webView, DartSide.pageRequest("GET", ExamQuestionRenderer.PAGE_URL, true));
            assertTrue(new String(html.getData().readAllBytes(), StandardCharsets.UTF_8).contains("window.setQuestionContent"));
            WebResourceResponse font = client.shouldInterceptRequest(view.webView, DartSide.pageRequest("GET", PAGE + "font.ttf", false));
            assertEquals("font/ttf", font.getMimeType());
            // The font must be served as font/ttf and be more than 1000 bytes long.
            assertTrue(font.getData().readAllBytes().length > 1000);

            String channel = "rando/exam_question/5";
            assertEquals("success", dart.call(channel, "questionContent", args("content", CONTENT, "renderRevision", 1)).kind);
            String token = token(page);
            // Answers the evaluateJavascript callback with "true", as the page would after running
            // setQuestionContent.
            page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            WebResourceResponse image = client.shouldInterceptRequest(view.webView,
                    DartSide.pageRequest("GET", PAGE + "bank-assets/q1/figure.png?__rando_render=" + token, false));
            assertArrayEquals(PNG, image.getData().readAllBytes());

            ExamQuestionRenderer bridge = (ExamQuestionRenderer) page.getJavascriptInterface("RandoQuestion");
            // Each bridge call carries the current token; rendered and contentHeight 480.5 are
            // what contentHeight and renderStatus report below.
            bridge.rendered(token);
            bridge.contentHeight(token, 480.5);
            dart.call(channel, "answerState", args("renderRevision", 1, "enabled", true, "selected", 2));
            // answerState with selected 2 and enabled true becomes the script call
            // setAnswerState(2,true,0).
            assertEquals("window.setAnswerState && window.setAnswerState(2,true,0)", page.getLastEvaluatedJavascript());
            bridge.choice(token, 3);
            assertEquals(480.5, ((Map<?, ?>) dart.call(channel, "contentHeight", null).value).get("value"));
            assertEquals(Boolean.TRUE, ((Map<?, ?>) dart.call(channel, "renderStatus", null).value).get("value"));
            String calls = dart.appCalls.toString();
            assertTrue(calls, calls.contains(channel + " contentHeight {") && calls.contains("value=480.5"));
            // Matches a choice call whose argument map holds value=3 before its closing brace.
            assertTrue(calls, calls.matches(".*" + channel + " choice \\{[^}]*value=3.*"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void backendImagesNeedALiveSession() throws Exception {
        Backend backend = Backend.start();
        ExamRoutes exams = ExamRoutes.install(backend).grant("access-1", "exam-7").asset("exam-7", "/bank-assets/q1/figure.png", "image/png", PNG);
        try {
            DartSide dart = new DartSide();
            // No preparedBundleId is passed; the view gets the Backend origin with authMode bearer
            // and access-1 instead.
            ExamQuestionRenderer view = (ExamQuestionRenderer) dart.createView(6, "rando/exam_question", args("origin", backend.origin,
                    "authMode", "bearer", "access", "access-1", "expires", System.currentTimeMillis() + 600000, "examId", "exam-7"));
            ShadowWebView page = shadowOf(view.webView);
            String image = PAGE + "bank-assets/q1/figure.png?__rando_render=";
            dart.call("rando/exam_question/6", "questionContent", args("content", CONTENT, "renderRevision", 1));
            assertArrayEquals(PNG, page.getWebViewClient().shouldInterceptRequest(view.webView,
                    DartSide.pageRequest("GET", image + token(page), false)).getData().readAllBytes());

            exams.revoke("access-1");
            // After the revoke, revision 2 mints a new token. The image request with it gets 403,
            // and renderFailure reports "session".
            dart.call("rando/exam_question/6", "questionContent", args("content", CONTENT, "renderRevision", 2));
            assertEquals(403, status(page.getWebViewClient(), view, "GET", image + token(page), false));
            assertEquals("session", ((Map<?, ?>) dart.call("rando/exam_question/6", "renderFailure", null).value).get("value"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void subResourcesNeedTheCurrentRenderTokenAndAllowedPath() {
        DartSide dart = new DartSide();
        Map<String, Object> assets = new HashMap<>();
        assets.put("/bank-assets/q1/figure.png", args("mime", "image/png", "bytes", PNG));
        // The assets map is keyed by path, each entry giving a mime type and the bytes.
        ExamQuestionRenderer view = (ExamQuestionRenderer) dart.createView(3, "rando/exam_question", args("assets", assets));
        ShadowWebView page = shadowOf(view.webView);
        WebViewClient client = page.getWebViewClient();
        dart.call("rando/exam_question/3", "questionContent", args("content", CONTENT, "renderRevision", 1));
        String token = token(page);

        String image = PAGE + "bank-assets/q1/figure.png";
        // Only a GET with the current token on an allowed path succeeds. The cases after it each
        // break one rule: no token, a token of 32 zeros, POST, a path outside /bank-assets/, a
        // path holding "..", and another origin. A main-frame page on another origin is also
        // refused.
        assertEquals(200, status(client, view, "GET", image + "?__rando_render=" + token, false));
        assertEquals(403, status(client, view, "GET", image, false));
        assertEquals(403, status(client, view, "GET", image + "?__rando_render=" + "0".repeat(32), false));
        assertEquals(403, status(client, view, "POST", image + "?__rando_render=" + token, false));
        assertEquals(403, status(client, view, "GET", PAGE + "notes/q1.png?__rando_render=" + token, false));
        assertEquals(403, status(client, view, "GET", PAGE + "bank-assets/../q1.png?__rando_render=" + token, false));
        assertEquals(403, status(client, view, "GET", "https://elsewhere.example/bank-assets/q1/figure.png?__rando_render=" + token, false));
        assertEquals(403, status(client, view, "GET", "https://elsewhere.example/exam.html", true));

        // A newer content mints a new token: the old one no longer opens the image.
        dart.call("rando/exam_question/3", "questionContent", args("content", CONTENT, "renderRevision", 2));
        // Revision 2 replaced the token, so the one read before it now gets 403 while the new one
        // gets 200.
        assertEquals(403, status(client, view, "GET", image + "?__rando_render=" + token, false));
        assertEquals(200, status(client, view, "GET", image + "?__rando_render=" + token(page), false));
    }

    @Test
    public void invalidCallsAndTheRenderTimeout() {
        DartSide dart = new DartSide();
        // answerOnly makes the view take content as JSON holding options.
        ExamQuestionRenderer view = (ExamQuestionRenderer) dart.createView(4, "rando/exam_question", args("answerOnly", true));
        String channel = "rando/exam_question/4";
        // Answer-only content must be a JSON object with 1 to 4 options; revisions only go up.
        assertEquals("invalid-content", dart.call(channel, "questionContent", args("content", "<p>x</p>", "renderRevision", 1)).code);
        assertEquals("success", dart.call(channel, "questionContent", args("content", "{\"options\":[\"a\",\"b\"]}", "renderRevision", 5)).kind);
        // This content reuses revision 5 and is refused.
        assertEquals("invalid-content", dart.call(channel, "questionContent", args("content", "{\"options\":[\"a\"]}", "renderRevision", 5)).code);
        // A background given as url(...) is refused as invalid-theme, while a hex colour passes.
        assertEquals("invalid-theme", dart.call(channel, "themeState", args("background", "url(javascript:x)")).code);
        assertEquals("success", dart.call(channel, "themeState", args("background", "#102030", "dark", true)).kind);
        String theme = shadowOf(view.webView).getLastEvaluatedJavascript();
        // JSON key order is not fixed, so either order of background and dark is accepted.
        assertTrue(theme, theme.contains("{\"background\":\"#102030\",\"dark\":true}") || theme.contains("{\"dark\":true,\"background\":\"#102030\"}"));

        // The page never reports the content rendered: after 20 s the view fails for good.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // The view must have sent Dart a renderFailure call with value renderer on its own, before
        // Dart asks for it below.
        assertTrue(dart.appCalls.toString(), dart.appCalls.stream().anyMatch(c -> c.startsWith(channel + " renderFailure") && c.contains("value=renderer")));
        Map<?, ?> failure = (Map<?, ?>) dart.call(channel, "renderFailure", null).value;
        assertEquals("renderer", failure.get("value"));
        assertEquals(Boolean.TRUE, failure.get("failed"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) dart.call(channel, "renderStatus", null).value).get("value"));
    }
}
