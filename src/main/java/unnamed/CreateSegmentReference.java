/*
 * A two-argument function reference to createSegment. Given a numeric segment id and the previous
 * SemaphoreSegment, it builds a new SemaphoreSegment from those two values with 0 as the third
 * argument; INSTANCE is the shared instance.
 */
package unnamed;

public final class CreateSegmentReference extends FunctionReferenceBase implements BinaryFunction {

    public static final CreateSegmentReference INSTANCE = new CreateSegmentReference(2, SemaphoreKt.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object first, Object second) {
        long id = ((Number) first).longValue();
        SemaphoreSegment previous = (SemaphoreSegment) second;
        int i = SemaphoreKt.SEGMENT_SIZE;
        return new SemaphoreSegment(id, previous, 0);
    }

    public CreateSegmentReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
