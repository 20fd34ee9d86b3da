/*
 * Keeps one id for the outbox channel and offers the channel, its lookup and a builder bound to
 * it; these use API 26 classes.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The outbox service's notification channel (API 26 and later). */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "rando_outbox_v1";

    private NotificationHelper() {
    }

    public static NotificationChannel createChannel() {
        // The id is also the name users see; low importance shows the notification without sound.
        return new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
