package unnamed;

/**
 * Receives each new window layout.
 */
public interface FeatureListener {
    void onEvent(DiagnosticsEvent info);
}
