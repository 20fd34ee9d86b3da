package unnamed;

import android.content.Context;

/** Sends requests to Play services' messaging service (cloud messaging Rpc). */
public final class MessengerClient {
    public final Context context;
    public final PackageVersion versionProvider;

    public MessengerClient(Context context) {
        this.context = context;
        this.versionProvider = new PackageVersion(context, "com.google.android.gms");
    }
}
