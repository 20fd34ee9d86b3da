/*
 * Keeps the incoming ring, the outgoing ringback and the call foreground service, each tied to a
 * lease string, and ends them by lease. The constructor hooks the channel to a kind-3
 * ChannelDispatcher over this object. accept hands a tag to releaseLease, which ends only the
 * parts whose stored lease equals it, while stopRinging drops the ring and its audio focus
 * whatever lease holds it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import dev.rando.prototype.rando_student_app.CallForegroundService;
import dev.rando.prototype.rando_student_app.MainActivity;

/**
 * Owner of "rando/call_audio" (ChannelDispatcher kind 3): the incoming-call ringtone, the
 * outgoing ringback and the lease of the call foreground service, each held under a lease string.
 */
public final class RingtoneState implements TagConsumer {
    public final Activity activity;
    public final LongSupplier enabledCheck;
    public final AudioManager audioManager;
    /**
     * Main-looper handler, also given to ringbackState, which posts its clear tasks on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RingbackState ringbackState = new RingbackState(handler);
    public final MethodChannel channel;
    public boolean closed;
    public Ringtone ringtone;
    public String ringingLease;
    /** Identifies the ring attempt that owns the audio focus. */
    public Object focusToken;
    public AudioFocusRequest focusRequest;
    public AudioFocusListener focusListener;
    public Runnable ringTimeout;

    public RingtoneState(MainActivity activity, BinaryMessenger messenger, LongSupplier enabledCheck) {
        this.activity = activity;
        this.enabledCheck = enabledCheck;
        this.audioManager = activity.getSystemService(AudioManager.class);
        this.channel = new MethodChannel(messenger, "rando/call_audio");
        channel.setMethodCallHandler(new ChannelDispatcher(3, this));
    }

    /** Stops the ringtone and gives the audio focus back. */
    public void stopRinging() {
        // The timeout is cancelled first so it cannot run after the ring has ended.
        handler.removeCallbacks(ringTimeout);
        ringTimeout = null;
        ringingLease = null;
        focusToken = null;
        // Each field is read, then nulled, then acted on, so the state already reads as idle if
        // stop or abandon throws.
        Ringtone tone = ringtone;
        ringtone = null;
        if (tone != null) {
            tone.stop();
        }
        AudioFocusRequest request = focusRequest;
        AudioFocusListener listener = focusListener;
        focusRequest = null;
        focusListener = null;
        // AudioFocusRequest exists only from API 26; below it, or without a request, the listener
        // form is used, and nothing is abandoned when both are null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
            ServiceStarter.abandonFocus(audioManager, request);
        } else if (listener != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }

    /** Ends the ring, the ringback and the call service held under lease. */
    public void releaseLease(String lease) {
        // lease must be non-null; each part is compared on its own, so one lease may end several
        // parts or none.
        if (lease.equals(ringingLease)) {
            stopRinging();
        }
        ringbackState.stopRingback(lease);
        // Without a live service, the stored callId is cleared here and a stop request is sent
        // instead of cleanup.
        if (lease.equals(CallForegroundService.callId)) {
            CallForegroundService service = CallForegroundService.activeService;
            if (service != null) {
                service.cleanup();
            } else {
                CallForegroundService.callId = null;
                activity.stopService(new Intent(activity, CallForegroundService.class));
            }
        }
    }

    @Override
    public void accept(String tag) {
        releaseLease(tag);
    }
}
