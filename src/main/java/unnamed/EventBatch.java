package unnamed;

/**
 * One log request of the data transport's upload (cct LogRequest).
 */
public abstract class EventBatch {
}
