/*
 * Static helpers that each change one light-bar appearance flag, passing that flag as the mask so
 * other appearance flags stay as they are.
 */
package unnamed;

import android.view.WindowInsetsController;

// Appearance flags: 8 = light status bars, 16 = light navigation bars.
public abstract class SystemBarsAppearance {
    public static void clearLightStatusBars(WindowInsetsController controller) {
        // A value of 0 under the mask clears the flag.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        // A value equal to the mask sets the flag.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
