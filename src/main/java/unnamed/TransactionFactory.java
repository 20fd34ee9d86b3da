/*
 * Each call to create returns a new SurfaceControl.Transaction.
 */
package unnamed;

import android.view.SurfaceControl;

/** Makes surface transactions. */
public final class TransactionFactory {
    public static SurfaceControl.Transaction create() {
        return new SurfaceControl.Transaction();
    }
}
