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
        public final void setLightStatusBars( boolean z) {
            Window window = this.window;
            if (z) {
                window.clearFlags(67108864);
                window.addFlags(Integer.MIN_VALUE);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x2000);
                return;
            }
            View decorView2 = window.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -8193);
        }
    }
