package unnamed;

/** Handles streams. */
public interface EventStreamHandler {
  /**
   * Handles a request to set up an event stream.
   *
   * @param arguments Stream arguments.
   * @param events Receives the events of the stream.
   */
  void onListen(Object arguments, EventEmitter events);

  /**
   * Handles a request to tear down an event stream.
   *
   * @param arguments Stream arguments.
   */
  void onCancel(Object arguments);
}
