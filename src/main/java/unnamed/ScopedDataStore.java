/*
 * One link in a chain of coroutine context elements, each naming a store whose update is running
 * and pointing to the element of the enclosing update. checkNotUpdating walks the chain so that a
 * nested update of a store already being updated fails.
 */
package unnamed;

public final class ScopedDataStore implements ContextElement {
    public final ScopedDataStore parent;
    public final CoroutineStore data;

    public ScopedDataStore(ScopedDataStore parent, CoroutineStore data) {
        this.parent = parent;
        this.data = data;
    }

    // Walks up the chain of enclosing scopes and fails if the same store is already being updated.
    public final void checkNotUpdating(CoroutineStore store) {
        // Stores are compared by identity; the recursion ends at a null parent, so its depth
        // equals the nesting depth.
        if (this.data != store) {
            ScopedDataStore parent = this.parent;
            if (parent != null) {
                parent.checkNotUpdating(store);
            }
            return;
        }
        Assertions.fail("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        // Adding the empty context returns this unchanged; any other context is folded into this
        // one with SwitchFunction(2).
        if (context == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        return (CoroutineContext) context.fold(this, new SwitchFunction(2));
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return FileIdentity.getElement(this, key);
    }

    @Override
    public final ContextKey getKey() {
        // Every instance returns the same key.
        return ContextKey.UPDATING_DATA;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        return FileIdentity.removeKey(this, key);
    }
}
