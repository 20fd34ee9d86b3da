package unnamed;

/**
 * Engine command-line flags (Flutter's FlutterShellArgs), each with the argument that turns it on.
 */
public enum ShellFlag {
    SOFTWARE_RENDERING("--enable-software-rendering");

    public final String argument;

    ShellFlag(String argument) {
        this.argument = argument;
    }
}
