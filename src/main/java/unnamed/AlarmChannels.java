package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The voice wake alarm's notification channel (API 26 and later). VoiceWakeService plays the sound itself. */
public final class AlarmChannels {
    public static final String CHANNEL_ID = "rando-voice-wake-v1";

    private AlarmChannels() {
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
    }

    /** The channel is silent: the service plays the alarm. */
    public static void setUp(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void configure(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static NotificationChannel find(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }
}
