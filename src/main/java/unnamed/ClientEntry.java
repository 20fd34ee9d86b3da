package unnamed;

/** A ClientManager's client for one API, and how many of its calls have been reported. */
public final class ClientEntry {
    public final com.google.android.gms.common.internal.BaseGmsClient client;
    public int invocationCount;

    public ClientEntry(com.google.android.gms.common.internal.BaseGmsClient client) {
        this.client = client;
    }
}
