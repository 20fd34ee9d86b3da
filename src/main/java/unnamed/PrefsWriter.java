package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

/** A queue of strings kept in SharedPreferences under one key, each element followed by the separator. */
public final class PrefsWriter {
    public final SharedPreferences prefs;
    public final String key;
    public final String separator;
    public final ArrayDeque<String> queue = new ArrayDeque<>();

    public PrefsWriter(SharedPreferences prefs, String key, String separator) {
        this.prefs = prefs;
        this.key = key;
        this.separator = separator;
    }
}
