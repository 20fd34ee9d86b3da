package unnamed;

/** The scope a data store runs its work in: a context. */
public final class FileState {
    public final CoroutineContext coroutineContext;

    public FileState(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }
}
