/*
 * Toggles light status bar styling on a single window through its flags and the decor view's
 * system UI flags.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarsController extends Ids {
        public final Window window;

        public SystemBarsController( Window window) {
            this.window = window;
        }

        @Override
        public final void setLightStatusBars( boolean light) {
            Window window = this.window;
            // Light mode also drops translucent status and asks the window to draw bar backgrounds
            // so the status bar color shows, and OR-ing keeps the other UI bits.
            if (light) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return;
            }
            // Turning light mode off only clears the light-icon bit, so the window flags set by an
            // earlier light call stay in place.
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
