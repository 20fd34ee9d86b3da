package unnamed;

/** How a resumed coroutine is dispatched, by number. */
public final class DispatchMode {
    public final int mode;

    public DispatchMode(int mode) {
        this.mode = mode;
    }
}
