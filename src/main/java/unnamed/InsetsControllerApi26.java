package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Light system-bar icons from API 26, when the navigation bar can have light icons too.
 */
public class InsetsControllerApi26 extends SystemBarsController {
    public InsetsControllerApi26(Window window) {
        super(window);
    }

    /** Turning light icons on also clears translucent navigation and lets the window draw the bar. */
    @Override
    public void setLightNavigationBars(boolean light) {
        View decorView = window.getDecorView();
        if (light) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
