package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the app's Play services clients by API, and the handler that reported calls are sent to.
 */
public final class ClientManager {
    public final Context context;
    public final ConcurrentHashMap<ApiKey, ClientEntry> clients = new ConcurrentHashMap<>();
    public final Handler handler;

    public ClientManager(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper);
    }

    /** Calls are reported unless Play services turned it off or is too old to take them. */
    public boolean isTelemetryAvailable() {
        SafetyParams config = TelemetryConfigManager.getInstance().config;
        if (config != null && !config.flagOne) {
            return false;
        }
        return new PackageVersion(context, "com.google.android.gms").versionCode() >= 203400000;
    }
}
