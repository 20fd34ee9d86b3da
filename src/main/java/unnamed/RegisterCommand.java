package unnamed;

/** A Play services feature a client needs, by name and version (Play services Feature). */
public final class RegisterCommand {
    public final String name;
    public final int oldVersion;
    public final long version;
    public final boolean enabled;

    public RegisterCommand(String name, int oldVersion, long version, boolean enabled) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
        this.enabled = enabled;
    }
}
