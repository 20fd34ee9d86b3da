package unnamed;

public final class CreateSegmentReference extends FunctionReferenceBase implements BinaryFunction {

    /**
     * Function reference to SemaphoreKt.createSegment with arity 2, matching invoke's long id and
     * previous-segment arguments.
     */
    public static final CreateSegmentReference INSTANCE = new CreateSegmentReference(2, SemaphoreKt.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        long longValue = ((Number) obj).longValue();
        SemaphoreSegment previous = (SemaphoreSegment) obj2;
        int i = SemaphoreKt.a;
        return new SemaphoreSegment(longValue, previous, 0);
    }

    public CreateSegmentReference(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
