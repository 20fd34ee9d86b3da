package unnamed;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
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

    public HeartBeatController(Context context, String str) {
        this.store = new DataStoreHolder(context, "FirebaseHeartBeat".concat(str));
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd. API 26 and up use java.time and older devices use
     * SimpleDateFormat. The fixed locale keeps the text stable across device locales, which
     * matters because dates are compared as strings.
     */
    public static String formatDate(long j) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Instant instant = new Date(j).toInstant();
            ZoneOffset zoneOffset = ZoneOffset.UTC;
            LocalDateTime localDateTime = TimeCompat.atZone(instant).toLocalDateTime();
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE;
            return TimeCompat.format(localDateTime);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date(j));
    }

    /**
     * Returns the key of the first set-valued entry that contains str, rebuilt from its name, or
     * null when no set holds it.
     */
    public static DataRequest findKeyContaining(ResultHolder resultHolder, String str) {
        for (Map.Entry entry : (Set<Map.Entry>) resultHolder.getMap().entrySet()) {
            if (entry.getValue() instanceof Set) {
                for (String str2 : (Set<String>) entry.getValue()) {
                    if (str.equals(str2)) {
                        String name = ((DataRequest) entry.getKey()).name;
                        return new DataRequest(name);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes str from whichever set holds it, and does nothing if none does. The set is copied
     * before removal so the stored set is not changed in place. A set left empty has its key
     * deleted rather than stored empty.
     */
    public static void removeFromSet(ResultHolder resultHolder, String str) {
        DataRequest findKeyContaining = findKeyContaining(resultHolder, str);
        if (findKeyContaining == null) {
            return;
        }
        HashSet hashSet = new HashSet((Collection) Sets.getOrDefault(resultHolder, findKeyContaining, new HashSet()));
        hashSet.remove(str);
        if (hashSet.isEmpty()) {
            resultHolder.beginWrite();
            resultHolder.map.remove(findKeyContaining);
            return;
        }
        resultHolder.put(findKeyContaining, hashSet);
    }

    /**
     * For each set-valued key, collects every stored date except today's. Keys with nothing left
     * are skipped. The store cleanup then runs with the current time.
     */
    public final synchronized ArrayList takeHeartBeats() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        String formatDate = formatDate(System.currentTimeMillis());
        DataStoreHolder dataStoreHolder = this.store;
        Map map = (Map) Checks.runBlocking(new ReadAllStep(dataStoreHolder, null, 3));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (entry.getValue() instanceof Set) {
                HashSet hashSet = new HashSet((Set) entry.getValue());
                hashSet.remove(formatDate);
                if (!hashSet.isEmpty()) {
                    String str = ((DataRequest) entry.getKey()).name;
                    ArrayList dates = new ArrayList(hashSet);
                    arrayList.add(new HeartBeatInfo(str, dates));
                }
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (this) {
            this.store.updateData(new CleanupTransform(currentTimeMillis, 2));
        }
        return arrayList;
    }

    public final synchronized boolean isDifferentDate(DataRequest dataRequest, long j) {
        // A missing value reads as -1, which formats to a date around 1970, so the first call for
        // a key returns true.
        if (!formatDate(((Long) this.store.readData(dataRequest, -1L)).longValue()).equals(formatDate(j))) {
            DataStoreHolder dataStoreHolder = this.store;
            Long valueOf = Long.valueOf(j);
            // Runs only when the day has changed, and blocks until the store step taking j has
            // finished.
            ResultHolder resultHolder = (ResultHolder) Checks.runBlocking(new ListAllStep(dataStoreHolder, dataRequest, valueOf, null));
            return true;
        }
        return false;
    }
}
