/*
 * Subclasses WebChromeClient so that each override turns down its request: popups, JavaScript
 * dialogs, web permissions, geolocation and file picking.
 */
package unnamed;

import android.net.Uri;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Refuses what a handout page may ask of the browser: windows, dialogs, permissions, files. */
public final class ChromeClientBlocker extends WebChromeClient {
    /**
     * The view is not kept, so one instance holds no state.
     */
    public ChromeClientBlocker(HandoutWebView view) {
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false tells WebView that no new window was made, so resultMsg is never sent.
        return false;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Cancelling resolves the dialog as if dismissed, and returning true tells WebView it was
        // handled, so no dialog appears.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.cancel();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        request.deny();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The two false arguments refuse access and do not remember the choice, so the page asks
        // again next time.
        callback.invoke(origin, false, false);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // Returning false leaves the pick unhandled; filePathCallback is never called here.
        return false;
    }
}
