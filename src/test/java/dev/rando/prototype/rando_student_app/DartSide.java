package dev.rando.prototype.rando_student_app;

import android.os.Looper;

import dev.rando.keystore.AndroidKeyStoreProvider;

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
        this(null);
    }

    /** Starts MainActivity with the given launch intent (null: the default one). */
    public DartSide(android.content.Intent launch) {
        // The device's key store, which Robolectric lacks.
        AndroidKeyStoreProvider.install();
        FlutterJNI.dartListener = this;
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    public FlutterEngineCore engine() {
        // After a recreation the controller holds the new activity and its engine.
        return controller.get().flutterEngine;
    }

    /** A request as a web view would hand it to its WebViewClient. */
    public static android.webkit.WebResourceRequest pageRequest(String method, String url, boolean mainFrame) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** Creates a platform view as Dart does ("flutter/platform_views" create) and returns it. */
    public Object createView(int id, String viewType, Object params) {
        java.io.ByteArrayOutputStream encoded = new java.io.ByteArrayOutputStream();
        unnamed.ValueCodec.INSTANCE.writeValue(encoded, params);
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("viewType", viewType);
        args.put("params", encoded.toByteArray());
        Reply reply = call("flutter/platform_views", "create", args);
        if (!reply.kind.equals("success")) {
            throw new AssertionError("create " + viewType + ": " + reply);
        }
        return engine().platformViewsController.views.get(id);
    }

    /** Sends one call and waits, running the main looper, until its reply arrives. */
    public Reply call(String channel, String method, Object arguments) {
        return await(send(channel, method, arguments));
    }

    /** Sends one call without waiting; await(id) waits for the reply, answered(id) tells whether it came. */
    public int send(String channel, String method, Object arguments) {
        int replyId;
        synchronized (this) {
            replyId = nextReplyId++;
        }
        ByteBuffer message = StandardMessageCodec.INSTANCE.encodeMethodCall(new MethodCall(arguments, method));
        engine().flutterJNI.handlePlatformMessage(channel, message, replyId);
        return replyId;
    }

    /** Runs what is due on the main looper, such as a sent call's handling. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public synchronized boolean answered(int replyId) {
        return answered.contains(replyId);
    }

    public Reply await(int replyId) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                if (answered.contains(replyId)) {
                    return decode(replies.remove(replyId));
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no reply to call " + replyId);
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
