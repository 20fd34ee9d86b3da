package unnamed;

/** The options a telemetry client is made with; it has none. */
public final class TelemetryConfig {
}
