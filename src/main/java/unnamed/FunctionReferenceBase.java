/*
 * Holds the declared argument count of a function reference and gives it through getArity.
 * Receiver, owner, name and signature are passed on to CallableReference.
 */
package unnamed;

/** A reference to a named function, bound to a receiver or not. */
public abstract class FunctionReferenceBase extends CallableReference implements FunctionArity {
    public final int arity;

    public FunctionReferenceBase(int arity, Class owner, String name, String signature, int flags) {
        // The unbound form passes EmptyMarker.INSTANCE as the receiver.
        this(arity, EmptyMarker.INSTANCE, owner, name, signature, flags, 0);
    }

    public FunctionReferenceBase(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
        // Only bit 0 of flags reaches the superclass, as a boolean.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public ReflectiveCallable computeDelegate() {
        // The reference acts as its own delegate.
        return this;
    }
}
