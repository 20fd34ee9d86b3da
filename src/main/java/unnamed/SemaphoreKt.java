package unnamed;

/** Semaphore settings. */
public final class SemaphoreKt {
    /** Number of waiter slots in one semaphore segment. */
    public static final int SEGMENT_SIZE = 16;

    private SemaphoreKt() {
    }
}
