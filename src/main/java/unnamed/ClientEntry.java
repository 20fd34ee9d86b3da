package unnamed;

/** A ClientManager's client for one API, and how many of its calls have been reported. */
public final class ClientEntry {
    public final com.google.android.gms.common.internal.a client;
    public int invocationCount;

    public ClientEntry(com.google.android.gms.common.internal.a client) {
        this.client = client;
    }
}
