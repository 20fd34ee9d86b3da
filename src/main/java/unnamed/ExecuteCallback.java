package unnamed;

/** The callback a suspended Dispatcher.execute call keeps until it is resumed. */
public interface ExecuteCallback {
}
