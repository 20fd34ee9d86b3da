package unnamed;

/**
 * The client that sends a log request.
 */
public abstract class ClientInfoRecord {
}
