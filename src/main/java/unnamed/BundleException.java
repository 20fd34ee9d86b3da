package unnamed;

/**
 * An exam-asset failure with a short code ("busy", "cancelled", "unavailable", "session",
 * "denied", "connection", "content", "capacity") that the channel turns into EXAM_ASSETS_CODE.
 */
public final class BundleException extends Exception {
    public final String code;

    public BundleException(String code) {
        super(code);
        this.code = code;
    }
}
