package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Owner of "rando/screen_protection" (ChannelDispatcher kind 21): keeps FLAG_SECURE on the window
 * as the shared FlagTracker decides, and tells Dart "screenCaptured" when a screenshot is taken
 * while the activity is started.
 */
public final class ScreenCaptureHelper {
    public final Activity activity;
    public final FlagTracker flag;
    public final MethodChannel channel;
    public final ScreenCaptureWatcher watcher;
    public boolean closed;
    public boolean started;
    public boolean protectionEnabled;

    public ScreenCaptureHelper(Activity activity, BinaryMessenger messenger, FlagTracker flag) {
        this.activity = activity;
        this.flag = flag;
        this.watcher = new ScreenCaptureWatcher(activity);
        channel = new MethodChannel(messenger, "rando/screen_protection");
        channel.setMethodCallHandler(new ChannelDispatcher(21, this));
    }

    /** Adds FLAG_SECURE when the tracker asks for it and clears it once when the tracker gives it up. */
    public final void applyFlags() {
        Window window = activity.getWindow();
        Boolean apply = flag.evaluate((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        if (Boolean.TRUE.equals(apply)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else if (Boolean.FALSE.equals(apply)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** Brings the window flag in line again, as long as the helper and its activity are alive. */
    public final void refresh() {
        if (!closed && !activity.isFinishing() && !activity.isDestroyed()) {
            applyFlags();
        }
    }

    public final Map<String, Object> describe() {
        Map<String, Object> state = new HashMap<>();
        state.put("enabled", flag.strict);
        state.put("configured", protectionEnabled);
        state.put("secure", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        state.put("captureDetection", watcher.callback != null);
        return state;
    }

    /** Registers the capture callback while started; onStop and onDestroy unregister it. */
    public final void register() {
        if (closed || !started || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || watcher.callback != null) {
            return;
        }
        ScreenCaptureListener callback = new ScreenCaptureListener(watcher);
        watcher.listener = () -> {
            if (!closed) {
                channel.invokeMethod("screenCaptured", null);
            }
        };
        watcher.callback = callback;
        try {
            activity.registerScreenCaptureCallback(activity.getMainExecutor(), callback);
        } catch (Exception e) {
            // Without the detection permission the screen stays protected, only undetected.
            watcher.callback = null;
            watcher.listener = null;
        }
    }
}
