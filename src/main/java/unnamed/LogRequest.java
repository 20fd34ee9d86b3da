/*
 * Immutable batch of log events with wall-clock and uptime stamps for the request, client info and
 * an optional numeric or named log source. equals, hashCode and toString use the same six fields
 * plus the fixed ServiceTier.DEFAULT, so requests with equal fields compare equal and hash alike.
 */
package unnamed;

import java.util.ArrayList;

public final class LogRequest extends EventBatch {
    public final long requestTimeMs;
    public final long requestUptimeMs;
    public final ClientInfoRecord clientInfo;
    public final Integer logSource;
    public final String logSourceName;
    public final ArrayList logEvents;

    public LogRequest(long requestTimeMs, long requestUptimeMs, ClientInfoRecord clientInfo, Integer logSource, String logSourceName, ArrayList logEvents) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof EventBatch) {
            LogRequest that = (LogRequest) other;
            // clientInfo and logEvents are dereferenced without a null check, so both must be
            // non-null; logSource and logSourceName may be null.
            if (requestTimeMs == that.requestTimeMs
                    && requestUptimeMs == that.requestUptimeMs
                    && clientInfo.equals(that.clientInfo)
                    && (logSource == null ? that.logSource == null
                        : logSource.equals(that.logSource))
                    && (logSourceName == null ? that.logSourceName == null
                        : logSourceName.equals(that.logSourceName))
                    && logEvents.equals(that.logEvents)
                    && ServiceTier.DEFAULT.equals(ServiceTier.DEFAULT)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and XOR-ing in its hash; a long is
        // folded by XOR-ing its high and low 32-bit halves, e.g. 0x100000002 becomes 1 ^ 2 = 3.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((requestTimeMs >>> 32) ^ requestTimeMs);
        h$ *= 1000003;
        h$ ^= (int) ((requestUptimeMs >>> 32) ^ requestUptimeMs);
        h$ *= 1000003;
        h$ ^= clientInfo.hashCode();
        h$ *= 1000003;
        // A null optional field hashes as 0, which matches equals treating two nulls as equal.
        h$ ^= (logSource == null) ? 0 : logSource.hashCode();
        h$ *= 1000003;
        h$ ^= (logSourceName == null) ? 0 : logSourceName.hashCode();
        h$ *= 1000003;
        h$ ^= logEvents.hashCode();
        h$ *= 1000003;
        h$ ^= ServiceTier.DEFAULT.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        // The fixed tier is printed under the name qosTier.
        return "LogRequest{"
                + "requestTimeMs=" + requestTimeMs + ", "
                + "requestUptimeMs=" + requestUptimeMs + ", "
                + "clientInfo=" + clientInfo + ", "
                + "logSource=" + logSource + ", "
                + "logSourceName=" + logSourceName + ", "
                + "logEvents=" + logEvents + ", "
                + "qosTier=" + ServiceTier.DEFAULT + "}";
    }
}
