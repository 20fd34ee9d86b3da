/*
 * Pairs a connection result, which the constructor requires to be non-null, with an int code.
 */
package unnamed;

public final class StatusResult {
    public final ConnectionResult status;
    public final int code;

    public StatusResult(ConnectionResult status, int code) {
        FileIdentity.requireNonNull(status);
        this.status = status;
        this.code = code;
    }
}
