package unnamed;

/** Holds the telemetry settings Play services last sent; null until it sends any. */
public final class TelemetryConfigManager {
    public static final TelemetryConfigManager INSTANCE = new TelemetryConfigManager();

    public volatile SafetyParams config;

    public static TelemetryConfigManager getInstance() {
        return INSTANCE;
    }
}
