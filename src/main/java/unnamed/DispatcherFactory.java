package unnamed;

/** The app's default dispatcher context; configure sets how many tasks it may run at once. */
public final class DispatcherFactory implements DispatcherContext {
    public static final DispatcherFactory INSTANCE = new DispatcherFactory();
    public int parallelism = 1;
}
