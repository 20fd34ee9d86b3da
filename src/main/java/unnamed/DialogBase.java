package unnamed;

import android.app.DialogFragment;

/**
 * A dialog shown as a fragment.
 */
public class DialogBase extends DialogFragment {
}
