/*
 * Acts as the WebView client for one exam page. shouldInterceptRequest serves the in-memory exam
 * document and a bundled font, and checks every other sub-resource against origin, render-token
 * and path rules. An accepted image is answered by the first configured source: a static map, an
 * asset cache, a bank store, or an HTTPS fetch from origin. The renderer object is shared state
 * for all of them: its owner token, disposed flag and session check gate each response, and
 * claimOwnerAndPost receives every reported failure. Navigation away from the base URL, TLS errors
 * and a lost render process are also turned into blocks or reports.
 */
package unnamed;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Serves the exam page from memory and only allowlisted image sub-resources, and blocks every
 * other request. Each failure is reported through renderer.claimOwnerAndPost with a reason:
 * "connection", "session", "image" or "renderer".
 */
public final class LocalContentWebViewClient extends WebViewClient {
    public final StudentRef practiceSource;
    public final ExamQuestionRenderer renderer;
    public final String version;
    /**
     * A null authMode selects cookie authentication with a direct path URL; any other value
     * selects bearer authentication against an asset endpoint.
     */
    public final String authMode;
    public final URI baseUri;
    public final String bearerToken;
    public final OfflineBundleStore bankSource;
    public final String leaseId;
    public final String examId;
    public final ExamAssetCache fetcher;
    public final String preparedBundleId;
    /**
     * Keyed by raw request path; each value is a KeyValuePair of MIME type and byte array. When
     * non-null it is the only source consulted.
     */
    public final Map staticAssets;
    public final String origin;
    public final String studentId;
    /**
     * Epoch milliseconds compared with System.currentTimeMillis; a value equal to the current time
     * already counts as expired.
     */
    public final long sessionExpiresAt;
    public final String questionId;
    public final SequenceRef questionSource;
    public final String studentCookie;
    public final String sessionGeneration;
    /**
     * Only forwarded to the asset cache read and never checked here.
     */
    public final long endsAt;
    public final Context context;

    /**
     * Stores every argument by reference; the staticAssets map passed in is kept as is, not
     * copied.
     */
    public LocalContentWebViewClient(ExamQuestionRenderer renderer, Context context, URI baseUri, LinkedHashMap staticAssets, String preparedBundleId, long sessionExpiresAt, ExamAssetCache fetcher, String origin, String bearerToken, String studentId, String examId, String version, long endsAt, String leaseId, OfflineBundleStore bankSource, String sessionGeneration, StudentRef practiceSource, SequenceRef questionSource, String questionId, String authMode, String studentCookie) {
        super();
        this.renderer = renderer;
        this.context = context;
        this.baseUri = baseUri;
        this.staticAssets = staticAssets;
        this.preparedBundleId = preparedBundleId;
        this.sessionExpiresAt = sessionExpiresAt;
        this.fetcher = fetcher;
        this.origin = origin;
        this.bearerToken = bearerToken;
        this.studentId = studentId;
        this.examId = examId;
        this.version = version;
        this.endsAt = endsAt;
        this.leaseId = leaseId;
        this.bankSource = bankSource;
        this.sessionGeneration = sessionGeneration;
        this.practiceSource = practiceSource;
        this.questionSource = questionSource;
        this.questionId = questionId;
        this.authMode = authMode;
        this.studentCookie = studentCookie;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final long sessionExpiresAt = this.sessionExpiresAt;
        final URI baseUri = this.baseUri;
        final String origin = this.origin;
        final StudentRef practiceSource = this.practiceSource;
        final ExamQuestionRenderer renderer = this.renderer;
        final String authMode = this.authMode;
        URI contentUri;
        String renderToken;
        try {
            String httpMethod = request.getMethod();
            String originalUrl = request.getUrl().toString();
            boolean forMainFrame = request.isForMainFrame();

            // 1: the exam document, 2: a sub-resource, 3: anything else (blocked)
            int requestKind;
            // A GET that is not for the main frame becomes kind 2 whatever its URL. A main-frame
            // GET counts only if it is exactly the exam URL, and any POST becomes kind 3.
            if (!"GET".equals(httpMethod)) requestKind = 3;
            else if (!forMainFrame) requestKind = 2;
            else if ("https://rando-content.invalid/exam.html".equals(originalUrl)) requestKind = 1;
            else requestKind = 3;
            if (requestKind == 3)
                return ExamQuestionRenderer.blockedResponse(renderer);
            if (requestKind == 1) {
                // An empty exam document is blocked rather than served as a blank page.
                if (renderer.examHtml.length == 0) return ExamQuestionRenderer.blockedResponse(renderer);
                return new WebResourceResponse("text/html", "utf-8", 200, "OK", MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("Cache-Control", "no-store"), new KeyValuePair("X-Content-Type-Options", "nosniff")}), new ByteArrayInputStream(renderer.examHtml));
            }
            String resourceUrl = request.getUrl().toString();
            contentUri = new URI(resourceUrl);
            // The font is matched before the origin checks, since its host differs from baseUri.
            // It is streamed from the app's assets, and a failure to open it is reported as
            // "connection".
            if (Checks.areEqual(contentUri.toString(), "https://rando-content.invalid/font.ttf")) {
                try {
                    InputStream fontStream = this.context.getAssets().open("flutter_assets/assets/fonts/Vazirmatn.ttf");
                    return new WebResourceResponse("font/ttf", null, fontStream);
                } catch (Exception exception) {
                    renderer.claimOwnerAndPost("connection", null);
                    return ExamQuestionRenderer.blockedResponse(renderer);
                }
            }
            // Only same-origin HTTPS sub-resources without user info or fragment are served
            if (!Checks.areEqual(contentUri.getScheme(), "https") || !Checks.areEqual(contentUri.getHost(), baseUri.getHost()) || contentUri.getPort() != baseUri.getPort() || contentUri.getRawUserInfo() != null || contentUri.getRawFragment() != null) {
                return ExamQuestionRenderer.blockedResponse(renderer);
            }
            String rawQuery = contentUri.getRawQuery();
            // A missing query is treated as "", which never matches. The query must be exactly the
            // prefix and 32 lowercase hex digits, so uppercase hex or any extra parameter fails.
            if (!Pattern.compile("^__rando_render=[a-f0-9]{32}$").matcher(rawQuery == null ? "" : rawQuery).matches()) {
                return ExamQuestionRenderer.blockedResponse(renderer);
            }
            // Case is ignored, so ".PNG" matches as well as ".png".
            Pattern pattern = Pattern.compile("^/bank-assets/[A-Za-z0-9_./-]+\\.(png|jpg|jpeg|webp|gif|svg)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            if (!pattern.matcher(contentUri.getRawPath()).matches()) return ExamQuestionRenderer.blockedResponse(renderer);

            // This check is still needed after the regex, because the character class admits '.'
            // and '/'. For example "/bank-assets/../x.png" matches the pattern but is stopped
            // here.
            if (MimeTypes.contains(contentUri.getRawPath(), "..")) return ExamQuestionRenderer.blockedResponse(renderer);
            // The render token follows the "__rando_render=" prefix
            renderToken = contentUri.getRawQuery().substring(15);
        } catch (Exception exception) {
            // URI parse errors and any other failure in the checks are blocked without a report,
            // because no token has been established yet.
            return ExamQuestionRenderer.blockedResponse(renderer);
        }

        try {
            // A token that differs from ownerToken, a disposed renderer, or an ownerRef that
            // already holds a value all stop the request before any source is tried.
            if (renderer.disposed || !renderToken.equals(renderer.ownerToken) || renderer.ownerRef.get() != null) {
                return ExamQuestionRenderer.blockedResponse(renderer);
            }

            // Sources are tried in a fixed order: the static map, then the asset cache, then the
            // bank store, then the network. The first configured source answers alone and never
            // falls through.
            Map staticAssets = this.staticAssets;
            if (staticAssets != null) {
                // Each entry pairs a MIME type (first) with the bytes (second). A path missing from
                // the map is blocked.
                KeyValuePair asset = (KeyValuePair) staticAssets.get(contentUri.getRawPath());
                if (asset == null) return ExamQuestionRenderer.blockedResponse(renderer);
                String assetMimeType = (String) asset.first;
                Map headers = Collections.singletonMap("Cache-Control", "no-store");
                return new WebResourceResponse(assetMimeType, null, 200, "OK", headers, new ByteArrayInputStream((byte[]) asset.second));
            }

            if (this.preparedBundleId != null) {
                // The session expiry is checked before reading the cache. An expired session is
                // reported with a null token.
                if (sessionExpiresAt <= System.currentTimeMillis()) {
                    renderer.claimOwnerAndPost("session", null);
                    return ExamQuestionRenderer.blockedResponse(renderer);
                }
                ExamAssetCache fetcher = this.fetcher;
                // A missing cache is turned into a BundleException, which the catch below reports
                // as "image".
                if (fetcher == null) throw new BundleException("unavailable");
                AssetResult cachedAsset = fetcher.readAsset(this.preparedBundleId, this.origin, this.bearerToken, this.sessionExpiresAt, this.studentId, this.examId, this.version, this.endsAt, contentUri.getRawPath());
                // Disposal is checked again after the read, so a renderer disposed while reading
                // gets a blocked response instead of the bytes.
                if (renderer.disposed) return ExamQuestionRenderer.blockedResponse(renderer);
                return new WebResourceResponse(cachedAsset.mimeType, null, 200, "OK", MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("Cache-Control", "no-store"), new KeyValuePair("X-Content-Type-Options", "nosniff")}), new ByteArrayInputStream(cachedAsset.content));
            }

            String leaseId = this.leaseId;
            if (leaseId != null) {
                OfflineBundleStore bankSource = this.bankSource;
                if (bankSource == null) throw new BundleException("unavailable");
                AssetResult bankAsset = bankSource.getImage(leaseId, this.origin, this.studentId, this.examId, this.sessionGeneration, contentUri.getRawPath());
                if (renderer.disposed) return ExamQuestionRenderer.blockedResponse(renderer);
                LongSupplier sessionCheck = renderer.sessionCheck;
                // A missing session check blocks without a report, and so does one that returns
                // false.
                if (sessionCheck == null || !(Boolean) sessionCheck.invoke()) return ExamQuestionRenderer.blockedResponse(renderer);
                return new WebResourceResponse(bankAsset.mimeType, null, 200, "OK", MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("Cache-Control", "no-store"), new KeyValuePair("X-Content-Type-Options", "nosniff")}), new ByteArrayInputStream(bankAsset.content));
            }

            // The endpoint is picked by the first non-null of practiceSource, questionSource and
            // questionId, and falls back to the exam endpoint.
            String assetPath;
            if (practiceSource != null) {
                assetPath = Sdk.concat("/v2/practice/descriptive/questions/", practiceSource.id, "/asset");
            } else if (questionSource != null) {
                assetPath = questionSource.assetPath();
            } else if (questionId != null) {
                assetPath = "/v2/bank/questions/" + questionId + "/asset";
            } else {
                assetPath = "/v2/exams/" + this.examId + "/asset";
            }
            URI assetUri;
            // With bearer auth and questionId "q7", the raw path "/bank-assets/img/1.png" is
            // encoded as "%2Fbank-assets%2Fimg%2F1.png". That gives origin +
            // "/v2/bank/questions/q7/asset?path=%2Fbank-assets%2Fimg%2F1.png".
            if (authMode == null) {
                String url = origin + contentUri.getRawPath();
                assetUri = new URI(url);
            } else if (practiceSource != null) {
                String rawPath = contentUri.getRawPath();
                String url = origin + assetPath + "?" + practiceSource.assetQuery(rawPath);
                assetUri = new URI(url);
            } else {
                String encodedPath = URLEncoder.encode(contentUri.getRawPath(), "UTF-8");
                String url = origin + assetPath + "?path=" + encodedPath;
                assetUri = new URI(url);
            }
            HttpsURLConnection connection = (HttpsURLConnection) assetUri.toURL().openConnection();
            try {
                // Redirects are not followed, so a 3xx answer reaches the status check as a
                // non-200 and is reported as "image".
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                if (authMode == null) {
                    String cookieHeader = "__Host-rando_student=".concat(this.studentCookie);
                    connection.setRequestProperty("Cookie", cookieHeader);
                } else {
                    // On the bearer path the expiry is checked again just before the request is
                    // sent.
                    if (sessionExpiresAt <= System.currentTimeMillis()) {
                        renderer.claimOwnerAndPost("session", null);
                        return ExamQuestionRenderer.blockedResponse(renderer);
                    }
                    connection.setRequestProperty("Authorization", "Bearer ".concat(this.bearerToken));
                }
                final int status = connection.getResponseCode();
                // 401 and 403 are reported as "session" with a null token. Any other non-200
                // status, for example 404, is reported as "image" with the render token.
                if (status != 200) {
                    if (status != 401 && status != 403) {
                        renderer.claimOwnerAndPost("image", renderToken);
                    } else {
                        renderer.claimOwnerAndPost("session", null);
                    }
                    return ExamQuestionRenderer.blockedResponse(renderer);
                }
                String mimeType = "";
                final String contentType = connection.getContentType();
                if (contentType != null) {
                    mimeType = MimeTypes.mediaType(contentType);
                }
                // A missing Content-Type leaves mimeType as "", which is not in the set, so the
                // request is blocked and reported as "image".
                boolean allowedType = Sets.setOf(new String[]{"image/png", "image/jpeg", "image/webp", "image/gif", "image/svg+xml"}).contains(mimeType);
                if (!allowedType) {
                    renderer.claimOwnerAndPost("image", renderToken);
                    return ExamQuestionRenderer.blockedResponse(renderer);
                }
                final InputStream stream = connection.getInputStream();
                byte[] bytes;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int read = stream.read(buffer);
                        if (read < 0)
                            break;
                        // Images are capped at 8 MiB
                        if (body.size() + read > 8 * 1024 * 1024) {
                            throw new IllegalArgumentException("Image too large");
                        }
                        body.write(buffer, 0, read);
                    }
                    bytes = body.toByteArray();
                } catch (Throwable readFailure) {
                    // The stream is closed with the read failure passed along, then the failure is
                    // rethrown to the outer handlers.
                    AppUtils.closeFinally(stream, readFailure);
                    throw readFailure;
                }
                stream.close();
                // Unlike the other branches, this response is built without an explicit status or
                // headers.
                return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(bytes));
            } finally {
                // Runs on every exit from the fetch block, including the blocked returns and the
                // thrown failures.
                connection.disconnect();
            }
        } catch (BundleException bundleOrAssetException) {
            if (renderToken != null) renderer.claimOwnerAndPost("image", renderToken);
            return ExamQuestionRenderer.blockedResponse(renderer);
        } catch (Exception exception) {
            // Any other failure, such as a timeout, a URI error or the size limit, is reported as
            // "connection".
            if (renderToken != null) renderer.claimOwnerAndPost("connection", renderToken);
            return ExamQuestionRenderer.blockedResponse(renderer);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        renderer.claimOwnerAndPost("renderer", null);
        // Returning true tells WebView the crash has been handled, so the app process is not ended
        // with it.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Navigation to any URL other than renderer.baseUrl is cancelled.
        return !Checks.areEqual(request.getUrl().toString(), renderer.baseUrl);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling makes the load fail rather than go on with the bad certificate, and the error
        // is then reported as "connection".
        handler.cancel();
        renderer.claimOwnerAndPost("connection", null);
    }
}
