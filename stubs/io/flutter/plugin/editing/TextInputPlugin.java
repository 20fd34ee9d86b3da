package io.flutter.plugin.editing;

/**
 * Stand-in for Flutter's TextInputPlugin. Text input runs in the native engine, which is not
 * rebuilt: no platform view ever holds a text input connection here.
 */
public class TextInputPlugin {
    /** No view holds the connection, so there is none to drop. */
    public void clearPlatformViewClient(int viewId) {
    }
}
