package unnamed;

/** Makes the reflection views of references; without full reflection, a reference is its own view. */
public final class ReflectionSupport {
    public static final ReflectionSupport factory = new ReflectionSupport();

    public static CallableProvider createProvider(Class owner) {
        return new ClassProvider(owner);
    }
}
