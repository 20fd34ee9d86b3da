/*
 * Deletes the named SharedPreferences file for a context and returns the platform's success flag.
 */
package unnamed;

import android.content.Context;

public abstract class PreferencesDeleter {
    public static final boolean deletePreferences(Context context, String name) {
        return context.deleteSharedPreferences(name);
    }
}
