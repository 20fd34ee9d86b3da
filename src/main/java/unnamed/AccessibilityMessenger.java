package unnamed;

/**
 * The system channel, on which Dart is told of system events such as memory pressure
 * ("flutter/system").
 */
public final class AccessibilityMessenger {
    public final MethodChannel channel;

    public AccessibilityMessenger(DartExecutor dartExecutor) {
        this.channel = new MethodChannel(dartExecutor, "flutter/system");
    }
}
