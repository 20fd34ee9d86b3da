package unnamed;

import android.graphics.Rect;
import android.view.SurfaceControl;

/** Clips a surface to a rectangle within a transaction. */
public final class SurfaceClipper {
    public static SurfaceControl.Transaction apply(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, Rect clip) {
        return transaction.setCrop(surfaceControl, clip);
    }
}
