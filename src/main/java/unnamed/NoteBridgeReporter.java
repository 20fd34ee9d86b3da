package unnamed;

/**
 * Passes a note-bridge outcome to the handout reader: kind 0 reports a status ("expired",
 * "denied") to the view, kind 1 sends the page's paragraph-target result to Dart as
 * "targetResult".
 */
public final class NoteBridgeReporter {
    public final HandoutWebView view;
    public final int kind;

    public NoteBridgeReporter(HandoutWebView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    public void accept(String value) {
        if (kind == 0) {
            view.evaluate(value);
        } else if (!view.destroyed) {
            view.bridge.invokeMethod("targetResult", value);
        }
    }
}
