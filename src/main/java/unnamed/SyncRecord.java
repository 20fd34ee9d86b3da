/*
 * A value with its revision, both nullable strings; equality and hash use both fields.
 */
package unnamed;

public final class SyncRecord {
    public final String revision;
    public final String value;

    /**
     * The constructor takes value first and revision second.
     */
    public SyncRecord(String value, String revision) {
        this.value = value;
        this.revision = revision;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncRecord)) {
            return false;
        }
        SyncRecord syncRecord = (SyncRecord) obj;
        return Checks.areEqual(this.value, syncRecord.value) && Checks.areEqual(this.revision, syncRecord.revision);
    }

    public final int hashCode() {
        String value = this.value;
        // Example: a value hashing to 1 and a revision hashing to 2 give 1*31+2 = 33. A null field
        // counts as 0.
        int hashCode = (value == null ? 0 : value.hashCode()) * 31;
        String revision = this.revision;
        return hashCode + (revision != null ? revision.hashCode() : 0);
    }

    public final String toString() {
        return "ScopedSyncRecord(value=" + this.value + ", revision=" + this.revision + ")";
    }
}
