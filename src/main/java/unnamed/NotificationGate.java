package unnamed;

import android.app.NotificationManager;

/** Whether the user lets the app show notifications at all. */
public final class NotificationGate {
    private NotificationGate() {
    }

    public static boolean isEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
