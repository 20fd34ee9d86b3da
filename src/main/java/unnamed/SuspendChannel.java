package unnamed;

/** A channel values are received from. */
public interface SuspendChannel {
    SuspendSource iterator();

    void cancel(Throwable cause);
}
