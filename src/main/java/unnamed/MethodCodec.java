/*
 * Turns method calls and their success or error replies into byte buffers and back, for the method
 * channels that carry MethodCall values.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MethodCodec {
    MethodCall decodeMethodCall(ByteBuffer byteBuffer);

    Object decodeEnvelope(ByteBuffer byteBuffer);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage);

    /**
     * The error reply that also carries a details object besides its code and message.
     */
    ByteBuffer encodeErrorEnvelopeWithDetails(String errorCode, String errorMessage, Object errorDetails);

    ByteBuffer encodeMethodCall(MethodCall methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);
}
