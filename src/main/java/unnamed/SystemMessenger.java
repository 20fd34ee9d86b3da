/*
 * Holds the Dart method channel named "flutter/spellcheck" on the given executor.
 */
package unnamed;

/**
 * The spell-check channel ("flutter/spellcheck").
 */
public final class SystemMessenger {
    public final MethodChannel channel;

    public SystemMessenger(DartExecutor dartExecutor) {
        this.channel = new MethodChannel(dartExecutor, "flutter/spellcheck");
    }
}
