package unnamed;

/** The head of a job's list of nodes, used as the job's state once it has more than one node. */
public final class Config extends JobSupport implements StateSource {
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public Config getState() {
        return this;
    }
}
