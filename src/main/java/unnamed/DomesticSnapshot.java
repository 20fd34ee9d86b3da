/*
 * An immutable value holding an authority, an expiry time, a server time, an activity, an unread
 * flag and an optional call id with its own expiry. Equality, hashing and toString cover all seven
 * fields.
 */
package unnamed;

public final class DomesticSnapshot {

    public final String authority;
    public final long expiresAt;
    public final long serverTime;
    public final String activity;
    public final boolean unread;
    /**
     * Only callId and callExpiresAt may be null; equals and hashCode dereference authority and
     * activity directly, so those must not be null.
     */
    public final String callId;
    public final Long callExpiresAt;

    public DomesticSnapshot(String authority, long expiresAt, long serverTime, String activity, boolean unread, String callId, Long callExpiresAt) {
        this.authority = authority;
        this.expiresAt = expiresAt;
        this.serverTime = serverTime;
        this.activity = activity;
        this.unread = unread;
        this.callId = callId;
        this.callExpiresAt = callExpiresAt;
    }

    /**
     * Matches 64 lowercase hexadecimal characters, the hex length of a SHA-256 digest; because the
     * pattern is unanchored, it can match inside a longer string.
     */
    public static final kotlin.text.Regex SHA256_PATTERN = new kotlin.text.Regex("[a-f0-9]{64}");

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DomesticSnapshot)) return false;
        DomesticSnapshot o = (DomesticSnapshot) other;
        if (!this.authority.equals(o.authority)) return false;
        if (this.expiresAt != o.expiresAt) return false;
        if (this.serverTime != o.serverTime) return false;
        if (!this.activity.equals(o.activity)) return false;
        if (this.unread != o.unread) return false;
        // The two nullable fields go through Checks.areEqual, while the others are compared
        // directly.
        if (!Checks.areEqual(this.callId, o.callId)) return false;
        if (!Checks.areEqual(this.callExpiresAt, o.callExpiresAt)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the fields in declaration order, counting a null
        // optional field as 0, so equal snapshots get equal hashes.
        int result = this.authority.hashCode() * 31;
        result = (result + java.lang.Long.hashCode(this.expiresAt)) * 31;
        result = (result + java.lang.Long.hashCode(this.serverTime)) * 31;
        result = (result + this.activity.hashCode()) * 31;
        result = (result + java.lang.Boolean.hashCode(this.unread)) * 31;
        String callId = this.callId;
        result = (result + (callId == null ? 0 : callId.hashCode())) * 31;
        Long callExpiresAt = this.callExpiresAt;
        // The last term is added without a final multiply by 31.
        result = result + (callExpiresAt == null ? 0 : callExpiresAt.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DomesticSnapshot(authority=" + this.authority + ", expiresAt=" + this.expiresAt + ", serverTime=" + this.serverTime + ", activity=" + this.activity
            + ", unread=" + this.unread + ", callId=" + this.callId + ", callExpiresAt=" + this.callExpiresAt + ")";
    }
}
