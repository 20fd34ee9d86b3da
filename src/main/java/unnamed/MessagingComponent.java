package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Firebase's heartbeat controller: the per-app HeartBeatController store, the consumers, the
 * version publisher and the background executor it is built with.
 */
public final class MessagingComponent {
    public final HeartBeatController storage;
    public final Set consumers;
    public final ComponentProvider publisher;
    public final Executor executor;

    public MessagingComponent(Context context, String appId, Set consumers, ComponentProvider publisher, Executor executor) {
        this.storage = new HeartBeatController(context, appId);
        this.consumers = consumers;
        this.publisher = publisher;
        this.executor = executor;
    }
}
