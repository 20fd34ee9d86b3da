/*
 * Runs a wrapped Runnable in one of three modes. Mode 0 logs and swallows any Exception. Mode 1
 * runs it as is and reports the runnable's own toString. Any other mode resets the thread priority
 * before running.
 */
package unnamed;

public final class ExecutorTask implements Runnable {

    public final int mode;

    public final Runnable runnable;

    public ExecutorTask(Runnable runnable, int mode) {
        this.mode = mode;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Runnable runnable = this.runnable;
        switch (mode) {
            case 0:
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    Ids.logError("Executor", "Background execution failure.", e);
                    return;
                }
            case 1:
                runnable.run();
                return;
            default:
                // Resetting first means the work runs at default priority whatever priority the
                // thread had before.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                runnable.run();
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 1:
                return this.runnable.toString();
            default:
                return super.toString();
        }
    }
}
