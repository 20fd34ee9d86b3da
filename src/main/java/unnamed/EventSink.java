package unnamed;

/**
 * Something that events can be published to (Firebase's Publisher).
 */
public interface EventSink {
}
