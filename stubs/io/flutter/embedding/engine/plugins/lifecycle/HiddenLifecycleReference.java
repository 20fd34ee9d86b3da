package io.flutter.embedding.engine.plugins.lifecycle;

/**
 * Stand-in for Flutter's HiddenLifecycleReference, which carries an activity's lifecycle to
 * plugins. No plugin here reads it, so the lifecycle is not kept.
 */
public final class HiddenLifecycleReference {
    public HiddenLifecycleReference(Object lifecycle) {
    }
}
