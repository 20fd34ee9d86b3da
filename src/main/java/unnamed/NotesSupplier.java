/*
 * Mode 0 returns the view's token only while the view is not destroyed and the current time is
 * before expiresAt, and null otherwise; any other mode tells the bridge that notes changed and
 * returns Unit.
 */
package unnamed;

import kotlin.Unit;

public final class NotesSupplier implements LongSupplier {
    public final int mode;
    public final HandoutWebView view;

    public NotesSupplier(HandoutWebView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        HandoutWebView notes = view;
        switch (mode) {
            case 0:
                String token = null;
                if (!notes.destroyed && System.currentTimeMillis() < notes.expiresAt) {
                    token = notes.token;
                }
                return token;
            default:
                notes.bridge.invokeMethod("notesChanged", null, null);
                return Unit.INSTANCE;
        }
    }
}
