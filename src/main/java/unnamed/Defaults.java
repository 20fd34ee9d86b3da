package unnamed;

/** Shared constant values. */
public final class Defaults {
    /** The Play services features a client asks for when it needs none in particular. */
    public static final RegisterCommand[] features = new RegisterCommand[0];
    /** The state of a job that is active and has no nodes yet. */
    public static final EmptyState emptyState = new EmptyState(true);
}
