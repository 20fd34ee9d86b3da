/*
 * Overrides onCancel with an empty body and no super call, so DialogBase's cancel handling does
 * not run.
 */
package unnamed;

import android.content.DialogInterface;

public class CancelSilentDialog extends DialogBase {
    // Cancelling is deliberately ignored
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
