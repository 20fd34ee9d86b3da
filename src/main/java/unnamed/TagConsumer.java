package unnamed;

/** Ends whatever is held under a lease; the 4 s start fallbacks call it when the service never answered. */
public interface TagConsumer {
    void accept(String tag);
}
