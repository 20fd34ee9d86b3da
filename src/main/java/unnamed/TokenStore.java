package unnamed;

/** Tells whether an installation's auth token must be renewed. */
public final class TokenStore {
    /** A token is renewed an hour before it expires. */
    public static final long RENEW_MARGIN_MS = 3600000L;

    public boolean isTokenExpired(InstallationEntry entry) {
        return entry.token == null || entry.token.isEmpty()
                || entry.expiresAt < System.currentTimeMillis() + RENEW_MARGIN_MS;
    }
}
