package unnamed;

/**
 * Value object containing the result of a token request.
 */
public final class TokenResult {

    /** The status of the request. */
    public final int responseCode;

    /** The token that came back from the request. */
    public final String token;
    /**
     * Included in equals and hashCode alongside the token and the response code.
     */
    public final long tokenExpirationTimestamp;

    /**
     * Arguments are taken in the order expiration, token, code.
     */
    public TokenResult(long j, String str, int i) {
        this.token = str;
        this.tokenExpirationTimestamp = j;
        this.responseCode = i;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TokenResult)) {
            return false;
        }
        TokenResult tokenResult = (TokenResult) obj;
        String str = tokenResult.token;
        String str2 = this.token;
        if ((str2 != null ? str2.equals(str) : str == null) && this.tokenExpirationTimestamp == tokenResult.tokenExpirationTimestamp) {
            int i = tokenResult.responseCode;
            int i2 = this.responseCode;
            // Code 0 equals only another 0. Any other code is compared through
            // ProtoUtil.isSameCode.
            return i2 == 0 ? i == 0 : ProtoUtil.isSameCode(i2, i);
        }
        return false;
    }

    public final int hashCode() {
        String str = this.token;
        // Each field is XORed in and then multiplied by 1000003. A null token and code 0 each
        // contribute 0. The timestamp is folded as Long.hashCode does.
        int hashCode = ((str == null ? 0 : str.hashCode()) ^ 1000003) * 1000003;
        long j = this.tokenExpirationTimestamp;
        int i = this.responseCode;
        return ((hashCode ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ (i != 0 ? ProtoUtil.codeHash(i) : 0);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TokenResult{token=");
        sb.append(this.token);
        sb.append(", tokenExpirationTimestamp=");
        sb.append(this.tokenExpirationTimestamp);
        sb.append(", responseCode=");
        int i = this.responseCode;
        // Codes 1, 2 and 3 print as OK, BAD_CONFIG and AUTH_ERROR. Any other code, 0 included,
        // prints "null".
        sb.append(i != 1 ? i != 2 ? i != 3 ? "null" : "AUTH_ERROR" : "BAD_CONFIG" : "OK");
        sb.append("}");
        return sb.toString();
    }
}
