package unnamed;

/**
 * How urgently the events of a transport context are uploaded.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
