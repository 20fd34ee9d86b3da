package unnamed;

import java.util.regex.Pattern;

/** A question whose images come from an asset endpoint given by the caller. */
public final class SequenceRef {
    private static final Pattern PATH = Pattern.compile("^/v2/[A-Za-z0-9_./-]{1,500}/asset$");

    public final String path;

    public SequenceRef(String path) {
        if (!PATH.matcher(path).matches() || path.contains("..")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.path = path;
    }

    public String assetPath() {
        return path;
    }
}
