package unnamed;

/** An installation auth token with its expiry and issue times (Firebase InstallationTokenResult). */
public final class Token {
    public final long expiresAt;
    public final String token;
    public final long issuedAt;

    public Token(long expiresAt, String token, long issuedAt) {
        this.expiresAt = expiresAt;
        this.token = token;
        this.issuedAt = issuedAt;
    }
}
