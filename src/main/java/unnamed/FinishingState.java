package unnamed;

/** Marks the link of a removed node; it still points at the node that followed. */
public final class FinishingState {
    public final JobSupport ref;

    public FinishingState(JobSupport ref) {
        this.ref = ref;
    }
}
