package unnamed;

/**
 * A listener object merged by kind (kind 16: the process lifecycle's activity-initialization
 * listener), holding its target.
 */
public final class AccessibilityChannel {
    public final int kind;
    public final Object target;

    public AccessibilityChannel(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
