package io.flutter.embedding.engine;

import android.content.res.AssetManager;

import io.flutter.embedding.engine.dart.PlatformMessageHandler;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for Flutter's FlutterJNI, the bridge to the native engine. It loads no native library
 * and runs no Dart: platform messages from Dart enter through handlePlatformMessage and
 * handlePlatformMessageResponse (a test or the Dart-side example calls them), and what the app
 * sends toward Dart (its messages and its replies) leaves to {@link #dartListener}.
 */
public class FlutterJNI {
    /** Receives what the app sends toward Dart. */
    public interface DartListener {
        /** A message on a channel; replyId is 0 when the app wants no reply. */
        void onMessage(String channel, ByteBuffer message, int replyId);

        /** The app's reply to Dart's message replyId; null for an empty reply. */
        void onReply(int replyId, ByteBuffer reply);
    }

    /** Where every engine's outgoing messages go; with none set, Dart has no handlers. */
    public static volatile DartListener dartListener;

    public PlatformMessageHandler platformMessageHandler;
    public boolean attached;

    public boolean isAttached() {
        return attached;
    }

    /** Attaches to the (absent) native engine: nothing is loaded. */
    public void attachToNative() {
        attached = true;
    }

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        this.platformMessageHandler = handler;
    }

    /*
     * The native engine would take the following; nothing in this stand-in reads them, so they are
     * dropped.
     */
    public void addEngineLifecycleListener(Object listener) {
    }

    public void setPlatformViewsController(Object controller) {
    }

    public void setPlatformViewsController2(Object controller) {
    }

    public void setLocalizationPlugin(Object plugin) {
    }

    public void setDeferredComponentManager(Object manager) {
    }

    public void setSettingsChannel(Object channel) {
    }

    /** No Dart is run here. */
    public void runBundleAndSnapshotFromLibrary(String bundlePath, String functionName, String libraryPath,
            AssetManager assetManager, List<String> args, long engineId) {
    }

    /** A new attached engine bridge for a spawned engine, sharing the same Dart side. */
    public FlutterJNI spawn(String functionName, String libraryPath, String initialRoute, List<String> args, long engineId) {
        if (!attached) {
            throw new IllegalStateException("Spawn can only be called on an attached FlutterJNI");
        }
        FlutterJNI spawned = new FlutterJNI();
        spawned.attached = true;
        return spawned;
    }

    /** Nothing is drawn without the native engine. */
    public void onSurfaceChanged(int width, int height) {
    }

    /** No frames are drawn without the native engine. */
    public void scheduleFrame() {
    }

    /** No fonts are loaded without the native engine. */
    public void prefetchDefaultFontManager() {
    }

    /** Nothing is laid out without the native engine. */
    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
    }

    /**
     * The app sends a message to Dart: the first position bytes of message, or none if it is
     * null. With no Dart side, a wanted reply comes back empty, as from a channel Dart does not
     * handle.
     */
    public void dispatchPlatformMessage(String channel, ByteBuffer message, int position, int responseId) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onMessage(channel, copy(message, position), responseId);
        } else if (responseId != 0 && platformMessageHandler != null) {
            platformMessageHandler.handlePlatformMessageResponse(responseId, null);
        }
    }

    /** The app answers Dart's message responseId with the first position bytes of reply. */
    public void invokePlatformMessageResponseCallback(int responseId, ByteBuffer reply, int position) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onReply(responseId, copy(reply, position));
        }
    }

    /** A message from Dart; its bytes are read from 0 to its limit. */
    public void handlePlatformMessage(String channel, ByteBuffer message, int replyId) {
        platformMessageHandler.handleMessageFromDart(channel, message == null ? null : copy(message, message.limit()), replyId);
    }

    /** Dart's reply to the app's message replyId. */
    public void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        platformMessageHandler.handlePlatformMessageResponse(replyId, reply == null ? null : copy(reply, reply.limit()));
    }

    /** The first size bytes of buffer in a new direct buffer, read from position 0. */
    public static ByteBuffer copy(ByteBuffer buffer, int size) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer source = buffer.duplicate();
        source.position(0);
        source.limit(size);
        ByteBuffer out = ByteBuffer.allocateDirect(size);
        out.put(source);
        out.flip();
        return out;
    }
}
