package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owner of "rando/avatar" (ChannelDispatcher kind 0): one image chooser at a time (request 4836),
 * whose image is read on executor and answered on the main thread. generation grows with every
 * pick and on close, so a read that finishes late is dropped.
 */
public final class AvatarSelector {
    public final WeakReference<Activity> activityRef;
    public final LongSupplier foreground;
    public final ContentResolver resolver;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Map<String, byte[]> cache = new HashMap<>();
    public final MethodChannel channel;
    public AvatarRequest pending;
    public int generation;
    public boolean closed;

    public AvatarSelector(Activity activity, BinaryMessenger messenger, LongSupplier foreground) {
        this.activityRef = new WeakReference<>(activity);
        this.foreground = foreground;
        this.resolver = activity.getContentResolver();
        channel = new MethodChannel(messenger, "rando/avatar");
        channel.setMethodCallHandler(new ChannelDispatcher(0, this));
    }
}
