package unnamed;

import android.os.Binder;

/** The binder on which Play services' service broker answers a getService call. */
public class ServiceCallback extends Binder {
}
