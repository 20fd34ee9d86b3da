package unnamed;

/** Replaces the data of a store whose file cannot be read with what the producer gives. */
public final class CorruptionHandler {
    public final ContextProvider producer;

    public CorruptionHandler(ContextProvider producer) {
        this.producer = producer;
    }

    public ResultHolder handleCorruption(Throwable cause) {
        return (ResultHolder) producer.resolve(cause);
    }
}
