package unnamed;

/** A callable's owner given by its Java class. */
public final class ClassProvider implements CallableProvider {
    public final Class jClass;

    public ClassProvider(Class jClass) {
        this.jClass = jClass;
    }
}
