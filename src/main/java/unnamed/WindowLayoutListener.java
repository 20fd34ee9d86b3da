package unnamed;

/**
 * Takes values one at a time (androidx Consumer).
 */
public interface WindowLayoutListener {
    void accept(Object value);
}
