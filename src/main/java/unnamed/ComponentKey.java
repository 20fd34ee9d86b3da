package unnamed;

/**
 * Names a component by its type and, where several share a type, by a qualifier annotation
 * (Firebase Qualified).
 */
public final class ComponentKey {
    public final Class qualifier;
    public final Class type;

    public ComponentKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    /** The key of an unqualified component. */
    public static ComponentKey of(Class type) {
        return new ComponentKey(Unqualified.class, type);
    }

    /** The qualifier of keys made by of(Class). */
    public @interface Unqualified {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ComponentKey && ((ComponentKey) other).type.equals(type)
                && ((ComponentKey) other).qualifier.equals(qualifier);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + qualifier.hashCode();
    }

    @Override
    public String toString() {
        return qualifier == Unqualified.class ? type.getName() : "@" + qualifier.getName() + " " + type.getName();
    }
}
