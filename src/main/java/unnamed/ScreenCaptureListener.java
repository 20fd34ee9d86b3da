package unnamed;

import android.app.Activity;

/** Passes the activity's screen-capture notice on to its watcher's listener while one is set. */
public final class ScreenCaptureListener implements Activity.ScreenCaptureCallback {
    public final ScreenCaptureWatcher watcher;

    public ScreenCaptureListener(ScreenCaptureWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onScreenCaptured() {
        Runnable listener = watcher.listener;
        if (listener != null) {
            listener.run();
        }
    }
}
