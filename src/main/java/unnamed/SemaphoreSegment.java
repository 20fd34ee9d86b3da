package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/** One segment of a semaphore's waiter list: its id, the segment before it and its slots. */
public final class SemaphoreSegment {
    public final long id;
    public volatile SemaphoreSegment prev;
    public volatile int pointers;
    public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreKt.a);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }
}
