package unnamed;

import android.view.View;

/** Consumes long presses, so no text selection or context menu starts. */
public final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
