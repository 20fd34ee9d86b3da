package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Firebase's heartbeat controller: the per-app HeartBeatController store. The consumers, version
 * publisher and executor it is built with are not kept.
 */
public final class MessagingComponent {
    public final HeartBeatController storage;

    public MessagingComponent(Context context, String appId, Set consumers, ComponentProvider publisher, Executor executor) {
        this.storage = new HeartBeatController(context, appId);
    }
}
