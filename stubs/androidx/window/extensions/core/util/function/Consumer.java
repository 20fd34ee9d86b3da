package androidx.window.extensions.core.util.function;

/**
 * Stand-in for the window extensions' Consumer, the callback type of the device's window
 * extensions library.
 */
public interface Consumer<T> {
    void accept(T value);
}
