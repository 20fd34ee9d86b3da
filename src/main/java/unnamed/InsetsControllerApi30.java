/*
 * Overrides both setters of Ids to act on the window's WindowInsetsController. Light status bars
 * are set here directly, and the other three changes go through SystemBarsAppearance.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Light system-bar icons from API 30, through the window's insets controller (appearance flag 8 is
 * light status bars).
 */
public final class InsetsControllerApi30 extends Ids {
    public final Window window;

    public InsetsControllerApi30(Window window) {
        this.window = window;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // The controller is fetched from the window on each call rather than kept in a field.
        WindowInsetsController controller = window.getInsetsController();
        if (light) {
            // The flag is passed as both the value and the mask, so only the light-status-bar bit
            // changes and the other appearance bits keep their state.
            controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            SystemBarsAppearance.clearLightStatusBars(controller);
        }
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        WindowInsetsController controller = window.getInsetsController();
        if (light) {
            SystemBarsAppearance.setLightNavigationBars(controller);
        } else {
            SystemBarsAppearance.clearLightNavigationBars(controller);
        }
    }
}
