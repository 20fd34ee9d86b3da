package unnamed;

/** The owner of a TrackingSet. */
public interface SetOwner {
}
