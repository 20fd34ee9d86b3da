package unnamed;

/** The class name of a kind of view. */
public final class ViewTypeName {
    public final String className;

    public ViewTypeName(String className) {
        this.className = className;
    }
}
