package unnamed;

/**
 * The fallback for a value of a type that has no encoder: it fails with an EncodingException.
 */
public final class DefaultEncoder implements ObjectEncoder {
    public final int kind;

    public DefaultEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object value, Object context) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
