/*
 * Holds the channel on flutter/settings, which uses the JSON message codec over the given
 * DartExecutor.
 */
package unnamed;

public final class SettingsChannels {
    public final Channel messageChannel = new Channel(20);
    public final Channel settingsChannel;

    public SettingsChannels(DartExecutor dartExecutor) {
        this.settingsChannel = new Channel(dartExecutor, "flutter/settings", JsonMessageCodec.INSTANCE, 4);
    }
}
