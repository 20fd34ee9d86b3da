package unnamed;

/** The push operation scope that is current, and the last scope id handed out. */
public final class ScopeRegistry {
    public PushOperationScope current;
    public long lastId;
}
