package unnamed;

/**
 * A request that uploads log events.
 */
public abstract class LogRequestBase {
}
