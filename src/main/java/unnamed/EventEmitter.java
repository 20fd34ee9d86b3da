package unnamed;

/** The sink of an event stream: events, errors and the end of the stream. */
public interface EventEmitter {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
}
