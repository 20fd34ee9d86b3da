package unnamed;

public final class ActionTask implements Runnable {
    public final int mode;
    public final ValueSupplier action;

    public ActionTask(ValueSupplier valueSupplier, int mode) {
        this.mode = mode;
        this.action = valueSupplier;
    }

    @Override
    public final void run() {
        // Mode 0 swallows any Exception from supply. Any other mode lets it propagate to the
        // thread running this task.
        int mode = this.mode;
        ValueSupplier valueSupplier = this.action;
        switch (mode) {
            case 0:
                // Failures are ignored in this mode.
                try {
                    valueSupplier.supply();
                } catch (Exception e) {
                    break;
                }
                break;
            default:
                valueSupplier.supply();
                break;
        }
    }
}
