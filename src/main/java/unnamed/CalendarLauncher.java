package unnamed;

import android.app.Activity;

/**
 * Owner of "rando/calendar": opens the calendar's new-event screen (ChannelDispatcher kind 1).
 * enabled is true while the activity is resumed; otherwise calls are answered "cancelled".
 */
public final class CalendarLauncher {
    public final Activity activity;
    public final MethodChannel channel;
    public boolean enabled;

    public CalendarLauncher(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        channel = new MethodChannel(messenger, "rando/calendar");
        channel.setMethodCallHandler(new ChannelDispatcher(1, this));
    }
}
