package io.flutter.plugin.editing;

/**
 * Stand-in for Flutter's TextInputPlugin (minified name b): keeps which platform view, if any,
 * holds the text input connection.
 */
public class b {
    /** The platform view that has the input connection, or -1. */
    public int platformViewId = -1;

    /** clearPlatformViewClient: drops the connection if that view holds it. */
    public void b(int viewId) {
        if (platformViewId == viewId) {
            platformViewId = -1;
        }
    }
}
