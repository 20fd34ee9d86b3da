/*
 * Wraps a LongSupplier as a Runnable whose mode decides failure handling: mode 0 swallows any
 * Exception thrown by invoke, while every other mode lets it escape run to the thread running the
 * task.
 */
package unnamed;

public final class ActionTask implements Runnable {
    public final int mode;
    public final LongSupplier action;

    public ActionTask(LongSupplier action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        LongSupplier action = this.action;
        switch (mode) {
            case 0:
                // Failures are ignored in this mode.
                try {
                    action.invoke();
                } catch (Exception e) {
                    break;
                }
                break;
            default:
                action.invoke();
                break;
        }
    }
}
