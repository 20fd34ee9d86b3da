package unnamed;

/** One reported Play services call with the batch settings it is reported under. */
public final class InvocationReport {
    public final ParcelableInfo invocation;
    public final int version;
    public final int batchPeriodMillis;
    public final int maxInvocations;

    public InvocationReport(ParcelableInfo invocation, int version, int batchPeriodMillis, int maxInvocations) {
        this.invocation = invocation;
        this.version = version;
        this.batchPeriodMillis = batchPeriodMillis;
        this.maxInvocations = maxInvocations;
    }
}
