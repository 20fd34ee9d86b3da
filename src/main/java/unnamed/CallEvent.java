package unnamed;

/** One accepted call push: the call, its phase (ringing, stop or missed) and when the push expires. */
public final class CallEvent {
    public final long expiresAt;
    public final String callId;
    public final String phase;

    public CallEvent(long expiresAt, String callId, String phase) {
        this.expiresAt = expiresAt;
        this.callId = callId;
        this.phase = phase;
    }
}
