package unnamed;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * What the handout reader may load: the handout page at origin() + path as the main frame, and
 * same-origin sub-resources of the listed types.
 */
public final class UrlPolicy {
    /** The handout site, https://portal.example unless the system property rando.handout.origin names another. */
    public static String origin() {
        return System.getProperty("rando.handout.origin", "https://portal.example");
    }

    private static final Pattern PATH = Pattern.compile("^/[^?#\\s\\\\\\p{Cntrl}]{0,2047}$");
    private static final Set<String> RESOURCE_TYPES = new HashSet<>(Arrays.asList(
            "text/css", "text/javascript", "application/javascript", "image/png", "image/jpeg", "image/gif",
            "image/webp", "image/svg+xml", "font/woff", "font/woff2", "font/ttf", "font/otf"));

    public final String path;
    /** The path as the WebView reports it, with non-ASCII characters percent-encoded. */
    public final String rawPath;

    public UrlPolicy(String path) {
        if (!PATH.matcher(path).matches() || path.contains("..") || path.contains("//")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.path = path;
        this.rawPath = URI.create(URI.create(origin() + path).toASCIIString()).getRawPath();
    }

    public boolean allows(String url, boolean mainFrame) {
        try {
            URI uri = new URI(url);
            URI site = URI.create(origin());
            String requested = uri.getRawPath();
            if (!"https".equals(uri.getScheme()) || !site.getHost().equals(uri.getHost()) || uri.getPort() != site.getPort()
                    || uri.getRawUserInfo() != null || requested == null || requested.contains("..")) {
                return false;
            }
            return mainFrame ? requested.equals(rawPath) : requested.startsWith("/");
        } catch (Exception e) {
            return false;
        }
    }

    /** The handout page must be HTML; sub-resources must be a style sheet, script, image or font. */
    public boolean acceptsContentType(String url, String contentType) {
        if (contentType == null) {
            return false;
        }
        String type = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        return allows(url, true) ? type.equals("text/html") : RESOURCE_TYPES.contains(type);
    }

    public String contentSecurityPolicy() {
        String origin = origin();
        return "default-src 'none'; script-src " + origin + "; style-src " + origin + " 'unsafe-inline'; img-src " + origin
                + " data:; font-src " + origin + " data:; base-uri 'none'; form-action 'none'; frame-ancestors 'none'";
    }
}
