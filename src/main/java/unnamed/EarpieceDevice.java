/*
 * An AudioDevice whose name is always "Earpiece". equals and hashCode use only that name, so any
 * two instances are equal and share a hash, and toString prints Earpiece(name=Earpiece).
 */
package unnamed;

public final class EarpieceDevice extends AudioDevice {
    public final String name;

    public EarpieceDevice() {
        this.name = "Earpiece";
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof EarpieceDevice) && this.name.equals(((EarpieceDevice) obj).name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return "Earpiece(name=" + this.name + ")";
    }
}
