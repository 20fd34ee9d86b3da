package unnamed;

/**
 * Runs on the WebView's thread for a NoteSyncBridge. Kind 0 forwards the page's target result,
 * kind 1 tells Dart the notes changed after a save or remove made under the still-current token,
 * kind 2 reports that the notes session ended ("expired" or "denied").
 */
public final class NotesSaveRunnable implements Runnable {
    public final NoteSyncBridge bridge;
    public final String value;
    public final int kind;

    public NotesSaveRunnable(NoteSyncBridge bridge, String value, int kind) {
        this.bridge = bridge;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (!bridge.closed) {
                    bridge.targetResultReporter.accept(value);
                }
                return;
            case 1:
                if (!bridge.closed && value.equals(bridge.tokenProvider.invoke())) {
                    bridge.notesChangedNotifier.invoke();
                }
                return;
            default:
                bridge.statusReporter.accept(value);
        }
    }
}
