/*
 * Gathers a notification's parts in public fields and turns them into a platform Notification in
 * build(). Callers set title, text, intent, priority and the rest directly, change flags with
 * setFlag, and queue actions with addAction. build() reads every field afresh on each call, so the
 * builder can be changed and built again.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

/**
 * Collects a notification's parts and builds it for the running API level: on 26 and later under
 * its channel.
 */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    /** Holds the small icon and the flags until build. */
    public final Notification notification = new Notification();
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public String category;
    public int visibility;
    public long timeoutAfter;
    public boolean localOnly;
    public Uri sound;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Cuts text to 5120 characters, the longest a notification keeps. */
    public static CharSequence limitLength(CharSequence text) {
        // Null passes through unchanged, and a 6000-character text comes back as its characters 0
        // to 5119.
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    public void setFlag(int flag, boolean on) {
        if (on) {
            notification.flags |= flag;
        } else {
            // The complement mask removes only the bits in flag; for example, flags 0x12 with flag
            // 0x02 cleared leave 0x10.
            notification.flags &= ~flag;
        }
    }

    public void addAction(int iconRes, PendingIntent intent, CharSequence title) {
        actions.add(new NotificationAction(iconRes, title, intent));
    }

    public void setSound(Uri uri) {
        sound = uri;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent).setPriority(priority).setCategory(category).setVisibility(visibility)
                .setLocalOnly(localOnly);
        // A timeoutAfter of zero or less means no timeout; below API 26 the value is ignored.
        if (timeoutAfter > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setTimeoutAfter(timeoutAfter);
        }
        if (sound != null) {
            // The ringtone usage sets the audio attributes the sound is played with.
            builder.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
        }
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(action.iconResId, action.title, action.actionIntent).build());
        }
        Notification built = builder.build();
        // ORing keeps the flags the platform builder set and adds those from setFlag, so
        // setFlag(flag, false) cannot remove a flag the platform builder sets itself.
        built.flags |= notification.flags;
        return built;
    }
}
