package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A class of several roles, told apart by the constructor used.
 * (ListenerRegistration, EventStreamHandler): the message handler of an event channel. "listen"
 * starts the stream on handler with a new sink (a running stream is cancelled first), "cancel"
 * ends it; each is answered with a success or error envelope.
 */
public final class BundleFileStore implements ByteBufferHandler {
    public ListenerRegistration registration;
    public EventStreamHandler streamHandler;
    public final AtomicReference<EventEmitter> activeSink = new AtomicReference<>();
    public MethodChannel accessibilityChannel;
    public io.flutter.embedding.engine.FlutterJNI flutterJNI;

    public BundleFileStore(ListenerRegistration registration, EventStreamHandler streamHandler) {
        this.registration = registration;
        this.streamHandler = streamHandler;
    }

    /** (DartExecutor, FlutterJNI): the engine's accessibility channel ("flutter/accessibility"). */
    public BundleFileStore(DartExecutor dartExecutor, io.flutter.embedding.engine.FlutterJNI flutterJNI) {
        this.accessibilityChannel = new MethodChannel(dartExecutor, "flutter/accessibility");
        this.flutterJNI = flutterJNI;
    }

    /** Offline bundle store (kind 10): bundle directories under rootDir, AAD prefix, key function. */
    public Object rootDir;
    public Object aadPrefix;
    public Object keyProvider;
    public int kind;

    /**
     * (rootDir, aadPrefix, keyProvider, 10): the offline exam bundle store's files.
     * (objectEncoders, valueEncoders, fallbackEncoder, 18): SerializerRegistry2's protobuf encoder
     * configuration, held in the same three fields; nothing encodes with it.
     */
    public BundleFileStore(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.rootDir = first;
        this.aadPrefix = second;
        this.keyProvider = third;
    }

    /**
     * The file name of a bundle (64 hex characters), which is "manifest", "package" or an image's
     * 64-hex name. The bundle directory is created, and must sit directly under the root.
     */
    public java.io.File fileFor(String bundleId, String name) throws java.io.IOException {
        java.util.regex.Pattern hex = java.util.regex.Pattern.compile("^[a-f0-9]{64}$");
        if (!hex.matcher(bundleId).matches() || !(name.equals("manifest") || name.equals("package") || hex.matcher(name).matches())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        java.io.File root = (java.io.File) rootDir;
        java.io.File dir = new java.io.File(root, bundleId);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Check failed.");
        }
        if (!dir.getCanonicalFile().equals(new java.io.File(root.getCanonicalFile(), bundleId))) {
            throw new IllegalStateException("Check failed.");
        }
        return new java.io.File(dir, name);
    }

    @Override
    public void onBuffer(ByteBuffer message, BinaryReplyCallback reply) {
        MethodCodec codec = registration.codec;
        MethodCall call = codec.decodeMethodCall(message);
        if (call.method.equals("listen")) {
            EventEmitter sink = new StreamSink();
            if (activeSink.getAndSet(sink) != null) {
                try {
                    streamHandler.onCancel(null);
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + registration.name, "Failed to close existing event stream", e);
                }
            }
            try {
                streamHandler.onListen(call.arguments, sink);
                reply.onReply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                activeSink.set(null);
                Log.e("EventChannel#" + registration.name, "Failed to open event stream", e);
                reply.onReply(codec.encodeErrorEnvelopeWithDetails("error", e.getMessage(), null));
            }
        } else if (call.method.equals("cancel")) {
            if (activeSink.getAndSet(null) == null) {
                reply.onReply(codec.encodeErrorEnvelopeWithDetails("error", "No active stream to cancel", null));
                return;
            }
            try {
                streamHandler.onCancel(call.arguments);
                reply.onReply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + registration.name, "Failed to close event stream", e);
                reply.onReply(codec.encodeErrorEnvelopeWithDetails("error", e.getMessage(), null));
            }
        } else {
            reply.onReply(null);
        }
    }

    /** Sends events of the stream while it is the active one and has not ended. */
    private final class StreamSink implements EventEmitter {
        private final AtomicBoolean ended = new AtomicBoolean();

        private boolean closed() {
            return ended.get() || activeSink.get() != this;
        }

        @Override
        public void success(Object event) {
            if (!closed()) {
                registration.messenger.send(registration.name, registration.codec.encodeSuccessEnvelope(event), null);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (!closed()) {
                registration.messenger.send(registration.name,
                        registration.codec.encodeErrorEnvelopeWithDetails(errorCode, errorMessage, errorDetails), null);
            }
        }

        @Override
        public void endOfStream() {
            if (!closed() && !ended.getAndSet(true)) {
                registration.messenger.send(registration.name, null, null);
            }
        }
    }
}
