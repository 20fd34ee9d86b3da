/*
 * Two static factories for Android adaptive icons: one layers a background and a foreground
 * drawable into an AdaptiveIconDrawable, and the other wraps a bitmap as an adaptive Icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

public abstract class AdaptiveIconHelper {
    public static Drawable createAdaptiveDrawable(Drawable bg, Drawable fg) {
        return new AdaptiveIconDrawable(bg, fg);
    }
    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }
}
