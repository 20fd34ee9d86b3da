package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns light system-bar icons on or off (androidx WindowInsetsControllerCompat.Impl). This base
 * is for windows too old to do either, so both do nothing.
 */
public class Ids {
    private static final AtomicInteger requestCodes = new AtomicInteger(20000);

    /** The next chat-media pick request code, cycling through 20000..60000 (MainActivity's range). */
    public static int nextRequestCode() {
        return requestCodes.getAndUpdate(code -> code >= 60000 ? 20000 : code + 1);
    }

    /** Logs an error under the tag. */
    public static void logError(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }

    /**
     * Firebase proxy notifications: from API 29, when Play services is installed, it may post the
     * app's notifications on the app's behalf.
     */
    public static void init(android.content.Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && new PackageVersion(context, "com.google.android.gms").versionCode() >= 0) {
            context.getSystemService(android.app.NotificationManager.class).setNotificationDelegate("com.google.android.gms");
        }
    }

    public void setLightStatusBars(boolean light) {
    }

    public void setLightNavigationBars(boolean light) {
    }

    /** Marks a context with no thread-bound elements to install. */
    public static final Symbol NO_THREAD_ELEMENTS = new Symbol("NO_THREAD_ELEMENTS", 0);

    /** How many elements of context bind state to the running thread: this app defines none. */
    public static Object threadContextElements(CoroutineContext context) {
        return 0;
    }

    /** Installs the thread-bound elements of context and gives what to restore afterwards. */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        return NO_THREAD_ELEMENTS;
    }

    /** Restores the thread state that updateThreadContext gave. */
    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
    }
}
