/*
 * Reads and sets the content sensitivity of one view, found by its ID in the held activity. On API
 * 35 and above it uses the platform view calls. Below that level, reads report the view as not
 * sensitive and writes only log that the feature is unsupported.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class ContentSensitivityController {
    public final int viewId;
    public final Broadcaster flutterView;
    public Activity activity;

    public ContentSensitivityController(int viewId, AppContext activity, Broadcaster flutterView) {
        this.activity = activity;
        this.viewId = viewId;
        this.flutterView = flutterView;
        // Registers this controller on the given view object, so it must be built before that
        // object uses its controller.
        flutterView.controller = this;
    }

    public final int getContentSensitivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int viewId = this.viewId;
            // The view is looked up again on every call, so it must be attached to the activity
            // when the call runs.
            View view = this.activity.findViewById(viewId);
            if (view != null) {
                return view.getContentSensitivity();
            }
            MultiService.throwWithIndex("FlutterView with ID ", viewId, "not found");
            // Returned if throwWithIndex comes back.
            return View.CONTENT_SENSITIVITY_AUTO;
        }
        // Below API 35, views are reported as not sensitive.
        return View.CONTENT_SENSITIVITY_NOT_SENSITIVE;
    }

    public final void setContentSensitivity(int sensitivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int viewId = this.viewId;
            View view = this.activity.findViewById(viewId);
            if (view != null) {
                // Skipping equal values avoids a needless invalidate and redraw.
                if (view.getContentSensitivity() != sensitivity) {
                    view.setContentSensitivity(sensitivity);
                    // Invalidating makes the view redraw with the new setting.
                    view.invalidate();
                    return;
                }
                return;
            }
            MultiService.throwWithIndex("FlutterView with ID ", viewId, "not found");
            return;
        }
        // Below API 35 nothing changes and the call only logs, so callers should check support
        // first.
        Assertions.logUnsupported("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
    }
}
