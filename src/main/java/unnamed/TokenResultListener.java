package unnamed;

public final class TokenResultListener implements TokenCallback {
    public final TokenStore tokenStore;
    public final TokenSink tokenCallback;

    public TokenResultListener(TokenStore tokenStore, TokenSink tokenSink) {
        this.tokenStore = tokenStore;
        this.tokenCallback = tokenSink;
    }

    @Override
    public final boolean onFailure(Exception exc) {
        this.tokenCallback.fail(exc);
        return true;
    }

    @Override
    public final boolean onMessage(FidEntry fidEntry) {
        // Only status 4 entries not already in the store are passed on as a Token. Everything else
        // returns false.
        if (fidEntry.status == 4 && !this.tokenStore.isStored(fidEntry)) {
            String token = fidEntry.token;
            if (token != null) {
                this.tokenCallback.accept(new Token(fidEntry.expiresAt, token, fidEntry.issuedAt));
                return true;
            }
            // A status 4 entry without a token goes to Errors.missing and returns false if that
            // call returns.
            Errors.missing("Null token");
        }
        return false;
    }
}
