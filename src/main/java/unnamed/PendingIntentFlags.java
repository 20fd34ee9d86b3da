package unnamed;

import android.os.Build;

public abstract class PendingIntentFlags {
    public static final int pendingMutableFlag;

    static {
        // FLAG_MUTABLE exists only from API 31, so earlier versions use 0.
        pendingMutableFlag = Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;
    }
}
