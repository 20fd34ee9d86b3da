package unnamed;

import android.app.Activity;

/**
 * The Flutter activity that MainActivity extends (Flutter's FlutterActivity).
 */
public class AppContext extends Activity {
}
