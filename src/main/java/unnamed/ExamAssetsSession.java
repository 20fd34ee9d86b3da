package unnamed;

import android.os.Handler;
import android.os.Looper;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owner of the "rando/exam_assets" channel (ChannelDispatcher kind 8): the exam-asset download
 * cache and the offline bundle store. Work runs on executor, replies are posted on handler, and
 * nothing is answered once closed is set.
 */
public final class ExamAssetsSession {
    public final MethodChannel channel;
    public final ExamAssetCache cache;
    public final OfflineBundleStore store;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean closed;

    public ExamAssetsSession(MainActivity activity, BinaryMessenger messenger) {
        this.cache = new ExamAssetCache(activity);
        this.store = new OfflineBundleStore(activity);
        this.channel = new MethodChannel(messenger, "rando/exam_assets");
        this.channel.setMethodCallHandler(new ChannelDispatcher(8, this));
    }
}
