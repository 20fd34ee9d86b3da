package unnamed;

/** The ids a Firebase app is configured with (Firebase FirebaseOptions). */
public final class AppOptions {
    public final String appId;
    public final String gcmSenderId;

    public AppOptions(String appId, String gcmSenderId) {
        this.appId = appId;
        this.gcmSenderId = gcmSenderId;
    }
}
