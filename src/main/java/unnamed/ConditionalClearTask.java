/*
 * Deferred action that clears a key on a RingbackState, but only while the session's generation
 * still equals the captured token and its lease equals the key, so a superseded task changes
 * nothing.
 */
package unnamed;

import kotlin.Unit;

public final class ConditionalClearTask implements LongSupplier {
    public final long token;
    public final RingbackState session;
    public final String key;

    public ConditionalClearTask(long token, RingbackState session, String key) {
        this.token = token;
        this.session = session;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        RingbackState session = this.session;
        if (this.token == session.generation && Checks.areEqual(session.lease, this.key)) {
            session.clearKey(this.key);
        }
        return Unit.INSTANCE;
    }
}
