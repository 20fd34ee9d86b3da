/*
 * Stand-in for androidx.core's WindowInsetsCompat, beside the IconCompat stand-in so that no
 * androidx.core class is found twice: holds the platform WindowInsets it was made from; Builder
 * gives insets with no values set. Called members only.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public static final class Builder {
        public WindowInsetsCompat build() {
            return new WindowInsetsCompat(null);
        }
    }
}
