package unnamed;

/** A coroutine dispatcher: the context element that decides on which thread a resume runs. */
public abstract class ContextElementBase extends AbstractContextElement {
    public ContextElementBase() {
        super(ContextKey.BASE);
    }

    public boolean isDispatchNeeded(CoroutineContext context) {
        return true;
    }

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
