/*
 * A process-wide lifecycle owner that counts activity resumes and reports ON_RESUME to its
 * registry.
 */
package unnamed;

import android.os.Handler;

public final class ProcessLifecycle implements LifecycleOwner {
    public static final ProcessLifecycle INSTANCE = new ProcessLifecycle();
    public Handler handler;
    public int startedCount;
    public int resumedCount = 0;
    /**
     * Stays true until the first resume has been reported; after that, resumes cancel the delayed
     * callback instead.
     */
    public boolean pendingFirstStart = true;
    public boolean pendingStop = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    public final DispatchRunnable delayedResume = new DispatchRunnable(18, this);
    public final AccessibilityChannel delayedPause = new AccessibilityChannel(16, this);

    @Override
    public final LifecycleRegistry getLifecycle() {
        return this.registry;
    }

    public final void onActivityResumed() {
        int resumed = this.resumedCount + 1;
        this.resumedCount = resumed;
        // Only the move from zero to one resumed activity matters. The first resume ever
        // dispatches ON_RESUME directly, and later ones remove delayedResume from handler, so
        // handler must be set by then.
        if (resumed == 1) {
            if (this.pendingFirstStart) {
                this.registry.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
                this.pendingFirstStart = false;
                return;
            }
            this.handler.removeCallbacks(this.delayedResume);
        }
    }
}
