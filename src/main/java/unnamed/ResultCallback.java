package unnamed;

/** Receives the one answer to a method call: a value, an error or "not implemented". */
public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
