package unnamed;

import kotlin.Unit;

/**
 * One holder may be shared by several listeners, so only the first to fire answers the
 * ResultCallback.
 */
public final class OnceSuccessListener implements DataUpdate {
    public final ResultCallback result;
    public final int kind;
    public final BooleanHolder answered;

    public OnceSuccessListener(BooleanHolder answered, ResultCallback result, int kind) {
        this.kind = kind;
        this.answered = answered;
        this.result = result;
    }

    // Replies with the value only the first time it is called
    @Override
    public final Object invoke(Object value) {
        ((Boolean) value).booleanValue();
        // Both kinds behave the same way.
        switch (this.kind) {
            case 0:
                if (!this.answered.value) {
                    this.answered.value = true;
                    this.result.success(Boolean.valueOf(((Boolean) value).booleanValue()));
                }
                return Unit.INSTANCE;
            default:
                if (!this.answered.value) {
                    this.answered.value = true;
                    this.result.success(Boolean.valueOf(((Boolean) value).booleanValue()));
                }
                return Unit.INSTANCE;
        }
    }
}
