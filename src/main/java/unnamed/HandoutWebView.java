/*
 * Hosts a WebView for reading a handout; it is set up from a map of creation arguments and driven
 * over a MethodChannel. The constructor checks each argument and keeps only well-formed values. It
 * then builds an optional NoteSyncBridge, which is exposed to page scripts and whose script is
 * loaded from the app assets. Finally it locks down the WebView settings and installs the
 * listeners and clients. cancelRequests and dispose share the token, the bridge and the set of
 * open HTTPS connections. dispose runs cancelRequests as one step of its teardown and destroys the
 * WebView last.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HandoutWebView implements QuestionHost {
  /**
   * 64 * 1024 * 1024 = 67,108,864 bytes, the starting value of maxCacheBytes.
   */
  private static final int DEFAULT_MAX_CACHE_BYTES = 64 * 1024 * 1024;
  private static final int MAX_CONCURRENT_DOWNLOADS = 3;

  public final WebView webView;
  public final NoteSyncBridge notesBridge;
  public final String bridgeScript;
  public final MethodChannel bridge;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final boolean hasApiOrigin;
  public final UrlRewriter apiOrigin;

  public final UrlPolicy pathConfig;

  /**
   * Volatile, so the null written by cancelRequests is seen by readers on any thread.
   */
  public volatile String token;
  public final long expiresAt;

  public final JSONObject initialParagraph;
  public final AtomicLong maxCacheBytes = new AtomicLong(DEFAULT_MAX_CACHE_BYTES);
  public final Semaphore downloadPermits = new Semaphore(MAX_CONCURRENT_DOWNLOADS);
  /**
   * Synchronized set kept in insertion order; iterating it requires holding its lock, as
   * cancelRequests does.
   */
  public final Set<HttpsURLConnection> activeConnections = Collections.synchronizedSet(new LinkedHashSet<>());
  public final DispatchRunnable taskCallback;
  public volatile boolean destroyed;
  public boolean ready;
  public boolean blocked;

  public HandoutWebView(Context context, int handle, Map<String, ? extends Object> args, BinaryMessenger messenger) throws IOException, URISyntaxException {
    this.webView = new WebView(context);
    this.bridge = new MethodChannel(messenger, ProtoUtil.scopedPath(handle, "rando/handout_reader/"));
    // A present but malformed apiOrigin is told apart from an absent one: hasApiOrigin stays true
    // while apiOrigin becomes null.
    this.hasApiOrigin = args.containsKey("apiOrigin");
   UrlRewriter parsedOrigin;
   if(this.hasApiOrigin) {
      try {
         Object rawOrigin = args.get("apiOrigin");
         String origin = rawOrigin instanceof String ? (String)rawOrigin : null;
         // A non-string value is parsed as the empty string, and anything the parser throws leaves
         // apiOrigin null.
         parsedOrigin = new UrlRewriter(origin == null ? "" : origin);
      } catch (Throwable e) {
         parsedOrigin = null;
      }
   } else {
      parsedOrigin = null;
   }

    this.apiOrigin = parsedOrigin;
    UrlPolicy parsedPath;
    // When apiOrigin was given but failed to parse, the path is never parsed, so no notes bridge
    // can be built.
    if(this.hasApiOrigin && this.apiOrigin == null) {
      parsedPath = null;
    } else {
      try {
         Object rawPath = args.get("path");
         String path = rawPath instanceof String ? (String)rawPath : null;
         parsedPath = new UrlPolicy(path == null ? "" : path);
      } catch (Throwable e) {
         parsedPath = null;
      }
    }
    this.pathConfig = parsedPath;
    Object rawToken = args.get("token");
    String tokenValue = rawToken instanceof String ? (String)rawToken : null;
    // The token is kept only if ProtoUtil.matches accepts it against the pattern for 64 lowercase
    // hex digits; otherwise, or if it is not a string, the token starts as null.
    this.token = tokenValue == null || !ProtoUtil.matches("[a-f0-9]{64}", tokenValue) ? null : tokenValue;
    Object rawExpiresAt = args.get("expiresAt");
    Number expiresAtNumber = rawExpiresAt instanceof Number ? (Number)rawExpiresAt : null;
    // A missing or non-numeric expiresAt becomes 0, and longValue drops any fraction.
    this.expiresAt = expiresAtNumber != null ? expiresAtNumber.longValue() : 0L;
    Object rawParagraph = args.get("initialParagraph");
    Map paragraph = rawParagraph instanceof Map ? (Map)rawParagraph : null;
    JSONObject paragraphJson = null;
    if(paragraph != null) {
      Object rawGrade = paragraph.get("grade");
      // intValue truncates, so a grade of 3.7 is read as 3; a grade that is not a number drops the
      // whole paragraph.
      Integer grade = rawGrade instanceof Number ? Integer.valueOf(((Number)rawGrade).intValue()) : null;
      IndexRange gradeRange = new IndexRange(1, 12, 1);
      if(grade != null && 1 <= grade && grade <= gradeRange.last) {
        // Every identifying key must be a short plain token before the paragraph is accepted.
        List keys = CollectionUtils.listOf(new String[]{"subject", "unitId", "noteId", "contentRevision"});
        boolean valid = true;
        for(Object key : keys) {
          Object value = paragraph.get(key);
          if(!(value instanceof String)) {
            valid = false;
            break;
          }
          // Each value must be 1 to 200 letters, digits, dashes, dots, underscores or colons:
          // unit-3.a passes, while an empty string or one with a space fails.
          Pattern pattern = Pattern.compile("[-A-Za-z0-9._:]{1,200}");
          if(!pattern.matcher((CharSequence)value).matches()) {
            valid = false;
            break;
          }
        }
        if(valid) {
          // The JSON copy holds every entry of the map, not only the checked keys.
          paragraphJson = new JSONObject(paragraph);
        }
      }
    }
    this.initialParagraph = paragraphJson;
    this.taskCallback = new DispatchRunnable(13, this);
    NoteSyncBridge createdBridge = null;
    // The bridge is built only when both origin and path parsed and handoutId is a non-blank
    // string.
    if(this.apiOrigin != null && this.pathConfig != null) {
      Object rawHandoutId = args.get("handoutId");
      String handoutId = rawHandoutId instanceof String ? (String)rawHandoutId : null;
      if(handoutId != null && !MimeTypes.isBlank(handoutId)) {
        String origin = (String)args.get("apiOrigin");
        String id = (String)args.get("handoutId");
        // These two NotesSupplier and two NoteBridgeReporter objects are all built around this
        // view and told apart by their second argument.
        NotesSupplier tokenSupplier = new NotesSupplier(this, 0);
        NotesSupplier notesChangedSignal = new NotesSupplier(this, 1);
        NoteBridgeReporter statusReporter = new NoteBridgeReporter(this, 0);
        NoteBridgeReporter targetReporter = new NoteBridgeReporter(this, 1);
        Object rawScope = args.get("noteOwnerScope");
        String noteOwnerScope = rawScope instanceof String ? (String)rawScope : null;
        createdBridge = new NoteSyncBridge(this.webView, origin, id, tokenSupplier, notesChangedSignal, statusReporter, targetReporter, noteOwnerScope);
      }
    }
    this.notesBridge = createdBridge;
      String script = "";
      if(this.notesBridge != null) {
         // The script asset is read only when a bridge exists; otherwise bridgeScript stays the
         // empty string.
         InputStream stream = context.getAssets().open("handout-notes-bridge.js");
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, ByteUtils.UTF_8), 8192)) {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            // Copies in chunks of 8192 chars until read returns -1; try-with-resources then closes
            // the reader, and with it the asset stream.
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
               writer.write(buffer, 0, read);
            }
            script = writer.toString();
         }
      }

      this.bridgeScript = script;
         WebSettings settings = this.webView.getSettings();
         // JavaScript runs, but storage, databases, file and content access, network loads,
         // caching, extra windows and third-party cookies are all turned off. Media also needs a
         // user gesture to play.
         settings.setJavaScriptEnabled(true);
         settings.setDomStorageEnabled(false);
         settings.setDatabaseEnabled(false);
         settings.setAllowFileAccess(false);
         settings.setAllowContentAccess(false);
         settings.setAllowFileAccessFromFileURLs(false);
         settings.setAllowUniversalAccessFromFileURLs(false);
         // No HTTP content is loaded inside an HTTPS page.
         settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
         settings.setBlockNetworkLoads(true);
         settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         settings.setSupportMultipleWindows(false);
         settings.setJavaScriptCanOpenWindowsAutomatically(false);
         settings.setMediaPlaybackRequiresUserGesture(true);
         settings.setBuiltInZoomControls(true);
         settings.setDisplayZoomControls(false);
         settings.setUseWideViewPort(true);
         settings.setLoadWithOverviewMode(true);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, false);
      NoteSyncBridge notesBridgePresent = this.notesBridge;
      if(notesBridgePresent != null) {
         // Page scripts reach the bridge under the global name RandoAppNotes.
         this.webView.addJavascriptInterface(notesBridgePresent, "RandoAppNotes");
      }

         // Downloads, chrome events and page loading go to handlers built around this view, and
         // long presses are turned off.
         this.webView.setDownloadListener(new DownloadBlocker(this));
         this.webView.setOnLongClickListener(new LongClickBlocker());
         this.webView.setLongClickable(false);
         this.webView.setWebChromeClient(new ChromeClientBlocker(this));
         this.webView.setWebViewClient(new SessionWebViewClient(this));
         this.bridge.setMethodCallHandler(new ChannelDispatcher(12, this));
   }

   public static WebResourceResponse blockedResponse() {
      // A 403 response with the reason Blocked, a no-store Cache-Control header and an empty body;
      // each call builds a fresh stream.
      return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", Collections.singletonMap("Cache-Control", "no-store"), new ByteArrayInputStream(new byte[0]));
   }

   @Override
   public final WebView getWebView() {
      return this.webView;
   }

   public final void cancelRequests() {
      // The token is cleared first, so anything that reads it after this point gets null.
      this.token = null;
      NoteSyncBridge bridgeInstance = this.notesBridge;
      if(bridgeInstance != null) {
         // The bridge is marked closed, its open connection is disconnected and its executor gets
         // shutdownNow, which interrupts running tasks and drops queued ones.
         bridgeInstance.closed = true;
         HttpURLConnection bridgeConnection = bridgeInstance.activeConnection;
         if(bridgeConnection != null) {
            bridgeConnection.disconnect();
         }
         bridgeInstance.executor.shutdownNow();
      }
      this.webView.stopLoading();
      // Holding the set's lock is required while iterating it; the set is emptied once every
      // connection has been disconnected.
      synchronized(this.activeConnections) {
         for(HttpsURLConnection connection : this.activeConnections) {
            connection.disconnect();
         }
         this.activeConnections.clear();
      }
   }

   public final void evaluate(String script) {
   // Posted to the main looper, so callers on any thread can pass a script; the script is handled
   // inside the DelayedTask.
   DelayedTask task = new DelayedTask(19, this, script);
      this.mainHandler.post(task);
   }

   @Override
   public final void dispose() {
      this.destroyed = true;
      // Drops any scripts queued by evaluate that have not run yet.
      this.mainHandler.removeCallbacksAndMessages(null);
      // The handler is detached before teardown, so no new channel calls arrive while the view is
      // being destroyed.
      this.bridge.setMethodCallHandler(null);
      this.cancelRequests();
      this.webView.clearHistory();
      // Passing true also removes the disk cache files.
      this.webView.clearCache(true);
      this.webView.removeAllViews();
      // Comes last because the WebView cannot be used after destroy.
      this.webView.destroy();
   }
}
