package unnamed;

/** What a connected Play services service told its client, here its telemetry settings. */
public final class ConnectionInfo {
    public final ThrottleEntry telemetry;

    public ConnectionInfo(ThrottleEntry telemetry) {
        this.telemetry = telemetry;
    }
}
