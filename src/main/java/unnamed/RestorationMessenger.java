package unnamed;

/**
 * The restoration channel ("flutter/restoration"); waitForRestorationData tells whether Dart
 * should wait for restored state before its first frame.
 */
public final class RestorationMessenger {
    public final MethodChannel channel;
    public final boolean waitForRestorationData;

    public RestorationMessenger(DartExecutor dartExecutor, boolean waitForRestorationData) {
        this.channel = new MethodChannel(dartExecutor, "flutter/restoration");
        this.waitForRestorationData = waitForRestorationData;
    }
}
