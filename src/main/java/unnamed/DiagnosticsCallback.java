package unnamed;

/** Hears how installing a baseline profile went (androidx.profileinstaller's DiagnosticsCallback). */
public interface DiagnosticsCallback {
    /** A diagnostic code. */
    void h();

    /** A result code, with its data. */
    void i(int code, Object data);
}
