/*
 * Controls the system bars of an activity window. It keeps system UI visibility flags, a
 * fullscreen switch and the last bar style, and reapply pushes them to the window. The constructor
 * installs a BinaryChannel on the Dispatcher. applyAppearance sets icon contrast, colours and
 * contrast enforcement through an insets controller chosen by API level, then remembers the style
 * so reapply can replay it.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemBarController {
    public final Activity activity;
    public final Dispatcher host;
    public final AppContext callbacks;
    public int systemUiFlags;
    public SystemBarStyle appearance;
    public boolean fullscreen = false;

    public SystemBarController(AppContext activity, Dispatcher host, AppContext callbacks) {
        // The channel wraps this controller and becomes the dispatcher's listener, replacing any
        // earlier listener.
        BinaryChannel callback = new BinaryChannel(13, this);

        this.activity = activity;
        this.host = host;
        host.listener = callback;
        this.callbacks = callbacks;

        // By default the layout stays stable and content draws under the status bar; reapply uses
        // these flags whenever fullscreen is false.
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    public final void applyAppearance(SystemBarStyle style) {
        Window window = activity.getWindow();
        // This makes sure the decor view exists before an insets controller is built on the
        // window.
        window.getDecorView();
        // API 30 and up gets InsetsControllerApi30, API 26 to 29 gets InsetsControllerApi26, and
        // older versions get SystemBarsController.
        Ids windowInsetsController = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? new InsetsControllerApi30(window)
                                   : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new InsetsControllerApi26(window)
                                   : new SystemBarsController(window);

        // Before API 30 the window must draw its own bar backgrounds and must not be translucent,
        // or the bar colour setters have no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                      | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
        }

        // A mode of 0 leaves the current status bar appearance untouched
        if (style.statusBarMode != 0) {
            // Ordinal 0 clears light status bars and 1 sets them; any other ordinal changes
            // nothing.
            switch (ProtoUtil.ordinal(style.statusBarMode)) {
                case 0: windowInsetsController.setLightStatusBars(false); break;
                case 1: windowInsetsController.setLightStatusBars(true);  break;
                default: break;
            }
        }

        // A null colour leaves the window as it is, and colours are only applied below API 35.
        Integer statusBarColor = style.statusBarColor;
        if (statusBarColor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setStatusBarColor(statusBarColor);
        }

        Boolean statusBarContrastEnforced = style.statusBarContrastEnforced;
        if (statusBarContrastEnforced != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(statusBarContrastEnforced);
        }

        // Light navigation bars and navigation bar colour are only handled from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (style.navigationBarMode != 0) {
                switch (ProtoUtil.ordinal(style.navigationBarMode)) {
                    case 0: windowInsetsController.setLightNavigationBars(false); break;
                    case 1: windowInsetsController.setLightNavigationBars(true);  break;
                    default: break;
                }
            }

            Integer navigationBarColor = style.navigationBarColor;
            if (navigationBarColor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                window.setNavigationBarColor(navigationBarColor);
            }
        }

        Integer navigationBarDividerColor = style.navigationBarDividerColor;
        // The divider colour is applied only on API 28 to 34.
        if (navigationBarDividerColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setNavigationBarDividerColor(navigationBarDividerColor);
        }

        Boolean navigationBarContrastEnforced = style.navigationBarContrastEnforced;
        if (navigationBarContrastEnforced != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(navigationBarContrastEnforced);
        }

        // The style is stored only after every step has run, so a throw partway through keeps the
        // previous style for reapply.
        appearance = style;
    }

    public final void reapply() {
        // Fullscreen clears all visibility flags and turns off fitting to system windows.
        if (fullscreen) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            Lists2.setDecorFitsSystemWindows(activity.getWindow(), false);
        }
        else
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

        // Replays the last style so bar colours and icon modes survive the visibility change.
        if (appearance != null)
            applyAppearance(appearance);
    }
}
