package unnamed;

import java.nio.ByteBuffer;

/**
 * Sends binary messages to the Dart side by channel name and routes incoming ones to handlers.
 * As the codecs write them, an outgoing message or reply holds its bytes from 0 to its position;
 * an incoming message or reply is handed on with its bytes from position 0 to its limit.
 */
public interface BinaryMessenger {
    /** Sends message on channel; callback, if not null, gets the reply. */
    void send(String channel, ByteBuffer message, BinaryReplyCallback callback);

    /** Sets the handler of messages on channel; null removes it. */
    void setMessageHandler(String channel, ByteBufferHandler handler);
}
