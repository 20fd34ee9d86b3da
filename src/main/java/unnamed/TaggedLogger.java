/*
 * Writes debug log lines only while enabled, with "AS/" prefixed to the tag, so tag "Net" logs as
 * "AS/Net".
 */
package unnamed;

import android.util.Log;

public final class TaggedLogger {

    public boolean enabled;

    public final void log(String tag, String message) {
        if (this.enabled) {
            Log.d("AS/".concat(tag), message);
        }
    }
}
