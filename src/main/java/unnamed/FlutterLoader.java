package unnamed;

import android.content.Context;

import java.util.Arrays;

/**
 * Readies the app for engines (Flutter's FlutterLoader): init finds the app bundle, start
 * completes initialization with the engine's arguments. No native library is loaded.
 */
public final class FlutterLoader {
    /** What init learns about the app (Flutter's FlutterApplicationInfo). */
    public static final class AppInfo {
        public final String appBundlePath;

        public AppInfo(String appBundlePath) {
            this.appBundlePath = appBundlePath;
        }
    }

    public boolean initialized;
    public Context appContext;
    public AppInfo appInfo;
    public boolean softwareRenderingEnabled;
    /** The loader's own engine bridge. */
    public final io.flutter.embedding.engine.FlutterJNI flutterJni = new io.flutter.embedding.engine.FlutterJNI();

    /** startInitialization: runs once, with the application context. */
    public void init(Context context) {
        if (this.appInfo != null) {
            return;
        }
        this.appContext = context.getApplicationContext();
        this.appInfo = new AppInfo("flutter_assets");
    }

    /** ensureInitializationComplete: needs init first; later calls do nothing. */
    public void start(Context context, String[] args) {
        if (initialized) {
            return;
        }
        if (appInfo == null) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
        softwareRenderingEnabled = args != null && Arrays.asList(args).contains(ShellFlag.SOFTWARE_RENDERING.argument);
        initialized = true;
    }
}
