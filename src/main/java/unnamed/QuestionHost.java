package unnamed;

import android.view.View;

/**
 * A native view that Dart shows inside its UI (Flutter's PlatformView), made by an ActionFactory.
 */
public interface QuestionHost {
    View getWebView();

    /** Called once when Dart disposes the view. */
    void dispose();
}
