/*
 * Parses version strings into major, minor and patch numbers plus a description.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version "major.minor.patch" with an optional "-description" (androidx.window Version).
 */
public final class SidecarVersion {
    public final int major;
    public final int minor;
    public final int patch;
    public final String description;

    public SidecarVersion(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
    }

    /** Returns null for a blank or malformed version string. */
    public static SidecarVersion parse(String versionString) {
        if (versionString == null || versionString.trim().isEmpty()) {
            return null;
        }
        // The minor and patch groups are required, and matches() must cover the whole string, so
        // "1.2" and " 1.2.3" give null while "1.2.3-beta" gives description "beta".
        Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(versionString);
        if (!matcher.matches()) {
            return null;
        }
        // A missing description becomes an empty string; parseInt throws for digit runs beyond int
        // range.
        return new SidecarVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), matcher.group(4) != null ? matcher.group(4) : "");
    }
}
