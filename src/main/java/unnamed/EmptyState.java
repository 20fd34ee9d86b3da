package unnamed;

/** The state of a job with no nodes. */
public final class EmptyState implements StateSource {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isReady() {
        return active;
    }

    @Override
    public Config getState() {
        return null;
    }
}
