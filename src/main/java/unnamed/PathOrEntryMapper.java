/*
 * Two shared function objects selected by kind: one resolves a File to its canonical absolute path
 * wrapped in a FilePath, the other renders a map entry keyed by a DataRequest as an indented "name
 * = value" line. Checked exceptions, such as an IOException from canonicalisation, are rethrown
 * unchanged.
 */
package unnamed;

import java.io.File;
import java.util.Map;

import kotlin.jvm.internal.Lambda;

public final class PathOrEntryMapper extends Lambda implements DataUpdate {
    public static final PathOrEntryMapper PATH_MAPPER = new PathOrEntryMapper(1, 0);
    public static final PathOrEntryMapper ENTRY_FORMATTER = new PathOrEntryMapper(1, 1);

    public final int kind;

    public PathOrEntryMapper(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            switch (kind) {
                case 0:
                    File file = (File) input;
                    file.getClass();
                    // Canonicalisation resolves symlinks and "." or ".." segments, so different
                    // spellings of one file give the same path string.
                    String absolutePath = file.getCanonicalFile().getAbsolutePath();
                    absolutePath.getClass();
                    return new FilePath(absolutePath);
                default:
                    Map.Entry entry = (Map.Entry) input;
                    entry.getClass();
                    Object value = entry.getValue();
                    String renderedValue = value instanceof byte[] ? ByteArrays.joinToString((byte[]) value, ", ", null, 56) : String.valueOf(entry.getValue());
                    // For a key named timeout with value 30 this yields "  timeout = 30".
                    return "  " + ((DataRequest) entry.getKey()).name + " = " + renderedValue;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
