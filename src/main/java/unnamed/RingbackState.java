package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

/**
 * The ringback tone a caller hears while the other side rings, held under one lease at a time.
 * Claiming the lease starts the tone (enabled answers whether it started); each accepted ringback
 * bumps generation and schedules a ConditionalClearTask that ends the lease 5 s later unless a
 * newer ringback came in.
 */
public final class RingbackState {
    public final Handler handler;
    /** The lease holding the ringback, or null. */
    public String lease;
    public long generation;
    public ToneGenerator tone;
    /** Starts the tone; true when it plays. */
    public final LongSupplier enabled = this::startTone;
    /** Stops the tone. */
    public final Runnable stopper = this::stopTone;
    /** Drops clear tasks still waiting. */
    public final Runnable canceller = this::cancelScheduled;
    public final RingbackState scheduler = this;

    public RingbackState(Handler handler) {
        this.handler = handler;
    }

    private Object startTone() {
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        }
        return tone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    private void stopTone() {
        ToneGenerator current = tone;
        tone = null;
        if (current != null) {
            current.stopTone();
            current.release();
        }
    }

    private void cancelScheduled() {
        handler.removeCallbacksAndMessages(this);
    }

    /** Runs task after delayMillis on the handler. */
    public void schedule(long delayMillis, ConditionalClearTask task) {
        handler.postAtTime(task::invoke, this, android.os.SystemClock.uptimeMillis() + delayMillis);
    }

    /** Ends the ringback if key still holds it. */
    public void clearKey(String key) {
        if (key.equals(lease)) {
            lease = null;
            generation++;
            cancelScheduled();
            stopTone();
        }
    }

    public void stopRingback(String key) {
        clearKey(key);
    }

    /** Ends the ringback whoever holds it. */
    public void reset() {
        lease = null;
        generation++;
        cancelScheduled();
        stopTone();
    }
}
