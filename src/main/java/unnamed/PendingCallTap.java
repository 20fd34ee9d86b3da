package unnamed;

/** A tap handed to the Dart side under a vault stamp and read id, waiting to be acknowledged. */
public final class PendingCallTap {
    public final String stamp;
    public final String origin;
    public final String tapId;

    public PendingCallTap(String stamp, String origin, String tapId) {
        this.stamp = stamp;
        this.origin = origin;
        this.tapId = tapId;
    }
}
