/*
 * Fetches the system NotificationManager once and posts or cancels through it; a notification is
 * matched by its tag and id together.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** Posts and cancels the app's notifications by tag and id. */
public final class NotifierWrapper {
    public final NotificationManager manager;

    public NotifierWrapper(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel(int id, String tag) {
        // The manager takes the tag first, so the arguments are passed in swapped order.
        manager.cancel(tag, id);
    }

    public void notify(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }
}
