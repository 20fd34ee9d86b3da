package unnamed;

/**
 * A ClientInfoRecord for an Android client, holding the Android client details.
 */
public final class AndroidClientInfoRecord extends ClientInfoRecord {
    public final Object androidClientInfo;

    public AndroidClientInfoRecord(Object androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }
}
