package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.content.Context;
import android.content.Intent;

/** API 26 calls for starting foreground services and for audio focus requests. */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    /** Marks the start of an API 26 code path; there is nothing to prepare. */
    public static void init() {
    }

    /** Starts a service that must call startForeground soon after. */
    public static void startForeground(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** A builder for a transient focus request (AUDIOFOCUS_GAIN_TRANSIENT). */
    public static AudioFocusRequest.Builder newFocusRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void abandonFocus(AudioManager audioManager, AudioFocusRequest request) {
        audioManager.abandonAudioFocusRequest(request);
    }
}
