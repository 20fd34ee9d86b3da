package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the app's Play services clients by API, and on its handler collects the calls reported for
 * telemetry (message 18) into a batch.
 */
public final class ClientManager {
    public final Context context;
    public final ConcurrentHashMap<ApiKey, ClientEntry> clients = new ConcurrentHashMap<>();
    public final ArrayList<MethodCodec> batch = new ArrayList<>();
    public final Handler handler;

    public ClientManager(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper, message -> {
            if (message.what != 18) {
                return false;
            }
            batch.add((MethodCodec) message.obj);
            return true;
        });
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
