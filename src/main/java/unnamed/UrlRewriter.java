/*
 * Checks the API origin once when built, then rewrite keeps everything after the handout site
 * prefix and puts that origin in front of it.
 */
package unnamed;

import java.net.URI;

/** Sends handout requests made to the handout site (UrlPolicy.origin()) to the API origin instead. */
public final class UrlRewriter {
    public final String origin;

    public UrlRewriter(String origin) throws java.net.URISyntaxException {
        URI uri = new URI(origin);
        String path = uri.getRawPath();
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getRawUserInfo() != null
                || uri.getRawQuery() != null || uri.getRawFragment() != null || (path != null && !path.isEmpty())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.origin = origin;
    }

    public String rewrite(String url) {
        String site = UrlPolicy.origin();
        // The trailing slash stops a URL whose host only begins with the site's host from
        // matching.
        if (!url.startsWith(site + "/")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // For a URL of site + "/x", this gives origin + "/x".
        return origin + url.substring(site.length());
    }
}
