package unnamed;

import java.nio.ByteBuffer;

/**
 * A codec of single messages: encodeMessage turns a value into bytes, decodeMessage turns bytes back
 * into a value.
 */
public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
