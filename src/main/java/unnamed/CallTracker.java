package unnamed;

/** Two references to a call's parts, dropped together when the call ends. */
public final class CallTracker {
    public Object firstRef;
    public Object secondRef;
}
