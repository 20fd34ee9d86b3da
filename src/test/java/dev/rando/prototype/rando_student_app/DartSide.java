package dev.rando.prototype.rando_student_app;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import unnamed.EnvelopeException;
import unnamed.FlutterEngineCore;
import unnamed.MethodCall;
import unnamed.StandardMessageCodec;

/**
 * Plays the Dart side of the app under Robolectric: starts MainActivity, sends method calls in
 * through FlutterJNI as Dart would, and collects the replies and the calls the app makes to Dart.
 */
public final class DartSide implements FlutterJNI.DartListener {
    /** One reply: kind is success, error or notImplemented. */
    public static final class Reply {
        public final String kind;
        public final Object value;
        public final String code;

        Reply(String kind, Object value, String code) {
            this.kind = kind;
            this.value = value;
            this.code = code;
        }

        @Override
        public String toString() {
            return kind.equals("error") ? "error " + code + " " + value : value == null && kind.equals("notImplemented") ? kind : kind + " " + value;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** The calls the app made to Dart, as "channel method arguments". */
    public final List<String> appCalls = new ArrayList<>();
    final Map<Integer, ByteBuffer> replies = new HashMap<>();
    final List<Integer> answered = new ArrayList<>();
    int nextReplyId = 1;

    public DartSide() {
        FlutterJNI.dartListener = this;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    public FlutterEngineCore engine() {
        return activity.flutterEngine;
    }

    /** Sends one call and waits, running the main looper, until its reply arrives. */
    public Reply call(String channel, String method, Object arguments) {
        int replyId;
        synchronized (this) {
            replyId = nextReplyId++;
        }
        ByteBuffer message = StandardMessageCodec.INSTANCE.encodeMethodCall(new MethodCall(arguments, method));
        engine().flutterJNI.handlePlatformMessage(channel, message, replyId);
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                if (answered.contains(replyId)) {
                    return decode(replies.remove(replyId));
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no reply to " + channel + " " + method);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Reply decode(ByteBuffer envelope) {
        if (envelope == null || envelope.limit() == 0) {
            return new Reply("notImplemented", null, null);
        }
        try {
            return new Reply("success", StandardMessageCodec.INSTANCE.decodeEnvelope(envelope), null);
        } catch (EnvelopeException e) {
            return new Reply("error", e.getMessage(), e.code);
        }
    }

    @Override
    public synchronized void onMessage(String channel, ByteBuffer message, int replyId) {
        String text;
        try {
            MethodCall call = StandardMessageCodec.INSTANCE.decodeMethodCall(message);
            text = channel + " " + call.method + " " + call.arguments;
        } catch (RuntimeException e) {
            text = channel + " (" + (message == null ? 0 : message.limit()) + " bytes)";
        }
        appCalls.add(text);
        if (replyId != 0) {
            // Dart has no handler for the app's calls here: the empty reply of an unhandled call.
            engine().flutterJNI.handlePlatformMessageResponse(replyId, null);
        }
    }

    @Override
    public synchronized void onReply(int replyId, ByteBuffer reply) {
        replies.put(replyId, reply);
        answered.add(replyId);
    }
}
