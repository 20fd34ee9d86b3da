package unnamed;

/** A local value a suspended CallbackDispatcher.dispatch call keeps until it is resumed. */
public interface SuspendedLocal {
}
