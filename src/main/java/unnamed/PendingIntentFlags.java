/*
 * Holds PendingIntent.FLAG_MUTABLE on API 31 and later and zero otherwise, where it adds no flag.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Build;

public abstract class PendingIntentFlags {
    public static final int pendingMutableFlag;

    static {
        pendingMutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
    }
}
