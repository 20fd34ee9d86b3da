/*
 * Runnable that calls one of two static EglThread methods on the stored thread: mode 0 calls
 * EglThread.c, and every other mode calls EglThread.d.
 */
package unnamed;

import org.webrtc.EglThread;

public final class EglThreadTask implements Runnable {
    public final EglThread thread;
    public final int mode;

    public EglThreadTask(final EglThread thread, final int mode) {
        this.mode = mode;
        this.thread = thread;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                EglThread.c(this.thread);
                break;
            }
            default: {
                EglThread.d(this.thread);
            }
        }
    }
}
