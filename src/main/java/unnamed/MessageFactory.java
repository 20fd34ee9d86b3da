package unnamed;

/**
 * Builds messages of the type of a default instance.
 */
public abstract class MessageFactory {
    public final GeneratedMessage defaultInstance;

    protected MessageFactory(GeneratedMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public GeneratedMessage newInstance() {
        return defaultInstance.newInstance();
    }
}
