/*
 * Encodes and decodes method calls and result envelopes as bytes, using ValueCodec. A call is the
 * method name followed by the arguments. A success envelope is byte 0 then the result, and an
 * error envelope is byte 1 then code, message and details. Each encoder copies the stream's bytes
 * into a new direct buffer. Each decoder reads in native byte order and treats trailing bytes or
 * wrong value types as corruption.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE;

    static {
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        INSTANCE = new StandardMethodCodec();
    }

    @Override
    public final ByteBuffer encodeMethodCall(MethodCall call) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        valueCodec.writeValue(stream, call.method);
        valueCodec.writeValue(stream, call.arguments);
        // put advances the position, so the returned buffer's position sits at the end of the
        // written bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.getBuffer(), 0, stream.size());
        return buffer;
    }

    @Override
    public final ByteBuffer encodeSuccessEnvelope(Object result) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        // Tag 0 marks success for decodeEnvelope.
        stream.write(0);
        ValueCodec.INSTANCE.writeValue(stream, result);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.getBuffer(), 0, stream.size());
        return buffer;
    }

    @Override
    public final ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        stream.write(1);
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        valueCodec.writeValue(stream, errorCode);
        valueCodec.writeValue(stream, errorMessage);
        // Details are always written, here as null, so a decoder always reads three values after
        // tag 1.
        valueCodec.writeValue(stream, null);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.getBuffer(), 0, stream.size());
        return buffer;
    }

    @Override
    public final ByteBuffer encodeErrorEnvelopeWithDetails(String errorCode, String errorMessage, Object errorDetails) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        stream.write(1);
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        valueCodec.writeValue(stream, errorCode);
        valueCodec.writeValue(stream, errorMessage);
        // A Throwable is written as its stack-trace text rather than as the object.
        if (errorDetails instanceof Throwable) {
            valueCodec.writeValue(stream, Log.getStackTraceString((Throwable) errorDetails));
        } else {
            valueCodec.writeValue(stream, errorDetails);
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.getBuffer(), 0, stream.size());
        return buffer;
    }

    @Override
    public final MethodCall decodeMethodCall(ByteBuffer buffer) {
        // This also changes the byte order of the caller's buffer.
        buffer.order(ByteOrder.nativeOrder());
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        Object method = valueCodec.readValue(buffer);
        Object arguments = valueCodec.readValue(buffer);
        if (method instanceof String) {
            // A call is accepted only when the method is a String and the two values used up the
            // buffer exactly; anything else falls through to the corruption error.
            if (!buffer.hasRemaining()) {
                return new MethodCall(arguments, (String) method);
            }
        }
        MultiService.throwIllegalArgumentMessage("Method call corrupted");
        return null;
    }

    @Override
    public final Object decodeEnvelope(ByteBuffer buffer) {
        buffer.order(ByteOrder.nativeOrder());
        byte firstByte = buffer.get();
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        // Tag 0 with exactly one value returns that value. Tag 0 with bytes left over falls
        // through, and the rest is parsed as an error. Tag 1 goes straight to the error parse, and
        // any other tag is corrupt.
        if (firstByte != 0) {
            if (firstByte != 1) {
                MultiService.throwIllegalArgumentMessage("Envelope corrupted");
                return null;
            }
        } else {
            Object result = valueCodec.readValue(buffer);
            if (!buffer.hasRemaining()) {
                return result;
            }
        }
        Object code = valueCodec.readValue(buffer);
        Object message = valueCodec.readValue(buffer);
        Object details = valueCodec.readValue(buffer);
        // A well-formed error needs a String code, a null or String message, any details, and no
        // trailing bytes. It is thrown as EnvelopeException, not returned.
        if (code instanceof String) {
            if (message == null ? true : message instanceof String) {
                if (!buffer.hasRemaining()) {
                    throw new EnvelopeException((String) code, (String) message, details);
                }
            }
        }
        MultiService.throwIllegalArgumentMessage("Envelope corrupted");
        return null;
    }
}
