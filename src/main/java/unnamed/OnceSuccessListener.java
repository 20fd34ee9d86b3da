package unnamed;

import kotlin.Unit;

/**
 * One holder may be shared by several listeners, so only the first to fire answers the
 * ResultCallback.
 */
public final class OnceSuccessListener implements DataUpdate {
    public final ResultCallback result;
    public final int kind;
    public final BooleanHolder task;

    public OnceSuccessListener(BooleanHolder booleanHolder, ResultCallback methodResult, int i) {
        this.kind = i;
        this.task = booleanHolder;
        this.result = methodResult;
    }

    // Replies with the value only the first time it is called
    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        // Both kinds behave the same way.
        switch (this.kind) {
            case 0:
                if (!this.task.value) {
                    this.task.value = true;
                    this.result.success(Boolean.valueOf(((Boolean) obj).booleanValue()));
                }
                return Unit.INSTANCE;
            default:
                if (!this.task.value) {
                    this.task.value = true;
                    this.result.success(Boolean.valueOf(((Boolean) obj).booleanValue()));
                }
                return Unit.INSTANCE;
        }
    }
}
