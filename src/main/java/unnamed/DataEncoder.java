package unnamed;

/**
 * Encodes values to JSON with the encoders registered in its config.
 */
public final class DataEncoder {
    public final SerializerRegistry config;

    public DataEncoder(SerializerRegistry config) {
        this.config = config;
    }
}
