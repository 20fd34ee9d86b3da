/*
 * Carries method calls both ways over one named BinaryMessenger channel. Outgoing calls are
 * encoded by the codec, and a reply is decoded into success, error or notImplemented on a
 * ResultCallback. Incoming messages are decoded into a MethodCall and given to the handler with a
 * ResultCallback that encodes its answer as the reply envelope.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A named channel of method calls over a BinaryMessenger, encoded with StandardMethodCodec.
 */
public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        this.codec = StandardMethodCodec.INSTANCE;
    }

    /** Calls method on the Dart side without waiting for an answer. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls method on the Dart side; callback, if not null, gets the answer. */
    public void invokeMethod(String method, Object arguments, ResultCallback callback) {
        ByteBuffer message = codec.encodeMethodCall(new MethodCall(arguments, method));
        // With no callback, no reply handler is passed, so any answer from Dart is not looked at.
        messenger.send(name, message, callback == null ? null : reply -> {
            try {
                // A null reply is reported as notImplemented, matching the incoming side, which
                // replies null for notImplemented.
                if (reply == null) {
                    callback.notImplemented();
                } else {
                    Object value;
                    try {
                        value = codec.decodeEnvelope(reply);
                    } catch (EnvelopeException e) {
                        callback.error(e.code, e.getMessage(), e.details);
                        return;
                    }
                    callback.success(value);
                }
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call result", e);
            }
        });
    }

    /** Sets the handler of calls that arrive from the Dart side; null removes it. */
    public void setMethodCallHandler(ChannelCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call;
            try {
                call = codec.decodeMethodCall(message);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to decode method call", e);
                reply.onReply(codec.encodeErrorEnvelopeWithDetails("error", e.getMessage(), e));
                return;
            }
            try {
                handler.onMethodCall(call, new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        reply.onReply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.onReply(codec.encodeErrorEnvelopeWithDetails(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.onReply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                reply.onReply(codec.encodeErrorEnvelopeWithDetails("error", e.getMessage(), e));
            }
        });
    }
}
