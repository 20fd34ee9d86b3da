package unnamed;

import android.app.Activity;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owner of "rando/video" (ChannelDispatcher kind 23): the picked or downloaded video streams by
 * token, the one preview player (a file preview, or range playback whose bytes Dart serves), and
 * the open pick (request 4831).
 */
public final class VideoSelector {
    public final Activity activity;
    public final LongSupplier enabledCheck;
    public final FlutterRenderer textureRegistry;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Map<String, StreamHandle> streams = new HashMap<>();
    public final MethodChannel channel;
    public boolean closed;
    public boolean picking;
    public String pickRequest;
    public ResultCallback pickResult;
    public VideoPreviewPlayer player;
    public String rangeToken;
    public PreviewDataSource rangeSource;

    public VideoSelector(Activity activity, BinaryMessenger messenger, LongSupplier enabledCheck, FlutterRenderer textureRegistry) {
        this.activity = activity;
        this.enabledCheck = enabledCheck;
        this.textureRegistry = textureRegistry;
        channel = new MethodChannel(messenger, "rando/video");
        channel.setMethodCallHandler(new ChannelDispatcher(23, this));
    }

    /** Ends range playback's source: a read waiting for Dart's bytes gives up. */
    public final void reset() {
        PreviewDataSource source = rangeSource;
        rangeSource = null;
        rangeToken = null;
        if (source != null) {
            source.close();
        }
    }
}
