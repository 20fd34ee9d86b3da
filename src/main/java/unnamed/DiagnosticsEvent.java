package unnamed;

import java.util.List;

/**
 * The window's layout as the app sees it: its display features, such as folds and hinges
 * (androidx.window WindowLayoutInfo).
 */
public final class DiagnosticsEvent {
    public final List displayFeatures;

    public DiagnosticsEvent(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
