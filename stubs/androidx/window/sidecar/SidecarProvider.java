package androidx.window.sidecar;

import android.content.Context;

/**
 * Stand-in for the window sidecar's SidecarProvider, which a device vendor ships. This stand-in
 * is a device without a sidecar: it reports no version and gives no implementation.
 */
public final class SidecarProvider {
    private SidecarProvider() {
    }

    public static String getApiVersion() {
        throw new UnsupportedOperationException("This device has no window sidecar");
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        return null;
    }
}
