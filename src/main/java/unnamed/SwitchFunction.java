package unnamed;

/**
 * Fold steps over context elements. Kind 2 adds an element to the accumulated context, keeping the
 * dispatcher outermost; kind 3 tells whether an element must be copied for a child (none in this
 * app, so the flag passes through); kinds 4 and 5 add the element as it is.
 */
public final class SwitchFunction implements BinaryFunction {
    public final int kind;

    public SwitchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object acc, Object item) {
        switch (kind) {
            case 2: {
                ContextElement element = (ContextElement) item;
                CoroutineContext removed = ((CoroutineContext) acc).minusKey(element.getKey());
                if (removed == EmptyCoroutineContext.INSTANCE) {
                    return element;
                }
                ContextElement dispatcher = removed.get(ContextKey.BASE);
                if (dispatcher == null) {
                    return new JoinedContext(removed, element);
                }
                CoroutineContext left = removed.minusKey(ContextKey.BASE);
                return left == EmptyCoroutineContext.INSTANCE ? new JoinedContext(element, dispatcher)
                        : new JoinedContext(new JoinedContext(left, element), dispatcher);
            }
            case 3:
                return acc;
            default:
                return ((CoroutineContext) acc).plus((CoroutineContext) item);
        }
    }
}
