package unnamed;

/** Hears how installing a baseline profile went (androidx.profileinstaller's DiagnosticsCallback). */
public interface DiagnosticsCallback {
    /** A diagnostic code. */
    void onDiagnosticReceived();

    /** A result code, with its data. */
    void onResultReceived(int code, Object data);
}
