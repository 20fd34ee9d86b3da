package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.ArrayList;

/**
 * Turns the window extensions' layout into the app's (androidx.window's extensions adapter).
 */
public final class WindowLayoutConverter {
    public static DiagnosticsEvent convert(Context context, WindowLayoutInfo info) {
        return new DiagnosticsEvent(new ArrayList<>(info.getDisplayFeatures()));
    }
}
