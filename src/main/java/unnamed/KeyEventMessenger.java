package unnamed;

/**
 * The channel key events go to Dart on ("flutter/keyevent").
 */
public final class KeyEventMessenger {
    public final MethodChannel channel;

    public KeyEventMessenger(DartExecutor dartExecutor) {
        this.channel = new MethodChannel(dartExecutor, "flutter/keyevent");
    }
}
