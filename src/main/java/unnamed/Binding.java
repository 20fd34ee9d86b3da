package unnamed;

/** The third value of MessengerIpcClient's (tag, state, binding) constructor; nothing else of it is used. */
public final class Binding {
}
