/*
 * Describes a callable by its bound receiver, owning class, name and signature, plus an adapted
 * flag that picks how the owner's provider is built. Subclasses produce the reflective target
 * through computeDelegate. The delegate field is transient, so it is left out when a reference is
 * serialized.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableReference implements ReflectiveCallable, Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean adapted;
    public transient ReflectiveCallable delegate;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean adapted) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.adapted = adapted;
    }

    public abstract ReflectiveCallable computeDelegate();

    public final CallableProvider resolveProvider() {
        if (this.adapted) {
            // getClass on factory throws NullPointerException if factory is null, before any
            // provider is built.
            ReflectionSupport.factory.getClass();
            return new ClassProvider(this.owner);
        }
        // Unadapted references get their provider from ReflectionSupport.createProvider rather than a
        // ClassProvider.
        return ReflectionSupport.createProvider(this.owner);
    }
}
