package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Flutter activity that MainActivity extends (Flutter's FlutterActivity). Its start creates
 * the engine of a new group, attaches it to this activity and hands it to configureFlutterEngine.
 */
public class AppContext extends Activity implements LifecycleOwner {
    public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    public FlutterEngineCore flutterEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngineGroup(this, null).createEngine(new SessionHolder(this));
        flutterEngine.pluginRegistry.attachToActivity(this, lifecycle);
        configureFlutterEngine(flutterEngine);
    }

    /** Registers the app's channels and platform views on the new engine. */
    public void configureFlutterEngine(FlutterEngineCore engine) {
    }

    /** Runs after the subclass's teardown: the engine is detached and let go. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.pluginRegistry.detachIfAttached();
            FlutterEngineCore.engines.remove(flutterEngine.engineId);
            flutterEngine = null;
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
