/*
 * Property reference whose reflective use fails with an exception once it reaches a synthetic Java
 * property or a target that resolves to itself.
 */
package unnamed;

public final class SyntheticPropertyReference extends PropertyReferenceBase implements PropertyDelegate, BinaryFunction {
    @Override
    public final ReflectiveCallable computeDelegate() {
        // getClass fails fast with a NullPointerException only if the factory is null; the
        // reference then acts as its own delegate.
        ReflectionSupport.factory.getClass();
        return this;
    }

    @Override
    public final Object invokeReflective(Object arg1, Object arg2) {
        reflectOnSelf();
        throw null;
    }

    public final void reflectOnSelf() {
        if (syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }

        // A reflected target other than this is cast to SyntheticPropertyReference, with a
        // ClassCastException otherwise, and is checked the same way recursively.
        ReflectiveCallable target = getReflected();
        if (target == this)
            throw new ReflectionUnavailableError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");

        ((SyntheticPropertyReference)target).reflectOnSelf();
    }

    public SyntheticPropertyReference(Object container, Class klass, String name, String sig, int flags) {
        super(container, klass, name, sig, flags);
    }
}
