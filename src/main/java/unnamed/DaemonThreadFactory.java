/*
 * Makes threads that all carry the one name given at construction and are marked daemon, so they
 * do not keep the JVM running after other threads end.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public final String name;

    public DaemonThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.name);
        thread.setDaemon(true);
        return thread;
    }
}
