/*
 * Routes page loading of a HandoutWebView session through the app: navigations are cancelled
 * unless the URL policy allows them, and each intercepted request is checked against the policy,
 * token, expiry and a shared permit pool, then fetched over HTTPS with the session credential and
 * handed back with fixed response headers. Outcomes reach the session as status strings through
 * evaluate. The destroyed, token and expiry fields are rechecked after each blocking step.
 */
package unnamed;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public final class SessionWebViewClient extends WebViewClient {
    public final HandoutWebView session;

    public SessionWebViewClient(HandoutWebView session) {
        this.session = session;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        view.getClass();
        url.getClass();
        // The bridge script is injected only into a live session holding a token, on a URL the
        // policy allows as a main frame, and only when notesBridge is set; "ready" is reported in
        // every case, even after destruction.
        if (!session.destroyed) {
            if (session.token != null) {
                UrlPolicy pathConfig = session.pathConfig;
                boolean canInject = pathConfig != null && pathConfig.allows(url, true);
                if (canInject && session.notesBridge != null) {
                    view.evaluateJavascript(session.bridgeScript, new JsResultCallback(session, view, 1));
                }
            }
        }
        session.evaluate("ready");
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        view.getClass();
        request.getClass();
        error.getClass();
        // Main-frame errors mean the page itself failed; subresource errors only leave it
        // "incomplete".
        session.evaluate(request.isForMainFrame() ? "failed" : "incomplete");
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        view.getClass();
        detail.getClass();
        session.evaluate("failed");
        session.cancelRequests();
        // Returning true tells the WebView the renderer crash was handled, so the app process is
        // not killed; this happens after cancelRequests has run.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        view.getClass();
        request.getClass();
        // Only subresources may be inline data URLs of the listed image and font types; those are
        // not fetched here.
        if (!request.isForMainFrame()) {
            // Inline images and fonts are left to the WebView.
            Pattern dataUrlPattern = Pattern.compile("^data:(image/(png|jpeg|gif|webp)|font/(woff2?|ttf|otf));base64,[A-Za-z0-9+/=\\s]+$");
            dataUrlPattern.getClass();
            Uri uri = request.getUrl();
            uri.getClass();
            String url = uri.toString();
            url.getClass();
            if (dataUrlPattern.matcher(url).matches()) {
                return null;
            }
        }
        HandoutWebView session = this.session;
        Uri uri = request.getUrl();
        uri.getClass();
        String url = uri.toString();
        url.getClass();
        String method = request.getMethod();
        method.getClass();
        boolean isForMainFrame = request.isForMainFrame();
        UrlPolicy config = session.pathConfig;
        if (config == null) {
            return HandoutWebView.blockedResponse();
        }
        if (session.destroyed || session.token == null) {
            return HandoutWebView.blockedResponse();
        }
        if (System.currentTimeMillis() >= session.expiresAt) {
            session.evaluate("expired");
            return HandoutWebView.blockedResponse();
        }
        // Only GET is proxied; any other method, or a URL the policy rejects for this frame type,
        // is blocked and reported as incomplete.
        if (!method.equals("GET") || !config.allows(url, isForMainFrame)) {
            session.evaluate("incomplete");
            return HandoutWebView.blockedResponse();
        }
        Object acquired;
        try {
            // Waits up to 20 seconds for a shared download slot; an exception here, such as an
            // interrupt, counts as a timeout. Without a permit the method returns before the try,
            // so the finally block never releases a permit it does not hold.
            acquired = session.downloadPermits.tryAcquire(20L, TimeUnit.SECONDS);
        } catch (Throwable e) {
            acquired = new ResultFailure(e);
        }
        if (acquired instanceof ResultFailure) {
            acquired = Boolean.FALSE;
        }
        if (!(Boolean) acquired) {
            session.evaluate("incomplete");
            return HandoutWebView.blockedResponse();
        }
        HttpsURLConnection connection = null;
        try {
            // Rechecked because the permit wait may outlast the session's destruction.
            if (session.destroyed || session.token == null) {
                return HandoutWebView.blockedResponse();
            }
            UrlRewriter urlRewriter = session.apiOrigin;
            String requestUrl;
            if (urlRewriter != null) {
                requestUrl = urlRewriter.rewrite(url);
            } else {
                requestUrl = url;
            }
            URLConnection urlConnection = URI.create(requestUrl).toURL().openConnection();
            urlConnection.getClass();
            connection = (HttpsURLConnection) urlConnection;
            session.activeConnections.add(connection);
            // Redirects are not followed, so a 3xx ends in the non-200 branch below instead of
            // loading a URL the policy never checked.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            // The token travels as a cookie, or as a bearer header when hasApiOrigin is set.
            if (!session.hasApiOrigin) {
                connection.setRequestProperty("Cookie", "__Host-rando_student=" + session.token);
            } else {
                connection.setRequestProperty("Authorization", "Bearer " + session.token);
            }
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Cache-Control", "no-store");
            int responseCode = connection.getResponseCode();
            if (responseCode == 401) {
                session.evaluate("expired");
                return HandoutWebView.blockedResponse();
            }
            if (responseCode == 403) {
                session.evaluate(isForMainFrame ? "denied" : "incomplete");
                return HandoutWebView.blockedResponse();
            }
            if (responseCode != 200 || !config.acceptsContentType(url, connection.getContentType())) {
                session.evaluate(isForMainFrame ? "failed" : "incomplete");
                return HandoutWebView.blockedResponse();
            }
            // Limits are 8 MiB for a main frame and 16 MiB for a subresource. A declared length
            // over the limit is rejected before reading; an unknown length (-1) passes and is
            // enforced while reading.
            int maxBytes = isForMainFrame ? 8388608 : 16777216;
            if (connection.getContentLengthLong() > maxBytes) {
                session.evaluate("incomplete");
                return HandoutWebView.blockedResponse();
            }
            // A 20-second deadline for the whole body, separate from the 15-second timeout on each
            // read; any abort below throws IllegalStateException, which the outer catch reports as
            // failed or incomplete.
            long readDeadline = System.nanoTime() + 20000000000L;
            InputStream inputStream = connection.getInputStream();
            byte[] body;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[32768];
                while (true) {
                    if (session.destroyed || session.token == null || System.nanoTime() > readDeadline || System.currentTimeMillis() >= session.expiresAt) {
                        throw new IllegalStateException();
                    }
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    // Stops at the size limit or when the shared byte budget runs out.
                    if (byteArrayOutputStream.size() + read > maxBytes || session.maxCacheBytes.addAndGet(-(long) read) < 0L) {
                        // The budget is decremented by every chunk that passes the size check and
                        // is not restored here, even if the download later aborts; with 10000
                        // bytes left, a 32768-byte chunk takes it to -22768, aborting this read
                        // and, while it stays negative, any later one.
                        throw new IllegalStateException();
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                body = byteArrayOutputStream.toByteArray();
            } catch (Throwable th) {
                AppUtils.closeFinally(inputStream, th);
                throw th;
            }
            inputStream.close();
            if (session.destroyed || session.token == null) {
                return HandoutWebView.blockedResponse();
            }
            String contentType = connection.getContentType();
            contentType.getClass();
            String mimeType = MimeTypes.mediaType(contentType);
            // Responses are never cached, never MIME-sniffed and send no referrer; the content
            // security policy comes from the URL policy.
            KeyValuePair[] headerPairs = new KeyValuePair[5];
            headerPairs[0] = new KeyValuePair("Cache-Control", "no-store");
            headerPairs[1] = new KeyValuePair("X-Content-Type-Options", "nosniff");
            headerPairs[2] = new KeyValuePair("Referrer-Policy", "no-referrer");
            headerPairs[3] = new KeyValuePair("Content-Security-Policy", config.contentSecurityPolicy());
            headerPairs[4] = new KeyValuePair("Access-Control-Allow-Origin", "*");
            Map headers = MapUtils.mapOf(headerPairs);
            return new WebResourceResponse(mimeType, "utf-8", 200, "OK", headers, new ByteArrayInputStream(body));
        } catch (Exception e) {
            session.evaluate(isForMainFrame ? "failed" : "incomplete");
            return HandoutWebView.blockedResponse();
        } finally {
            if (connection != null) {
                session.activeConnections.remove(connection);
                connection.disconnect();
            }
            session.downloadPermits.release();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean isTrustedNavigation;
        view.getClass();
        request.getClass();
        UrlPolicy urlPolicy;
        if (request.isForMainFrame() && Checks.areEqual(request.getMethod(), "GET")
                && (urlPolicy = this.session.pathConfig) != null
                && urlPolicy.allows(request.getUrl().toString(), true)) {
            isTrustedNavigation = true;
        } else {
            isTrustedNavigation = false;
        }
        if (!isTrustedNavigation) {
            this.session.evaluate("incomplete");
        }
        // Returning true cancels the navigation; only main-frame GET requests the policy allows
        // proceed, and every other attempt is reported as incomplete.
        return !isTrustedNavigation;
    }
}
