/*
 * Two-method contract: connect takes a context, a task executor and a consumer adapter, and
 * onCancelled takes only the adapter.
 */
package unnamed;

import android.content.Context;

public interface ConnectionCallbacks {
    void connect(Context context, TaskExecutor taskExecutor, ConsumerAdapter consumerAdapter);

    void onCancelled(ConsumerAdapter consumerAdapter);
}
