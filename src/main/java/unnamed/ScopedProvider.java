/*
 * Memoizes the first result of a ProviderSource. of wraps a factory unless it is already a
 * ScopedProvider, and get caches the result and then drops the factory.
 */
package unnamed;

public final class ScopedProvider implements ComponentProvider {
  /**
   * A sentinel unequal to every other value, so a null result can be cached too.
   */
  public static final Object UNSET = new Object();
  public volatile ProviderSource factory;
  public volatile Object value;

  /**
   * Creates a new {@link ScopedProvider} which will defer to the given {@link ProviderSource}
   * to memoize the first created instance in this provider.
   */
  public static ComponentProvider of(ProviderSource factory) {
    if ((Object) factory instanceof ScopedProvider) {
      return factory;
    }
    ScopedProvider provider = new ScopedProvider();
    provider.value = UNSET;
    provider.factory = factory;
    return provider;
  }

  @Override
  public final Object get() {
   Object current = this.value;
   Object unset = UNSET;
   // Double-checked: the volatile read skips the lock once a value is set, and the second read
   // under the lock stops two threads from both calling the factory.
   if(current == unset) {
    Object result;
    synchronized (this) {
     result = this.value;
     if(result == unset) {
      result = factory.get();
      Object previous = this.value;
      // A re-entrant call from the factory may already have stored a value; the same result is
      // accepted, and a different one throws.
      if(previous != unset && previous != result) {
       throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
         + previous + " & " + result + ". This is likely due to a circular dependency.");
      }
      this.value = result;
      factory = null;
     }
    }
    return result;
   }

   return current;
  }
}
