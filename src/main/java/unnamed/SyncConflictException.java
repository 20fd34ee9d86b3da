package unnamed;

/** A scoped-sync write whose expected revision is not the stored one. */
public final class SyncConflictException extends Exception {
    public SyncConflictException() {
        super("sync_conflict");
    }
}
