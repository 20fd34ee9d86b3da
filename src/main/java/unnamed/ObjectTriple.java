/*
 * Holds three values fixed at construction; any of them may be null.
 */
package unnamed;

/** Three values as one (Kotlin's Triple). */
public final class ObjectTriple {
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public ObjectTriple(Object primary, Object secondary, Object tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public String toString() {
        // Prints as (a, b, c), with null values shown as null.
        return "(" + primary + ", " + secondary + ", " + tertiary + ")";
    }
}
