/*
 * Holds a method channel named "flutter/deferredcomponent" on the given executor; kind is only
 * stored, and nothing here handles calls.
 */
package unnamed;

/**
 * The deferred-components channel ("flutter/deferredcomponent"), kind 17.
 */
public final class ChannelRegistrar {
    public final int kind;
    public final MethodChannel channel;

    public ChannelRegistrar(DartExecutor dartExecutor, int kind) {
        this.kind = kind;
        this.channel = new MethodChannel(dartExecutor, "flutter/deferredcomponent");
    }
}
