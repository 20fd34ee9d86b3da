package unnamed;

/** The third value of MessengerIpcClient's (tag, nextRequestId, binding) constructor; nothing else of it is used. */
public final class Binding {
}
