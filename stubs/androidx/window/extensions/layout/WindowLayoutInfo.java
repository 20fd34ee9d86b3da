package androidx.window.extensions.layout;

import java.util.List;

/**
 * Stand-in for the window extensions' WindowLayoutInfo: the display features (folds, hinges) that
 * the device's window extensions library reports for a window.
 */
public class WindowLayoutInfo {
    private final List<?> displayFeatures;

    public WindowLayoutInfo(List<?> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<?> getDisplayFeatures() {
        return displayFeatures;
    }
}
