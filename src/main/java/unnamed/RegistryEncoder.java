package unnamed;

/**
 * The encoder registered for SerializerRegistry2 itself. That class holds no fields, so there is
 * nothing to write.
 */
public final class RegistryEncoder implements ObjectEncoder {
    public static final RegistryEncoder INSTANCE = new RegistryEncoder();

    @Override
    public void encode(Object value, Object context) {
    }
}
