package unnamed;

/** Builds one Firebase component from the container of the others (Firebase ComponentFactory). */
public interface ComponentFactory {
    Object provide(Container container);
}
