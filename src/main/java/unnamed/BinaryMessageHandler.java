package unnamed;

import java.nio.ByteBuffer;

/** Handles the binary messages that arrive on one channel name; reply takes the one answer. */
public interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReplyCallback reply);
}
