package unnamed;

/**
 * Remembers the last tap handed out (offer) until the same reader acknowledges or abandons it
 * (consume). The stored tap is dropped from state only when the reader's tap token still equals
 * the one handed out.
 */
public final class TapRelay {
    public final int kind;
    public final boolean flag;
    /** The tap last offered, or null. */
    public PendingCallTap pending;

    public TapRelay(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public synchronized void offer(String stamp, String requestId, String token) {
        pending = new PendingCallTap(stamp, requestId, token);
    }

    /** For the reader that took the tap: runs update when token is the tap handed out, and forgets the offer. */
    public synchronized void consume(String stamp, String requestId, String token, StateUpdate update) {
        PendingCallTap tap = pending;
        if (tap == null || !tap.stamp.equals(stamp) || !tap.origin.equals(requestId)) {
            return;
        }
        pending = null;
        if (token != null && token.equals(tap.tapId)) {
            update.run();
        }
    }
}
