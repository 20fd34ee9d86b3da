package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;

/**
 * Stand-in for Flutter's PlatformMessageHandler: what FlutterJNI hands the messages and replies
 * that come from Dart to.
 */
public interface PlatformMessageHandler {
    /** A message from Dart on a channel; replyId is 0 when Dart wants no reply. */
    void handleMessageFromDart(String channel, ByteBuffer message, int replyId);

    /** Dart's reply to a message the app sent with this replyId; null for an empty reply. */
    void handlePlatformMessageResponse(int replyId, ByteBuffer reply);
}
