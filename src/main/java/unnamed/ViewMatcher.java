package unnamed;

import android.view.View;

/** Tells whether a view is one being looked for. */
public interface ViewMatcher {
    boolean matches(View view);
}
