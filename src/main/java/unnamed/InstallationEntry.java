package unnamed;

/**
 * The stored state of this installation: its id (FID), registration status (3 unregistered, 4
 * registered, 5 registration failed) and its current auth token with issue and expiry times (ms).
 */
public final class InstallationEntry {
    public final String fid;
    public final int status;
    public final String token;
    public final long expiresAt;
    public final long issuedAt;

    public InstallationEntry(String fid, int status, String token, long expiresAt, long issuedAt) {
        this.fid = fid;
        this.status = status;
        this.token = token;
        this.expiresAt = expiresAt;
        this.issuedAt = issuedAt;
    }
}
