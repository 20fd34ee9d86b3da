package unnamed;

/**
 * Something that listeners for events can subscribe to (Firebase's Subscriber).
 */
public interface ListenerRegistry {
}
