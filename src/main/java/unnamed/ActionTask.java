package unnamed;

public final class ActionTask implements Runnable {
    public final int mode;
    public final LongSupplier action;

    public ActionTask(LongSupplier valueSupplier, int mode) {
        this.mode = mode;
        this.action = valueSupplier;
    }

    @Override
    public final void run() {
        // Mode 0 swallows any Exception from supply. Any other mode lets it propagate to the
        // thread running this task.
        int mode = this.mode;
        LongSupplier valueSupplier = this.action;
        switch (mode) {
            case 0:
                // Failures are ignored in this mode.
                try {
                    valueSupplier.invoke();
                } catch (Exception e) {
                    break;
                }
                break;
            default:
                valueSupplier.invoke();
                break;
        }
    }
}
