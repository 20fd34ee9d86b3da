package unnamed;

/** A property with two receivers, read through invokeReflective. */
public interface PropertyDelegate extends ReflectiveCallable {
    Object invokeReflective(Object receiver1, Object receiver2);
}
