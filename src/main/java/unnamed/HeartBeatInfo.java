package unnamed;

import java.util.List;

/** The days (yyyy-MM-dd) a user agent was seen on, as HeartBeatController reports them. */
public final class HeartBeatInfo {
    public final String userAgent;
    public final List dates;

    public HeartBeatInfo(String userAgent, List dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }
}
