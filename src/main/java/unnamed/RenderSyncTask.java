/*
 * Runnable that applies one of two static RenderSynchronizer methods to a stored synchronizer: a
 * when action is 0, and c for every other value.
 */
package unnamed;

import org.webrtc.RenderSynchronizer;

public final class RenderSyncTask implements Runnable {
    public final int action;
    public final RenderSynchronizer synchronizer;

    public RenderSyncTask(RenderSynchronizer synchronizer, int action) {
        this.action = action;
        this.synchronizer = synchronizer;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                RenderSynchronizer.a(this.synchronizer);
                break;
            default:
                RenderSynchronizer.c(this.synchronizer);
                break;
        }
    }
}
