package unnamed;

import java.nio.ByteBuffer;

/** Receives the binary reply to a message, or null when there is none. */
public interface BinaryReplyCallback {
    void onReply(ByteBuffer reply);
}
