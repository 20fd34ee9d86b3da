package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The heartbeat store's cleanup after its dates were taken (kind 2 is the only one made): each user
 * agent keeps only the date of the given time, a user agent left with none is removed, and the
 * count key holds the number of dates left.
 */
public final class CleanupTransform implements DataUpdate {
    public final long time;
    public final int kind;

    public CleanupTransform(long time, int kind) {
        this.time = time;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        ResultHolder data = (ResultHolder) value;
        String today = HeartBeatController.formatDate(time);
        long left = 0;
        for (Map.Entry entry : new ArrayList<Map.Entry>(data.map.entrySet())) {
            if (entry.getValue() instanceof Set) {
                DataRequest key = (DataRequest) entry.getKey();
                if (((Set) entry.getValue()).contains(today)) {
                    data.put(key, Sets.setOf(today));
                    left++;
                } else {
                    data.put(key, null);
                }
            }
        }
        data.put(HeartBeatController.COUNT_KEY, left);
        return kotlin.Unit.INSTANCE;
    }
}
