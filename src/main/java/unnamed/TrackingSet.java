/*
 * Holds its owner and two hash sets, pending and active, each new and empty per instance; nothing
 * here moves elements between them.
 */
package unnamed;

import java.util.HashSet;

public final class TrackingSet {
    public final HashSet pending;
    public final HashSet active;
    public final SetOwner owner;

    public TrackingSet(SetOwner owner) {
        this.owner = owner;

        this.pending = new HashSet();
        this.active = new HashSet();
    }
}
