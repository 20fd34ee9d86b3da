package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Turning light icons on also clears translucent status and lets the window draw the bar
 * background. Turning them off clears only the light flag.
 */
public class SystemBarsController extends Ids {
        public final Window window;

        public SystemBarsController( Window window) {
            this.window = window;
        }

        @Override
        public final void setLightStatusBars( boolean light) {
            Window window = this.window;
            if (light) {
                window.clearFlags(67108864);
                window.addFlags(Integer.MIN_VALUE);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x2000);
                return;
            }
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
        }
    }
