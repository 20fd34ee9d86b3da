package unnamed;

import android.os.Trace;

/**
 * Starts trace sections, cropping a name to the 127 characters a section name may have.
 */
public final class TraceUtils {
    public static void beginSection(String name) {
        Trace.beginSection(name.length() < 124 ? name : name.substring(0, 124) + "...");
    }
}
