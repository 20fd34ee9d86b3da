/*
 * A value is written through a ValueEncoderContext, and kind chooses the method: kind 0 writes a
 * string, and any other kind writes a boolean.
 */
package unnamed;

import java.io.IOException;

/**
 * Kind 0 writes a String value, kind 1 a Boolean value.
 */
public final class PrimitiveEncoder implements ValueEncoder {
    public final int kind;

    public PrimitiveEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        ValueEncoderContext valueContext = (ValueEncoderContext) context;
        // The casts throw ClassCastException when the value does not match the kind.
        if (kind == 0) {
            valueContext.writeString((String) value);
        } else {
            valueContext.writeBoolean((Boolean) value);
        }
    }
}
