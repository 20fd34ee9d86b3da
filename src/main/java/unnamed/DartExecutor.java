package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.dart.PlatformMessageHandler;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * Runs an engine's Dart entrypoint and carries the platform messages between Dart and the app
 * (Flutter's DartExecutor with its DartMessenger): every channel is built on it. Messages from
 * Dart go to the handler set for their channel; replies to the app's messages go to the callback
 * given with each.
 */
public final class DartExecutor implements BinaryMessenger, PlatformMessageHandler {
    public final FlutterJNI flutterJNI;
    public final AssetManager assetManager;
    public final long engineId;
    /** What FlutterJNI hands the messages from Dart to. */
    public final PlatformMessageHandler messageHandler = this;
    public final HashMap<String, ByteBufferHandler> handlers = new HashMap<>();
    public final HashMap<Integer, BinaryReplyCallback> pendingReplies = new HashMap<>();
    public int nextReplyId = 1;
    public boolean isExecutingDart;

    public DartExecutor(FlutterJNI flutterJNI, AssetManager assetManager, long engineId) {
        this.flutterJNI = flutterJNI;
        this.assetManager = assetManager;
        this.engineId = engineId;
    }

    /** Starts the entrypoint with its arguments; an executor runs only once. */
    public void run(DartEntrypoint entrypoint, List args) {
        if (isExecutingDart) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
            return;
        }
        flutterJNI.runBundleAndSnapshotFromLibrary(entrypoint.libraryPath, entrypoint.functionName, null,
                assetManager, args, engineId);
        isExecutingDart = true;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        int replyId = 0;
        if (callback != null) {
            synchronized (this) {
                replyId = nextReplyId++;
                pendingReplies.put(replyId, callback);
            }
        }
        flutterJNI.dispatchPlatformMessage(channel, message, message == null ? 0 : message.position(), replyId);
    }

    @Override
    public synchronized void setMessageHandler(String channel, ByteBufferHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A message from Dart goes to its channel's handler, which replies once. Without a handler,
     * or when the handler throws, Dart gets an empty reply.
     */
    @Override
    public void handleMessageFromDart(String channel, ByteBuffer message, int replyId) {
        ByteBufferHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply(replyId);
        if (handler == null) {
            reply.onReply(null);
            return;
        }
        try {
            handler.onBuffer(message, reply);
        } catch (Exception e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            if (!reply.done) {
                reply.onReply(null);
            }
        }
    }

    /** The one reply to Dart's message replyId (0: Dart wants none). */
    final class Reply implements BinaryReplyCallback {
        final int replyId;
        boolean done;

        Reply(int replyId) {
            this.replyId = replyId;
        }

        @Override
        public void onReply(ByteBuffer replyMessage) {
            synchronized (this) {
                if (done) {
                    throw new IllegalStateException("Reply already submitted");
                }
                done = true;
            }
            if (replyId != 0) {
                flutterJNI.invokePlatformMessageResponseCallback(replyId, replyMessage,
                        replyMessage == null ? 0 : replyMessage.position());
            }
        }
    }

    @Override
    public void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        BinaryReplyCallback callback;
        synchronized (this) {
            callback = pendingReplies.remove(replyId);
        }
        if (callback == null) {
            return;
        }
        try {
            callback.onReply(reply);
        } catch (RuntimeException e) {
            Log.e("DartMessenger", "Uncaught exception in binary message reply handler", e);
        }
    }
}
