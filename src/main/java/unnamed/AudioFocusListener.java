package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Pauses playback when another app takes audio focus. Kind 0 serves a VideoPreviewPlayer; the
 * (serial, ChatMediaHandler) form serves chat playback and counts only while its serial is the
 * handler's current audioFocusSerial. Ducking is left to the system.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final Object target;
    public final long serial;
    public Object token;

    public AudioFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.serial = 0L;
    }

    /** Kind 2: the ring attempt of ringtoneState that holds token; a loss stops that ring. */
    public AudioFocusListener(RingtoneState ringtoneState, Object token) {
        this.kind = 2;
        this.target = ringtoneState;
        this.serial = 0L;
        this.token = token;
    }

    public AudioFocusListener(long serial, ChatMediaHandler handler) {
        this.kind = 1;
        this.target = handler;
        this.serial = serial;
    }

    @Override
    public void onAudioFocusChange(int change) {
        if (change != AudioManager.AUDIOFOCUS_LOSS && change != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            return;
        }
        switch (kind) {
            case 0: {
                VideoPreviewPlayer preview = (VideoPreviewPlayer) target;
                if (!preview.isReleased && preview.isPrepared && preview.player.isPlaying()) {
                    preview.player.pause();
                }
                if (change == AudioManager.AUDIOFOCUS_LOSS && preview.hasAudioFocus) {
                    preview.hasAudioFocus = false;
                    preview.audioManager.abandonAudioFocus(this);
                }
                return;
            }
            case 2: {
                RingtoneState ringtoneState = (RingtoneState) target;
                if (ringtoneState.focusToken == token) {
                    ringtoneState.stopRinging();
                }
                return;
            }
            case 3: {
                // Kind 3 serves VoiceWakeService: the alarm pauses while another app holds the focus.
                android.media.MediaPlayer alarm = ((dev.rando.prototype.rando_student_app.VoiceWakeService) target).player;
                if (alarm != null && alarm.isPlaying()) {
                    alarm.pause();
                }
                return;
            }
            default: {
                ChatMediaHandler handler = (ChatMediaHandler) target;
                if (serial != handler.audioFocusSerial) {
                    return;
                }
                MediaPlayer player = handler.mediaPlayer;
                if (player != null && handler.playbackPrepared && player.isPlaying()) {
                    player.pause();
                }
                // A permanent loss gives the focus up; resumePlayback asks for it again.
                if (change == AudioManager.AUDIOFOCUS_LOSS) {
                    handler.abandonAudioFocus();
                }
            }
        }
    }
}
