package unnamed;

/** One weekly alarm time: weekday 1 (Monday) to 7, hour and minute, in Asia/Tehran wall-clock time. */
public final class WeeklyAlarm {
    public final int weekday;
    public final int hour;
    public final int minute;

    public WeeklyAlarm(int weekday, int hour, int minute) {
        this.weekday = weekday;
        this.hour = hour;
        this.minute = minute;
    }
}
