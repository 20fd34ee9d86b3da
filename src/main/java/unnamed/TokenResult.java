/*
 * An immutable result of a token request: the token, its expiration timestamp, and an int
 * responseCode. A code of 0 is handled apart from the others: it equals only 0 and adds nothing to
 * the hash.
 */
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
     * Compared exactly in equals, and folded into hashCode by xoring its high and low halves.
     */
    public final long tokenExpirationTimestamp;

    /**
     * The arguments run timestamp, token, then code, which differs from the order the fields are
     * declared in.
     */
    public TokenResult(long tokenExpirationTimestamp, String token, int responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TokenResult)) {
            return false;
        }
        TokenResult tokenResult = (TokenResult) obj;
        String otherToken = tokenResult.token;
        String token = this.token;
        if ((token != null ? token.equals(otherToken) : otherToken == null) && this.tokenExpirationTimestamp == tokenResult.tokenExpirationTimestamp) {
            int otherCode = tokenResult.responseCode;
            int code = this.responseCode;
            // Nonzero codes are compared through ProtoUtil.isSameCode.
            return code == 0 ? otherCode == 0 : ProtoUtil.isSameCode(code, otherCode);
        }
        return false;
    }

    public final int hashCode() {
        String token = this.token;
        // Uses the xor-then-multiply-by-1000003 scheme: token hash, then the timestamp folded to
        // 32 bits, then the code hash. A null token and a zero code each contribute 0.
        int hashCode = ((token == null ? 0 : token.hashCode()) ^ 1000003) * 1000003;
        long expiration = this.tokenExpirationTimestamp;
        int code = this.responseCode;
        return ((hashCode ^ ((int) (expiration ^ (expiration >>> 32)))) * 1000003) ^ (code != 0 ? ProtoUtil.codeHash(code) : 0);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TokenResult{token=");
        sb.append(this.token);
        sb.append(", tokenExpirationTimestamp=");
        sb.append(this.tokenExpirationTimestamp);
        sb.append(", responseCode=");
        int code = this.responseCode;
        // Prints 1 as OK, 2 as BAD_CONFIG and 3 as AUTH_ERROR; 0 and any other code print as null.
        sb.append(code != 1 ? code != 2 ? code != 3 ? "null" : "AUTH_ERROR" : "BAD_CONFIG" : "OK");
        sb.append("}");
        return sb.toString();
    }
}
