/*
 * Holds one notification action: its icon, title, intent and extras, with generated replies
 * allowed by default.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    public boolean allowGeneratedReplies;
    public final PendingIntent actionIntent;
    public IconCompat icon;
    public int iconResId;
    public final CharSequence title;
    public final boolean isEnabled = true;
    public final Bundle extras = new Bundle();

    public NotificationAction(int iconRes, CharSequence title, PendingIntent intent) {
        IconCompat iconCompat;
        // A resource id of 0 means no icon; otherwise a resource icon is built with no resources
        // and an empty package name.
        if (iconRes == 0) {
            iconCompat = null;
        } else {
            iconCompat = IconCompat.createWithResource(null, "", iconRes);
        }
        this.allowGeneratedReplies = true;
        this.icon = iconCompat;
        // iconResId is copied only for resource-type icons and stays 0 otherwise.
        if (iconCompat != null && iconCompat.getType() == IconCompat.TYPE_RESOURCE) {
            this.iconResId = iconCompat.getResId();
        }
        this.title = NotificationBuilder.limitLength(title);
        this.actionIntent = intent;
    }
}
