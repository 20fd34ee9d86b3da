/*
 * Wraps the androidx window sidecar provider. The version lookup returns null when the sidecar
 * classes are missing, when the call is unsupported, or when the provider reports an empty version
 * string.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

public abstract class SidecarHelper {
    public static SidecarVersion getSidecarVersion() {
        try {
            String apiVersion = SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(apiVersion)) {
                // Only a non-empty version string is parsed, and null and empty strings both fall
                // through to return null.
                return SidecarVersion.parse(apiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException unused) {
        }
        return null;
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        // The application context is passed instead of the caller's context.
        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }
}
