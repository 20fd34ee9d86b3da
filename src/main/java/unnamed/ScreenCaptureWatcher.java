package unnamed;

import android.app.Activity;

/**
 * The screen-capture callback registered on an activity (API 34+) and what it notifies. Both are
 * null while nothing is registered.
 */
public final class ScreenCaptureWatcher {
    public final Activity activity;
    public ScreenCaptureListener callback;
    public Runnable listener;

    public ScreenCaptureWatcher(Activity activity) {
        this.activity = activity;
    }
}
