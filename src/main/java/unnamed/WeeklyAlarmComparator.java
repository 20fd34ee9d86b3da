/*
 * Sorts WeeklyAlarm values by weekday, then hour, then minute. For example, day 2 at 07:00 comes
 * before day 2 at 07:30, and both come before day 3 at 06:00.
 */
package unnamed;

import java.util.Comparator;

/** Orders weekly alarms by weekday, then hour, then minute. */
public final class WeeklyAlarmComparator implements Comparator<Object> {
    @Override
    public int compare(Object first, Object second) {
        // The casts throw ClassCastException for any element that is not a WeeklyAlarm.
        WeeklyAlarm a = (WeeklyAlarm) first;
        WeeklyAlarm b = (WeeklyAlarm) second;
        if (a.weekday != b.weekday) {
            return Integer.compare(a.weekday, b.weekday);
        }
        return a.hour != b.hour ? Integer.compare(a.hour, b.hour) : Integer.compare(a.minute, b.minute);
    }
}
