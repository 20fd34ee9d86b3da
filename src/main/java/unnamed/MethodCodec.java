package unnamed;

import java.nio.ByteBuffer;

/**
 * Converts method calls and success or error envelopes to and from ByteBuffers.
 */
public interface MethodCodec {
    MethodCall decodeMethodCall(ByteBuffer byteBuffer);

    Object decodeEnvelope(ByteBuffer byteBuffer);

    ByteBuffer encodeErrorEnvelope(String str, String str2);

    ByteBuffer encodeErrorEnvelopeWithDetails(String str, String str2, Object obj);

    ByteBuffer encodeMethodCall(MethodCall methodCall);

    ByteBuffer encodeSuccessEnvelope(Object obj);
}
