/*
 * A name paired with an optional byte count; equality and hash use both.
 */
package unnamed;

public final class Metadata {
    public final Long bytes;
    public final String name;

    public Metadata(String name, Long bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Metadata)) {
            return false;
        }
        Metadata metadata = (Metadata) obj;
        // name must be non-null for equals and hashCode. bytes may be null, and two null counts
        // compare equal.
        return this.name.equals(metadata.name) && Checks.areEqual(this.bytes, metadata.bytes);
    }

    public final int hashCode() {
        // Example: a name hashing to 2 with bytes 5 gives 2*31+5 = 67, and a null count adds 0.
        int hashCode = this.name.hashCode() * 31;
        Long bytes = this.bytes;
        return hashCode + (bytes == null ? 0 : bytes.hashCode());
    }

    public final String toString() {
        return "Metadata(name=" + this.name + ", bytes=" + this.bytes + ")";
    }
}
