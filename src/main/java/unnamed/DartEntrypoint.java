package unnamed;

/**
 * The Dart function an engine starts with: its library path (null for the main library) and its
 * name.
 */
public final class DartEntrypoint {
    public final String libraryPath;
    public final String functionName;

    public DartEntrypoint(String libraryPath, String functionName) {
        this.libraryPath = libraryPath;
        this.functionName = functionName;
    }

    @Override
    public String toString() {
        return "DartEntrypoint( bundle path: " + libraryPath + ", function: " + functionName + " )";
    }
}
