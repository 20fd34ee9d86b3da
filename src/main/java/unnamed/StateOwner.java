package unnamed;

/** The state a suspended FilePath.execute call keeps until it is resumed. */
public interface StateOwner {
}
