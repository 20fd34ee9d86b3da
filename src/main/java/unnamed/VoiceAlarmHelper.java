package unnamed;

/**
 * Answers the voice_wake "cache" call on the UI thread once the voice file is written and checked:
 * mode 0 with success, mode 1 with the channel's VOICE_WAKE error.
 */
public final class VoiceAlarmHelper implements Runnable {
    public final VoiceWakeController controller;
    public final ResultCallback callback;
    public final int mode;

    public VoiceAlarmHelper(VoiceWakeController controller, ResultCallback callback, int mode) {
        this.controller = controller;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            callback.success(null);
        } else {
            callback.error("VOICE_WAKE", "Voice alarm could not be confirmed", null);
        }
    }
}
