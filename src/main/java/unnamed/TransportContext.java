/*
 * Value object holding a backend name, optional extras bytes and a priority; equality and hashing
 * use all three, with extras compared by content.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static RecordBuilder builder() {
        // The builder starts with priority DEFAULT, so a context built without setting a priority
        // gets that one.
        RecordBuilder recordBuilder = new RecordBuilder(3, false);
        recordBuilder.priority = Priority.DEFAULT;
        return recordBuilder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            if (this.backendName.equals(transportContext.backendName) && Arrays.equals(this.extras, transportContext.extras) && this.priority.equals(transportContext.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes extras by content, matching Arrays.equals in equals, so equal
        // contexts share a hash; null extras contribute 0.
        return ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public final String toString() {
        byte[] extras = this.extras;
        // Null extras print as an empty string; otherwise they print as Base64 with no line
        // breaks, e.g. bytes 1, 2, 3 as AQID.
        String encodedExtras = extras == null ? "" : Base64.encodeToString(extras, Base64.NO_WRAP);
        return ProtoUtil.appendField(new StringBuilder("TransportContext(").append(this.backendName).append(", ").append(this.priority).append(", "), encodedExtras, ")");
    }
}
