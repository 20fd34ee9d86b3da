/*
 * Runnable that applies one static SurfaceTextureHelper method to a stored helper, chosen by
 * action: c for 0, b for 1, a for 2, and g for any other value, negatives included.
 */
package unnamed;

import org.webrtc.SurfaceTextureHelper;

public final class SurfaceTextureTask implements Runnable {
    public final int action;
    public final SurfaceTextureHelper helper;

    public SurfaceTextureTask(SurfaceTextureHelper surfaceTextureHelper, int action) {
        this.action = action;
        this.helper = surfaceTextureHelper;
    }

    @Override
    public final void run() {
        SurfaceTextureHelper surfaceTextureHelper = this.helper;
        switch (this.action) {
            case 0:
                SurfaceTextureHelper.c(surfaceTextureHelper);
                return;
            case 1:
                SurfaceTextureHelper.b(surfaceTextureHelper);
                return;
            case 2:
                SurfaceTextureHelper.a(surfaceTextureHelper);
                return;
            default:
                SurfaceTextureHelper.g(surfaceTextureHelper);
                return;
        }
    }
}
