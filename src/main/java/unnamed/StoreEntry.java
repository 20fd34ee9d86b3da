package unnamed;

/** The entry a suspended SecureStore.fetch call keeps until it is resumed. */
public interface StoreEntry {
}
