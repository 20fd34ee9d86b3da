package unnamed;

/**
 * The Flutter view as a receiver of the window's display features (Flutter's FlutterView).
 */
public interface LayoutComponent {
    void setWindowInfoListenerDisplayFeatures(DiagnosticsEvent info);
}
