package unnamed;

/**
 * Told whether the framework handled a key event (Flutter's OnKeyEventHandledCallback).
 */
public interface KeyEventCallback {
    void onKeyHandled(boolean handled);
}
