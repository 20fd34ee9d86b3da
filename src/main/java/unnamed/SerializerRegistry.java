/*
 * A registry of encoders by class, split into object encoders and primitive encoders, with
 * DEFAULT_ADAPTER as the fallback. String, Boolean and Date start out with primitive encoders.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class SerializerRegistry implements EncoderConfig {
    public static final DefaultEncoder DEFAULT_ADAPTER = new DefaultEncoder(0);
    public static final PrimitiveEncoder STRING_ADAPTER = new PrimitiveEncoder(0);
    public static final PrimitiveEncoder BOOLEAN_ADAPTER = new PrimitiveEncoder(1);
    public static final DateEncoder DATE_ADAPTER = new DateEncoder();
    public final HashMap objectEncoders = new HashMap();
    public final HashMap primitiveEncoders = new HashMap();
    public final DefaultEncoder fallbackEncoder = DEFAULT_ADAPTER;
    public boolean optionEnabled = false;

    public SerializerRegistry() {
        // Each put is paired with a remove from the other map, so a class holds at most one kind
        // of encoder.
        primitiveEncoders.put(String.class, STRING_ADAPTER);
        objectEncoders.remove(String.class);
        primitiveEncoders.put(Boolean.class, BOOLEAN_ADAPTER);
        objectEncoders.remove(Boolean.class);
        primitiveEncoders.put(Date.class, DATE_ADAPTER);
        objectEncoders.remove(Date.class);
    }

    /**
     * Registering an object encoder drops any primitive encoder for the same type. It returns this
     * so calls can be chained.
     */
    public final EncoderConfig registerEncoder(Class type, ObjectEncoder encoder) {
        objectEncoders.put(type, encoder);
        primitiveEncoders.remove(type);
        return this;
    }
}
