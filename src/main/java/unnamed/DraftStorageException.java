package unnamed;

/** The draft store is full; reason says which limit was reached. */
public final class DraftStorageException extends Exception {
    public final String reason;

    public DraftStorageException(String reason) {
        super(reason);
        this.reason = reason;
    }
}
