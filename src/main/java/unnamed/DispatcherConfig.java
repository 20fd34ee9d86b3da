/*
 * Validates through AppUtils.checkParallelism first, so a value that it rejects by throwing is
 * never stored on the factory.
 */
package unnamed;

/** Sets up a dispatcher context. */
public final class DispatcherConfig {
    private DispatcherConfig() {
    }

    public static void configure(int parallelism, DispatcherFactory factory) {
        AppUtils.checkParallelism(parallelism);
        factory.parallelism = parallelism;
    }
}
