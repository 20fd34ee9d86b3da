package unnamed;

/** A function or property that can be looked at through reflection. */
public interface ReflectiveCallable {
}
