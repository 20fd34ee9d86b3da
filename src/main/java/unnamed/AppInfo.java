package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/** A configured Firebase app (Firebase FirebaseApp): its context and options. */
public final class AppInfo {
    public static final String DEFAULT_NAME = "[DEFAULT]";
    public static final ArrayList<AppInfo> apps = new ArrayList<>();

    public final Context context;
    public final String name;
    public final AppOptions options;

    public AppInfo(Context context, String name, AppOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    /**
     * Makes the default app from the string resources google_app_id and gcm_defaultSenderId.
     * Without google_app_id Firebase is not configured and null is returned.
     */
    public static synchronized AppInfo initializeApp(Context context) {
        for (AppInfo app : apps) {
            if (app.name.equals(DEFAULT_NAME)) {
                return app;
            }
        }
        String appId = readString(context, "google_app_id");
        if (appId == null) {
            return null;
        }
        AppInfo app = new AppInfo(context.getApplicationContext(), DEFAULT_NAME,
                new AppOptions(appId, readString(context, "gcm_defaultSenderId")));
        apps.add(app);
        return app;
    }

    static String readString(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    /** The apps made so far. */
    public static synchronized List<AppInfo> getApps() {
        return new ArrayList<>(apps);
    }

    /** Fails when this app is no longer one of the made apps. */
    public void ensureActive() {
        synchronized (AppInfo.class) {
            if (!apps.contains(this)) {
                throw new IllegalStateException("FirebaseApp was deleted");
            }
        }
    }

    /** The key that keeps this app's stored data apart from other apps'. */
    public String getAppId() {
        return name + "+" + options.appId;
    }
}
