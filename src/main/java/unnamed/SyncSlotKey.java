package unnamed;

/** Names one scoped-sync slot: the slot name within an origin and a device. */
public final class SyncSlotKey {
    public final String slot;
    public final String origin;
    public final String device;

    public SyncSlotKey(String slot, String origin, String device) {
        this.slot = slot;
        this.origin = origin;
        this.device = device;
    }
}
