package unnamed;

public final class SyncRecord {
    public final String revision;
    public final String value;

    /**
     * The value comes first and the revision second, which is not the order the fields are
     * declared in.
     */
    public SyncRecord(String str, String str2) {
        this.value = str;
        this.revision = str2;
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

    /**
     * Computed as 31 * hash(value) + hash(revision), with a null counting as 0.
     */
    public final int hashCode() {
        String str = this.value;
        int hashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.revision;
        return hashCode + (str2 != null ? str2.hashCode() : 0);
    }

    public final String toString() {
        // The label reads "ScopedSyncRecord" rather than the class name.
        return "ScopedSyncRecord(value=" + this.value + ", revision=" + this.revision + ")";
    }
}
