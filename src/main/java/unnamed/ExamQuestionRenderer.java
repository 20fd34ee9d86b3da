package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The exam question platform view. Its page, https://rando-content.invalid/exam.html, is the app
 * asset flutter_assets/assets/exam/question.html, served from memory by
 * LocalContentWebViewClient together with the question's images. Dart drives it over
 * "rando/exam_question/<id>" (QuestionChannelHandler); the page answers through the JavaScript
 * interface RandoQuestion: rendered(token), contentHeight(token, px), choice(token, 1..4) and
 * failed(token), where token is the one setQuestionContent was given. The first failure claims
 * the view (ownerRef) for good and is sent to Dart as "renderFailure".
 */
public final class ExamQuestionRenderer implements QuestionHost {
    public static final String PAGE_URL = "https://rando-content.invalid/exam.html";
    private static final Pattern THEME_KEY = Pattern.compile("^[A-Za-z][A-Za-z0-9]{0,31}$");
    private static final Pattern THEME_TEXT = Pattern.compile("^[#A-Za-z0-9 ,.()%-]{0,64}$");

    public final WebView webView;
    public final MethodChannel bridge;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final byte[] examHtml;
    public final String baseUrl = PAGE_URL;
    public final AtomicReference<String> ownerRef = new AtomicReference<>();
    /** For offline-bundle images: true while the exam session may still show them. */
    public final LongSupplier sessionCheck;
    public volatile boolean disposed;
    public volatile String ownerToken;
    public boolean rendered;
    public Long pendingRevision;
    public long renderRevision;
    public double contentHeight;
    public String failureCode;
    /** The answer input is enabled. */
    public boolean answerEnabled;
    public LinkedHashMap theme;

    /**
     * args: answerOnly; origin; authMode, access, expires, studentCookie; for prepared exam images
     * preparedBundleId, studentId, examId, version, endsAt; for offline bundles lease and
     * sessionGeneration; practiceQuestionId, assetEndpoint or questionId for the network source;
     * assets {path: {mime, bytes}} for images given up front.
     */
    public ExamQuestionRenderer(Context context, int id, Map<?, ?> args, BinaryMessenger messenger, ExamAssetsSession session) throws IOException {
        this.examHtml = readAsset(context, "flutter_assets/assets/exam/question.html");
        this.bridge = new MethodChannel(messenger, ProtoUtil.scopedPath(id, "rando/exam_question/"));
        this.sessionCheck = () -> session != null && !session.closed && !disposed;
        LinkedHashMap staticAssets = null;
        if (args.get("assets") instanceof Map) {
            staticAssets = new LinkedHashMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) args.get("assets")).entrySet()) {
                Map<?, ?> asset = (Map<?, ?>) entry.getValue();
                staticAssets.put(entry.getKey(), new KeyValuePair((String) asset.get("mime"), (byte[]) asset.get("bytes")));
            }
        }
        String practiceId = text(args, "practiceQuestionId");
        String endpoint = text(args, "assetEndpoint");
        this.webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setBlockNetworkLoads(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(false);
        webView.setLongClickable(false);
        webView.setOnLongClickListener(new LongClickBlocker());
        webView.addJavascriptInterface(this, "RandoQuestion");
        webView.setWebViewClient(new LocalContentWebViewClient(this, context, URI.create(PAGE_URL), staticAssets,
                text(args, "preparedBundleId"), number(args, "expires"), session != null ? session.cache : null,
                text(args, "origin"), text(args, "access"), text(args, "studentId"), text(args, "examId"),
                text(args, "version"), number(args, "endsAt"), text(args, "lease"), session != null ? session.store : null,
                text(args, "sessionGeneration"), practiceId != null ? new StudentRef(practiceId) : null,
                endpoint != null ? new SequenceRef(endpoint) : null, text(args, "questionId"), text(args, "authMode"),
                text(args, "studentCookie")));
        bridge.setMethodCallHandler(new QuestionChannelHandler(this, Boolean.TRUE.equals(args.get("answerOnly"))));
        webView.loadUrl(PAGE_URL);
    }

    private static String text(Map<?, ?> args, String key) {
        Object value = args.get(key);
        return value instanceof String ? (String) value : null;
    }

    private static long number(Map<?, ?> args, String key) {
        Object value = args.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    private static byte[] readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** An empty 403 that the WebView does not cache. */
    public static WebResourceResponse blockedResponse(ExamQuestionRenderer renderer) {
        return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", Collections.singletonMap("Cache-Control", "no-store"), new ByteArrayInputStream(new byte[0]));
    }

    /** A whole number (Integer or Long) as a Long; anything else is null. */
    public static Long asLong(Object value) {
        return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : null;
    }

    /** Answer-only content is a JSON object whose "options" holds 1 to 4 answers. */
    public static boolean isAnswerOnlyJson(String content) {
        try {
            JSONArray options = new JSONObject(content).getJSONArray("options");
            return options.length() >= 1 && options.length() <= 4;
        } catch (Exception e) {
            return false;
        }
    }

    /** Usable: not disposed and no failure claimed. */
    public boolean checkAvailable() {
        return !disposed && ownerRef.get() == null;
    }

    public LinkedHashMap buildStateMessage(Object value, boolean failed) {
        LinkedHashMap message = new LinkedHashMap();
        message.put("renderRevision", renderRevision);
        message.put("value", value);
        message.put("failed", failed);
        return message;
    }

    /**
     * The theme as JavaScript literals: up to 32 entries whose keys are identifiers and whose
     * values are booleans, finite numbers or short plain strings. null if anything else.
     */
    public LinkedHashMap normalizeTheme(Object arguments) {
        if (!(arguments instanceof Map) || ((Map<?, ?>) arguments).size() > 32) {
            return null;
        }
        LinkedHashMap result = new LinkedHashMap();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) arguments).entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            String literal;
            if (value instanceof Boolean) {
                literal = value.toString();
            } else if (value instanceof Number && Double.isFinite(((Number) value).doubleValue())) {
                literal = value.toString();
            } else if (value instanceof String && THEME_TEXT.matcher((String) value).matches()) {
                literal = JSONObject.quote((String) value);
            } else {
                return null;
            }
            if (!(key instanceof String) || !THEME_KEY.matcher((String) key).matches()) {
                return null;
            }
            result.put(key, literal);
        }
        return result;
    }

    /**
     * Claims the view for a failure, once: only for the current token (or any, when token is
     * null). The failure is sent to Dart on the main thread.
     */
    public void claimOwnerAndPost(String reason, String token) {
        if (disposed || (token != null && !token.equals(ownerToken))) {
            return;
        }
        if (ownerRef.compareAndSet(null, reason)) {
            handler.post(new TaskRunnable(this, reason, token, 7));
        }
    }

    public void send(String reason, String token) {
        if (!disposed) {
            bridge.invokeMethod("renderFailure", buildStateMessage(reason, true));
        }
    }

    @JavascriptInterface
    public void rendered(String token) {
        handler.post(new RenderPostTask(this, token, Boolean.TRUE, 2));
    }

    @JavascriptInterface
    public void contentHeight(String token, double height) {
        if (height >= 0 && height < 1e6) {
            handler.post(new ContentHeightUpdate(this, token, height));
        }
    }

    @JavascriptInterface
    public void choice(String token, int index) {
        handler.post(new DeferredRunnable(this, token, index));
    }

    @JavascriptInterface
    public void failed(String token) {
        claimOwnerAndPost("renderer", token);
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
        bridge.setMethodCallHandler(null);
        webView.stopLoading();
        webView.removeJavascriptInterface("RandoQuestion");
        webView.destroy();
    }
}
