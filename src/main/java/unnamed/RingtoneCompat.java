/*
 * Turns on looping for a ringtone through the API 28 call.
 */
package unnamed;

import android.media.Ringtone;

/** API 28 Ringtone calls. */
public final class RingtoneCompat {
    private RingtoneCompat() {
    }

    public static void setLooping(Ringtone ringtone) {
        ringtone.setLooping(true);
    }
}
