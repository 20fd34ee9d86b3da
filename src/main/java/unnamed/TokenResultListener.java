package unnamed;

public final class TokenResultListener implements TokenCallback {
    public final TokenStore tokenStore;
    public final TokenSink tokenSink;

    public TokenResultListener(TokenStore tokenStore, TokenSink tokenSink) {
        this.tokenStore = tokenStore;
        this.tokenSink = tokenSink;
    }

    @Override
    public final boolean onFailure(Exception exception) {
        this.tokenSink.fail(exception);
        return true;
    }

    @Override
    public final boolean onMessage(InstallationEntry fidEntry) {
        // Only status 4 entries whose token is not expired are passed on as a Token. Everything else
        // returns false.
        if (fidEntry.status == 4 && !this.tokenStore.isTokenExpired(fidEntry)) {
            String token = fidEntry.token;
            if (token != null) {
                this.tokenSink.complete(new Token(fidEntry.expiresAt, token, fidEntry.issuedAt));
                return true;
            }
            // A status 4 entry without a token throws NullPointerException.
            MultiService.throwNullPointer("Null token");
        }
        return false;
    }
}
