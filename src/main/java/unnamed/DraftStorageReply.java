package unnamed;

/**
 * Answers a draft call on the main thread while the storage is open: kind 0 a write whose
 * expected revision is not the stored one, kind 1 an unknown method.
 */
public final class DraftStorageReply implements Runnable {
    public final DraftStorage storage;
    public final ResultCallback result;
    public final int kind;

    public DraftStorageReply(DraftStorage storage, ResultCallback result, int kind) {
        this.storage = storage;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (storage.closed) {
            return;
        }
        if (kind == 0) {
            result.error("EXAM_STORAGE_CONFLICT", "Draft changed since it was read", null);
        } else {
            result.notImplemented();
        }
    }
}
