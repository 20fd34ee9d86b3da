package unnamed;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps per-day usage records in a data store whose name is "FirebaseHeartBeat" followed by the
 * given suffix, so each suffix gets its own store.
 */
public final class HeartBeatController {
    public static final DataRequest COUNT_KEY;
    public static final DataRequest DATE_KEY;
    public static final DataRequest GLOBAL_KEY;
    public final DataStoreHolder store;

    static {
        GLOBAL_KEY = new DataRequest("fire-global");
        COUNT_KEY = new DataRequest("fire-count");
        DATE_KEY = new DataRequest("last-used-date");
    }

    public HeartBeatController(Context context, String suffix) {
        this.store = new DataStoreHolder(context, "FirebaseHeartBeat".concat(suffix));
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd. API 26 and up use java.time and older devices use
     * SimpleDateFormat. The fixed locale keeps the text stable across device locales, which
     * matters because dates are compared as strings.
     */
    public static String formatDate(long millis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Instant instant = new Date(millis).toInstant();
            LocalDateTime localDateTime = TimeCompat.atZone(instant).toLocalDateTime();
            return TimeCompat.format(localDateTime);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date(millis));
    }

    /**
     * Returns the key of the first set-valued entry that contains value, rebuilt from its name, or
     * null when no set holds it.
     */
    public static DataRequest findKeyContaining(ResultHolder resultHolder, String value) {
        for (Map.Entry entry : (Set<Map.Entry>) resultHolder.getMap().entrySet()) {
            if (entry.getValue() instanceof Set) {
                for (String member : (Set<String>) entry.getValue()) {
                    if (value.equals(member)) {
                        String name = ((DataRequest) entry.getKey()).name;
                        return new DataRequest(name);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes value from whichever set holds it, and does nothing if none does. The set is copied
     * before removal so the stored set is not changed in place. A set left empty has its key
     * deleted rather than stored empty.
     */
    public static void removeFromSet(ResultHolder resultHolder, String value) {
        DataRequest key = findKeyContaining(resultHolder, value);
        if (key == null) {
            return;
        }
        HashSet values = new HashSet((Collection) Sets.getOrDefault(resultHolder, key, new HashSet()));
        values.remove(value);
        if (values.isEmpty()) {
            resultHolder.beginWrite();
            resultHolder.map.remove(key);
            return;
        }
        resultHolder.put(key, values);
    }

    /**
     * For each set-valued key, collects every stored date except today's. Keys with nothing left
     * are skipped. The store cleanup then runs with the current time.
     */
    public final synchronized ArrayList takeHeartBeats() {
        ArrayList heartBeats;
        heartBeats = new ArrayList();
        String today = formatDate(System.currentTimeMillis());
        Map map = (Map) Checks.runBlocking(new ReadAllStep(this.store, null, 3));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (entry.getValue() instanceof Set) {
                HashSet days = new HashSet((Set) entry.getValue());
                days.remove(today);
                if (!days.isEmpty()) {
                    String userAgent = ((DataRequest) entry.getKey()).name;
                    ArrayList dates = new ArrayList(days);
                    heartBeats.add(new HeartBeatInfo(userAgent, dates));
                }
            }
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            this.store.updateData(new CleanupTransform(now, 2));
        }
        return heartBeats;
    }

    public final synchronized boolean isDifferentDate(DataRequest dataRequest, long millis) {
        // A missing value reads as -1, which formats to a date around 1970, so the first call for
        // a key returns true.
        if (!formatDate(((Long) this.store.readData(dataRequest, -1L)).longValue()).equals(formatDate(millis))) {
            // Runs only when the day has changed, and blocks until the store step taking millis has
            // finished.
            ResultHolder resultHolder = (ResultHolder) Checks.runBlocking(new ListAllStep(this.store, dataRequest, Long.valueOf(millis), null));
            return true;
        }
        return false;
    }
}
