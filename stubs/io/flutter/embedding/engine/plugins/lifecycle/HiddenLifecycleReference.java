package io.flutter.embedding.engine.plugins.lifecycle;

/**
 * Stand-in for Flutter's HiddenLifecycleReference: carries an activity's lifecycle to plugins.
 */
public final class HiddenLifecycleReference {
    private final Object lifecycle;

    public HiddenLifecycleReference(Object lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Object getLifecycle() {
        return lifecycle;
    }
}
