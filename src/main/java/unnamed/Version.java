/*
 * A value type whose only constructor fixes one version code, so every instance equals CURRENT,
 * shares its hash and compares as 0.
 */
package unnamed;

public final class Version implements Comparable {

    public static final Version CURRENT = new Version();
    public final int versionCode;

    public Version() {
        this.versionCode = 132096;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Version version = obj instanceof Version ? (Version) obj : null;
        if (version == null) {
            return false;
        }
        return this.versionCode == version.versionCode;
    }

    @Override
    public final int hashCode() {
        return this.versionCode;
    }

    @Override
    public final String toString() {
        // The text is fixed and not derived from versionCode.
        return "2.4.0";
    }

    @Override
    public final int compareTo(Object other) {
        // Throws ClassCastException for a non-Version and NullPointerException for null.
        Version version = (Version) other;
        version.getClass();
        return this.versionCode - version.versionCode;
    }
}
