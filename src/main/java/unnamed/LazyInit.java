package unnamed;

/** Marks the start of a lazily initialized value. */
public final class LazyInit {
}
