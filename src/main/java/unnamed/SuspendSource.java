package unnamed;

/** Iterates the values of a channel. */
public interface SuspendSource {
    boolean hasNext();

    Object next();
}
