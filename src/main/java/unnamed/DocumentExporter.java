package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owner of "rando/html_export" (ChannelDispatcher kind 7). pickDestination opens the
 * create-document screen (request 4841); MainActivity keeps the chosen URI and answers a ticket
 * that stays valid for 120 s; commit writes the bytes there on executor (TaskRunnable2 kind 5).
 */
public final class DocumentExporter {
    public final Activity activity;
    public final LongSupplier enabled;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MethodChannel channel;
    /** Ends an unused ticket: the destination is forgotten and a commit with it fails. */
    public final Runnable timeoutTask = () -> {
        this.destinationUri = null;
        this.ticket = null;
    };
    public ResultCallback pendingDestination;
    public ResultCallback commitResult;
    public Uri destinationUri;
    public String ticket;
    public boolean committed;
    public boolean closed;

    public DocumentExporter(Activity activity, BinaryMessenger messenger, LongSupplier enabled) {
        this.activity = activity;
        this.enabled = enabled;
        channel = new MethodChannel(messenger, "rando/html_export");
        channel.setMethodCallHandler(new ChannelDispatcher(7, this));
    }
}
