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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Serves the exam page from memory and only allowlisted image sub-resources, and blocks every
 * other request. Each failure is reported through blocker.claimOwnerAndPost with a reason:
 * "connection", "session", "image" or "renderer".
 */
public final class LocalContentWebViewClient extends WebViewClient {
    public final StudentRef practiceSource;
    public final ExamQuestionRenderer blocker;
    public final String assetKey;
    public final String authMode;
    public final URI baseUri;
    public final String bearerToken;
    public final OfflineBundleStore bankSource;
    public final String bankId;
    public final String examId;
    public final ExamAssetCache fetcher;
    public final String html;
    public final Map staticAssets;
    public final String origin;
    public final String sessionKey;
    public final long sessionExpiresAt;
    public final String questionId;
    public final SequenceRef questionSource;
    public final String studentCookie;
    public final String userId;
    public final long version;
    public final Context context;

    public LocalContentWebViewClient(ExamQuestionRenderer blocker, Context context, URI baseUri, LinkedHashMap staticAssets, String html, long sessionExpiresAt, ExamAssetCache fetcher, String origin, String bearerToken, String sessionKey, String examId, String assetKey, long version, String bankId, OfflineBundleStore bankSource, String userId, StudentRef practiceSource, SequenceRef questionSource, String questionId, String authMode, String studentCookie) {
        super();
        this.blocker = blocker;
        this.context = context;
        this.baseUri = baseUri;
        this.staticAssets = staticAssets;
        this.html = html;
        this.sessionExpiresAt = sessionExpiresAt;
        this.fetcher = fetcher;
        this.origin = origin;
        this.bearerToken = bearerToken;
        this.sessionKey = sessionKey;
        this.examId = examId;
        this.assetKey = assetKey;
        this.version = version;
        this.bankId = bankId;
        this.bankSource = bankSource;
        this.userId = userId;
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
        final ExamQuestionRenderer blocker = this.blocker;
        final String authMode = this.authMode;
        URI contentUri;
        String renderToken;
        try {
            String httpMethod = request.getMethod();
            String originalUrl = request.getUrl().toString();
            boolean forMainFrame = request.isForMainFrame();

            // 1: the exam document, 2: a sub-resource, 3: anything else (blocked)
            int requestKind;
            // Non-GET requests are always blocked. Sub-resources go on to the checks below. The
            // only main-frame URL served is the fixed exam document.
            if (!"GET".equals(httpMethod)) requestKind = 3;
            else if (!forMainFrame) requestKind = 2;
            else if ("https://rando-content.invalid/exam.html".equals(originalUrl)) requestKind = 1;
            else requestKind = 3;
            if (requestKind == 3)
                return ExamQuestionRenderer.blockedResponse(blocker);
            if (requestKind == 1) {
                // An empty exam document is refused rather than served as a blank page.
                if (blocker.examHtml.length == 0) return ExamQuestionRenderer.blockedResponse(blocker);
                return new WebResourceResponse("text/html", "utf-8", 200, "OK", MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("Cache-Control", "no-store"), new KeyValuePair("X-Content-Type-Options", "nosniff")}), new ByteArrayInputStream(blocker.examHtml));
            }
            String resourceUrl = request.getUrl().toString();
            contentUri = new URI(resourceUrl);
            // The font is matched before the same-origin check, so it is served from app assets
            // whatever baseUri's host is. If the asset fails to open, "connection" is reported.
            if (Checks.areEqual(contentUri.toString(), "https://rando-content.invalid/font.ttf")) {
                try {
                    InputStream fontStream = this.context.getAssets().open("flutter_assets/assets/fonts/Vazirmatn.ttf");
                    return new WebResourceResponse("font/ttf", null, fontStream);
                } catch (Exception exception) {
                    blocker.claimOwnerAndPost("connection", null);
                    return ExamQuestionRenderer.blockedResponse(blocker);
                }
            }
            // Only same-origin HTTPS sub-resources without user info or fragment are served
            if (!Checks.areEqual(contentUri.getScheme(), "https") || !Checks.areEqual(contentUri.getHost(), baseUri.getHost()) || contentUri.getPort() != baseUri.getPort() || contentUri.getRawUserInfo() != null || contentUri.getRawFragment() != null) {
                return ExamQuestionRenderer.blockedResponse(blocker);
            }
            String rawQuery = contentUri.getRawQuery();
            // The query must be exactly "__rando_render=" followed by 32 lowercase hex digits. A
            // missing query is tested as "", which never matches.
            if (!Pattern.compile("^__rando_render=[a-f0-9]{32}$").matcher(rawQuery == null ? "" : rawQuery).matches()) {
                return ExamQuestionRenderer.blockedResponse(blocker);
            }
            // Case is ignored, so ".PNG" matches as well as ".png".
            Pattern pattern = Pattern.compile("^/bank-assets/[A-Za-z0-9_./-]+\\.(png|jpg|jpeg|webp|gif|svg)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            String s = contentUri.getRawPath();
            if (!pattern.matcher(s).matches()) return ExamQuestionRenderer.blockedResponse(blocker);

            // The path pattern admits '.' and '/', so ".." sequences are rejected by this separate
            // test.
            if (MimeTypes.contains(contentUri.getRawPath(), "..")) return ExamQuestionRenderer.blockedResponse(blocker);
            // The render token follows the "__rando_render=" prefix
            renderToken = contentUri.getRawQuery().substring(15);
        } catch (Exception exception) {
            return ExamQuestionRenderer.blockedResponse(blocker);
        }

        try {
            // A sub-resource is served only if the client is not disposed, the token equals
            // ownerToken, and ownerRef is still empty.
            if (blocker.disposed || !renderToken.equals(blocker.ownerToken) || blocker.ownerRef.get() != null) {
                return ExamQuestionRenderer.blockedResponse(blocker);
            }

            // Sources are tried in a fixed order: the static map, then the html fetcher, then the
            // bank store, then the network. The first configured source answers alone and never
            // falls through.
            Map staticAssets = this.staticAssets;
            if (staticAssets != null) {
                // Each entry pairs a MIME type (first) with the bytes (second). A path missing from
                // the map is blocked.
                KeyValuePair asset = (KeyValuePair) staticAssets.get(contentUri.getRawPath());
                if (asset == null) return ExamQuestionRenderer.blockedResponse(blocker);
                String assetMimeType = (String) asset.first;
                Map headers = Collections.singletonMap("Cache-Control", "no-store");
                return new WebResourceResponse(assetMimeType, null, 200, "OK", headers, new ByteArrayInputStream((byte[]) asset.second));
            }

            if (this.html != null) {
                // An expired session is reported before any fetch is attempted.
                if (sessionExpiresAt <= System.currentTimeMillis()) {
                    blocker.claimOwnerAndPost("session", null);
                    return ExamQuestionRenderer.blockedResponse(blocker);
                }
                ExamAssetCache fetcher = this.fetcher;
                // BundleException is caught below and reported as "image".
                if (fetcher == null) throw new BundleException("unavailable");
                AssetResult result2 = fetcher.readAsset(this.html, this.origin, this.bearerToken, this.sessionExpiresAt, this.sessionKey, this.examId, this.assetKey, this.version, contentUri.getRawPath());
                // Disposal is checked again because it may have happened while the fetch ran.
                if (blocker.disposed) return ExamQuestionRenderer.blockedResponse(blocker);
                return new WebResourceResponse(result2.mimeType, null, 200, "OK", MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("Cache-Control", "no-store"), new KeyValuePair("X-Content-Type-Options", "nosniff")}), new ByteArrayInputStream(result2.content));
            }

            String bankId = this.bankId;
            if (bankId != null) {
                OfflineBundleStore bankSource = this.bankSource;
                if (bankSource == null) throw new BundleException("unavailable");
                AssetResult result4 = bankSource.getImage(bankId, this.origin, this.sessionKey, this.examId, this.userId, contentUri.getRawPath());
                if (blocker.disposed) return ExamQuestionRenderer.blockedResponse(blocker);
                LongSupplier sessionCheck = blocker.sessionCheck;
                // A missing session check counts as failure.
                if (sessionCheck == null || !(Boolean) sessionCheck.invoke()) return ExamQuestionRenderer.blockedResponse(blocker);
                return new WebResourceResponse(result4.mimeType, null, 200, "OK", MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("Cache-Control", "no-store"), new KeyValuePair("X-Content-Type-Options", "nosniff")}), new ByteArrayInputStream(result4.content));
            }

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
            // Without authMode, the raw path is fetched directly from origin using the student
            // cookie. Otherwise the asset endpoint is called with the path in the query and a
            // bearer token.
            if (authMode == null) {
                String authHeader = origin + contentUri.getRawPath();
                assetUri = new URI(authHeader);
            } else if (practiceSource != null) {
                String rawPath = contentUri.getRawPath();
                String startUrl = origin + assetPath + "?" + practiceSource.assetQuery(rawPath);
                assetUri = new URI(startUrl);
            } else {
                // Encoding turns "/bank-assets/a.png" into "%2Fbank-assets%2Fa.png" so it fits in
                // one query value.
                String encodedPath = URLEncoder.encode(contentUri.getRawPath(), "UTF-8");
                String startUrl = origin + assetPath + "?path=" + encodedPath;
                assetUri = new URI(startUrl);
            }
            final URLConnection connection2 = assetUri.toURL().openConnection();
            // A non-HTTPS URL fails this cast. The exception is reported as "connection".
            HttpsURLConnection connection = (HttpsURLConnection) connection2;
            try {
                // Redirects are not followed, so a 3xx status takes the non-200 path and is
                // reported as "image".
                connection.setInstanceFollowRedirects(false);
                // Timeout exceptions reach the generic handler and are reported as "connection".
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                if (authMode == null) {
                    String cookieHeader = "__Host-rando_student=".concat(this.studentCookie);
                    connection.setRequestProperty("Cookie", cookieHeader);
                } else {
                    if (sessionExpiresAt <= System.currentTimeMillis()) {
                        blocker.claimOwnerAndPost("session", null);
                        return ExamQuestionRenderer.blockedResponse(blocker);
                    }
                    connection.setRequestProperty("Authorization", "Bearer ".concat(this.bearerToken));
                }
                final int code2 = connection.getResponseCode();
                if (code2 != 200) {
                    // A 401 or 403 is reported as a session failure without the token. Any other
                    // non-200 status is reported as an image failure with the token.
                    if (code2 != 401 && code2 != 403) {
                        blocker.claimOwnerAndPost("image", renderToken);
                    } else {
                        blocker.claimOwnerAndPost("session", null);
                    }
                    return ExamQuestionRenderer.blockedResponse(blocker);
                }
                String mimeType = "";
                final String responseContentType2 = connection.getContentType();
                if (responseContentType2 != null) {
                    mimeType = MimeTypes.mediaType(responseContentType2);
                }
                // Only these five types are accepted. A missing content type leaves mimeType "",
                // which is rejected.
                boolean localImage = Sets.setOf(new String[]{"image/png", "image/jpeg", "image/webp", "image/gif", "image/svg+xml"}).contains(mimeType);
                if (!localImage) {
                    blocker.claimOwnerAndPost("image", renderToken);
                    return ExamQuestionRenderer.blockedResponse(blocker);
                }
                final InputStream stream = connection.getInputStream();
                byte[] byteArray;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] output = new byte[8192];
                    while (true) {
                        int read = stream.read(output);
                        if (read < 0)
                            break;
                        // Images are capped at 8 MiB
                        if (body.size() + read > 8 * 1024 * 1024) {
                            throw new IllegalArgumentException("Image too large");
                        }
                        body.write(output, 0, read);
                    }
                    byteArray = body.toByteArray();
                } catch (Throwable readFailure) {
                    // The stream is closed before the read failure is rethrown.
                    AppUtils.closeFinally(stream, readFailure);
                    throw readFailure;
                }
                stream.close();
                return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(byteArray));
            } finally {
                // This runs on every path, including the early session return.
                connection.disconnect();
            }
        } catch (BundleException bundleOrAssetException) {
            if (renderToken != null) blocker.claimOwnerAndPost("image", renderToken);
            return ExamQuestionRenderer.blockedResponse(blocker);
        } catch (Exception exception4) {
            if (renderToken != null) blocker.claimOwnerAndPost("connection", renderToken);
            return ExamQuestionRenderer.blockedResponse(blocker);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        blocker.claimOwnerAndPost("renderer", null);
        // Returning true tells WebView the loss was handled, so the app process is not killed.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Navigation to any URL other than blocker.baseUrl is cancelled.
        return !Checks.areEqual(request.getUrl().toString(), blocker.baseUrl);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Certificate errors are never proceeded past.
        handler.cancel();
        blocker.claimOwnerAndPost("connection", null);
    }
}
