/*
 * A lookup of component providers by key. Implementations supply findProvider and
 * findOptionalProvider. The default methods build a key from a class and call through to those.
 * getInstance yields null when no provider is found, and getSet casts the provider's value to a
 * Set.
 */
package unnamed;

import java.util.Set;

public interface Container {
    ComponentProvider findOptionalProvider(ComponentKey key);

    ComponentProvider findProvider(ComponentKey key);

    default Object get(final Class clazz) {
        return this.getInstance(ComponentKey.of(clazz));
    }
    
    default Set getSet(final ComponentKey componentKey) {
        return (Set) this.findProvider(componentKey).get();
    }
    
    default ComponentProvider getProvider(final Class clazz) {
        return this.findOptionalProvider(ComponentKey.of(clazz));
    }
    
    default Object getInstance(final ComponentKey componentKey) {
        final ComponentProvider optionalProvider = this.findOptionalProvider(componentKey);
        Object value;
        if (optionalProvider == null) {
            value = null;
        }
        else {
            value = optionalProvider.get();
        }
        return value;
    }
}
