/*
 * Connecting passes a DiagnosticsEvent built from CoreConfig.EMPTY_LIST straight to the consumer;
 * cancelling does nothing.
 */
package unnamed;

import android.content.Context;

public final class LifecycleInitializer implements ConnectionCallbacks {
    @Override
    public final void onCancelled(ConsumerAdapter consumer) {
    }

    @Override
    public final void connect(Context context, TaskExecutor executor, ConsumerAdapter consumer) {
        consumer.accept(new DiagnosticsEvent(CoreConfig.EMPTY_LIST));
    }
}
