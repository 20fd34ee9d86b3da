package unnamed;

import android.util.Log;

/** Failed checks: fail throws; report, logError and logUnsupported only log. */
public final class Assertions {
    private static final String TAG = "Assertions";

    private Assertions() {
    }

    /** Throws IllegalStateException with message, as a failed Kotlin check does. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logUnsupported(String message) {
        Log.w(TAG, message);
    }
}
