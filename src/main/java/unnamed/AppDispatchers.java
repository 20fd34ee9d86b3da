/*
 * Holds defaultContext, the shared DispatcherFactory instance, which is configured with 3 once,
 * when the class loads.
 */
package unnamed;

public abstract class AppDispatchers {

    public static final DispatcherContext defaultContext;

    static {
        DispatcherFactory dispatcherFactory = DispatcherFactory.INSTANCE;
        DispatcherConfig.configure(3, dispatcherFactory);
        defaultContext = dispatcherFactory;
    }
}
