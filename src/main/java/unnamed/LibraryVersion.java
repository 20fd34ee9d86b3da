/*
 * Holds a library name and version as a value object whose equality and hash use both fields. The
 * constructor rejects a null version. libraryName is not checked, yet equals and hashCode call
 * methods on it, so it must be non-null too.
 */
package unnamed;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String openSourceLibraryName, String version) {
        this.libraryName = openSourceLibraryName;
        if (version == null) {
            MultiService.throwNullPointer("Null version");
            // If throwNullPointer returns, throw null still ends construction with a NullPointerException.
            throw null;
        }
        this.version = version;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) other;
            if (this.libraryName.equals(that.libraryName) && this.version.equals(that.version)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The name hash is XORed with 1000003 and multiplied by 1000003, then XORed with the
        // version hash. Both fields affect the result, so equal objects hash alike.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        // The builder holds the prefix and libraryName, and ProtoUtil.appendField receives it
        // along with the version and the closing brace.
        return ProtoUtil.appendField(new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
    }
}
