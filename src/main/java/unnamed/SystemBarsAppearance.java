package unnamed;

import android.view.WindowInsetsController;

// Appearance flags: 8 = light status bars, 16 = light navigation bars.
public abstract class SystemBarsAppearance {
    public static void clearLightStatusBars(WindowInsetsController controller) {
        // The second argument is the mask: only the bits in it change. A value of 0 clears them
        // and a value equal to the mask sets them.
        controller.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 16);
    }
}
