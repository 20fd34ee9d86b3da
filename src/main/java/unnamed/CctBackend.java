package unnamed;

/**
 * The upload backend of the data transport: how a log batch is encoded and how long a response
 * may take.
 */
public final class CctBackend {
    public final DataEncoder encoder;
    /** Read timeout of an upload connection, in milliseconds. */
    public final int readTimeout;

    public CctBackend(DataEncoder encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }
}
