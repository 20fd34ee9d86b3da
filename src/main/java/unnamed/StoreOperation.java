package unnamed;

/**
 * Work on the event store that runs as one unit and gives a value.
 */
public interface StoreOperation {
    Object runQuery();
}
