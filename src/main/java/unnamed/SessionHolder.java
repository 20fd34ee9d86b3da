package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Options for a new engine. It starts registering plugins automatically and not waiting for
 * restoration data, with no entrypoint, initial route or entrypoint arguments.
 */
public final class SessionHolder {
    public final Context context;
    public boolean automaticallyRegisterPlugins = true;
    public boolean waitForRestorationData = false;
    public DartEntrypoint dartEntrypoint;
    public String initialRoute;
    public List dartEntrypointArgs;

    public SessionHolder(AppContext appContext) {
        this.context = appContext;
    }
}
