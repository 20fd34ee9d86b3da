package unnamed;

import android.os.SystemClock;

/**
 * Small clock functions: kind 4 the wall clock, kind 5 milliseconds since boot; kind 7 is the
 * release hook of a file-backed video preview, which has nothing more to free.
 */
public final class SystemClock2 implements LongSupplier {
    public final int kind;

    public SystemClock2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 4:
                return System.currentTimeMillis();
            case 5:
                return SystemClock.elapsedRealtime();
            default:
                return null;
        }
    }
}
