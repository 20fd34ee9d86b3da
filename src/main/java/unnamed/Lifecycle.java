package unnamed;

/**
 * The lifecycle of an activity or of the process (androidx Lifecycle).
 */
public abstract class Lifecycle {
}
