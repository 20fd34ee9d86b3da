package unnamed;

/** Gives a component when asked (Firebase Provider). */
public interface ComponentProvider {
    Object get();
}
