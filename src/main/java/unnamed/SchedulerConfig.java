/*
 * Pairs a clock with a map from Priority to DelayBounds and derives retry delays from them;
 * equality, hashing and toString all use both fields.
 */
package unnamed;

import java.util.HashMap;

public final class SchedulerConfig {
    public final Clock clock;
    public final HashMap values;

    public SchedulerConfig(Clock clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    /**
     * Returns a delay of at least remaining, capped at bounds.maxDelay. The priority must be a key
     * in values, because a missing key leaves bounds null.
     */
    public final long computeDelay(Priority priority, long targetTime, int attempt) {
        // remaining turns negative once targetTime has passed, and the growth term then wins the
        // max.
        long remaining = targetTime - this.clock.getTime();
        DelayBounds bounds = (DelayBounds) this.values.get(priority);

        // With attempt 1 the divisor is log(0), so max picks 1.0 and the result is delta. With
        // delta 30 and attempt 2, the term is 3 * 30 * (log 10000 / log 30, about 2.708), which
        // gives about 243.
        long base = bounds.delta > 1 ? bounds.delta : 2;
        return Math.min(Math.max((long) (Math.pow(3, attempt - 1) * bounds.delta * Math.max(1.0d, Math.log(10000.0d) / Math.log(base * (attempt - 1)))), remaining), bounds.maxDelay);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SchedulerConfig) {
            SchedulerConfig other = (SchedulerConfig) obj;
            if (this.clock.equals(other.clock) && this.values.equals(other.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SchedulerConfig{clock=");
        sb.append(this.clock);
        sb.append(", values=");
        sb.append(this.values);
        sb.append("}");
        return sb.toString();
    }
}
