package unnamed;

import android.media.MediaPlayer;

/** A playback error ends the player: kind 0 chat playback (play fails), kind 1 a video preview, kind 2 the voice wake alarm. */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Object target;

    public PlayerErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        switch (kind) {
            case 0: {
                ChatMediaHandler handler = (ChatMediaHandler) target;
                if (handler.mediaPlayer == player) {
                    handler.releasePlayer(true);
                }
                return true;
            }
            case 2: {
                // VoiceWakeService: the alarm could not play.
                dev.rando.prototype.rando_student_app.VoiceWakeService service = (dev.rando.prototype.rando_student_app.VoiceWakeService) target;
                VoiceWakeAlarms.INSTANCE.markAlarmFailed(service);
                service.stopSelf();
                return true;
            }
            default:
                ((VideoPreviewPlayer) target).release();
                return true;
        }
    }
}
