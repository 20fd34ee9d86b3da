package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/** Looks up an event's backend by name and schedules its delivery. */
public final class TransportRouter {
    public static final Logger LOGGER = Logger.getLogger("TransportRuntime");
    public final Map<String, Transport> backendRegistry = new HashMap<>();
    public final Scheduler scheduler;

    public TransportRouter(Executor executor) {
        this.scheduler = new Scheduler(executor);
    }

    /** Runs deliveries on the router's executor. */
    public static final class Scheduler {
        public final Executor executor;

        public Scheduler(Executor executor) {
            this.executor = executor;
        }

        public void schedule(Runnable delivery) {
            executor.execute(delivery);
        }
    }
}
