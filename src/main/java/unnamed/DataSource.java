package unnamed;

/** A media source a PlayerHost can open. */
public interface DataSource {
}
