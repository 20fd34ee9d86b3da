package unnamed;

import android.util.Log;

public final class TaggedLogger {

    public boolean enabled;

    public final void log(String str, String str2) {
        if (this.enabled) {
            // The tag gets an "AS/" prefix, e.g. "net" logs as "AS/net". Nothing is logged while
            // enabled is false.
            Log.d("AS/".concat(str), str2);
        }
    }
}
