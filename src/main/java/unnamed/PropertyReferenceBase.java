package unnamed;

/** A reference to a property; flag bit 2 marks a synthetic Java property. */
public abstract class PropertyReferenceBase extends CallableReference implements PropertyDelegate {
    public final boolean syntheticJavaProperty;

    public PropertyReferenceBase(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.syntheticJavaProperty = (flags & 2) == 2;
    }

    /** The reflection view, computed once. */
    public ReflectiveCallable getReflected() {
        if (delegate == null) {
            delegate = computeDelegate();
        }
        return delegate;
    }

    public Object invoke(Object receiver1, Object receiver2) {
        return invokeReflective(receiver1, receiver2);
    }
}
