package unnamed;

/**
 * A service's call-telemetry settings: whether calls are reported and timed, which method ids are
 * (included) or are not (excluded) reported, and how many calls at most.
 */
public final class ThrottleEntry {
    public final boolean enabled;
    public final boolean timingEnabled;
    public final int[] includedMethodIds;
    public final int[] excludedMethodIds;
    public final int maxInvocations;

    public ThrottleEntry(boolean enabled, boolean timingEnabled, int[] includedMethodIds, int[] excludedMethodIds, int maxInvocations) {
        this.enabled = enabled;
        this.timingEnabled = timingEnabled;
        this.includedMethodIds = includedMethodIds;
        this.excludedMethodIds = excludedMethodIds;
        this.maxInvocations = maxInvocations;
    }
}
