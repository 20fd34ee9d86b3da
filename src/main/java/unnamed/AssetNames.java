/*
 * Validates exam image assets: request ids and asset paths are checked against fixed patterns,
 * path sets become sorted lists without duplicates, each path maps to a file name through SHA-256,
 * and a downloaded body's leading bytes must match its declared type. A failed check throws
 * instead of returning false: IllegalArgumentException for ids and paths, BundleException for
 * content.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/** Names and content rules of exam image assets. */
public final class AssetNames {
    /**
     * These are exactly the five types verifyContent recognises; the TreeSet keeps them in sorted
     * order.
     */
    public static final Set<String> ALLOWED_CONTENT_TYPES = java.util.Collections.unmodifiableSet(new TreeSet<>(java.util.Arrays.asList(
            "image/png", "image/jpeg", "image/webp", "image/gif", "image/svg+xml")));
    /**
     * The character class allows "." and "/", so ".." and "//" pass this pattern and are rejected
     * separately in checkName. The flag makes the extension case-insensitive, so ".PNG" matches.
     */
    private static final Pattern PATH = Pattern.compile("^/bank-assets/[A-Za-z0-9_./-]+\\.(png|jpg|jpeg|webp|gif|svg)$", Pattern.CASE_INSENSITIVE);
    /**
     * Between 1 and 100 characters, so an empty id fails.
     */
    private static final Pattern REQUEST = Pattern.compile("^[A-Za-z0-9_-]{1,100}$");

    private AssetNames() {
    }

    public static void requireValid(String requestId) {
        if (!REQUEST.matcher(requestId).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** An asset path is a /bank-assets/ image path without "..", as the question page requests it. */
    public static void checkName(String path) {
        // Example: "/bank-assets/a/../b.png" matches PATH but contains "..", so it is rejected.
        if (path.length() > 1024 || !PATH.matcher(path).matches() || path.contains("..") || path.contains("//")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** Checks every path and returns them once each, sorted, so equal sets compare equal. */
    public static List normalizePaths(Collection<String> paths) {
        // Duplicates collapse here, so the limit of 1000 counts distinct paths: 1000 pass and 1001
        // fail. The count is checked only after every path has been validated.
        TreeSet<String> sorted = new TreeSet<>();
        for (String path : paths) {
            checkName(path);
            sorted.add(path);
        }
        if (sorted.size() > 1000) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new ArrayList<>(sorted);
    }

    /** The file name of a path: 64 lowercase hex characters of its SHA-256. */
    public static String hashedName(String path) throws java.io.IOException, NoSuchAlgorithmException {
        // The same path always gives the same name, and the name reveals none of the path's
        // characters.
        return OfflineBundleStore.sha256Hex(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The body must look like the type the server declared. */
    public static void verifyContent(String contentType, byte[] body) throws BundleException {
        boolean ok;
        switch (contentType) {
            case "image/png":
                ok = startsWith(body, 0, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                break;
            case "image/jpeg":
                ok = startsWith(body, 0, new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff});
                break;
            case "image/gif":
                ok = startsWith(body, 0, "GIF87a".getBytes(StandardCharsets.US_ASCII)) || startsWith(body, 0, "GIF89a".getBytes(StandardCharsets.US_ASCII));
                break;
            case "image/webp":
                // Bytes 4 to 7 hold a size that is not checked; only "RIFF" at offset 0 and "WEBP"
                // at offset 8 are compared.
                ok = startsWith(body, 0, "RIFF".getBytes(StandardCharsets.US_ASCII)) && startsWith(body, 8, "WEBP".getBytes(StandardCharsets.US_ASCII));
                break;
            case "image/svg+xml":
                // Only checks that "<svg" appears somewhere in the decoded text.
                ok = new String(body, StandardCharsets.UTF_8).contains("<svg");
                break;
            default:
                // A type outside the five always fails.
                ok = false;
        }
        if (!ok) {
            throw new BundleException("content");
        }
    }

    private static boolean startsWith(byte[] body, int offset, byte[] prefix) {
        // A short body gives false instead of an index error; for example, a 10-byte body checked
        // for "WEBP" at offset 8 needs 12 bytes.
        if (body.length < offset + prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (body[offset + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
