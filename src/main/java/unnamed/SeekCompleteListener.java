package unnamed;

import android.media.MediaPlayer;

/** Answers a chat "seek" once the player has moved, unless a later seek or a release took over. */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final ChatMediaHandler handler;
    public final MediaPlayer player;
    public final long serial;
    public final ResultCallback result;

    public SeekCompleteListener(ChatMediaHandler handler, MediaPlayer player, long serial, ResultCallback result) {
        this.handler = handler;
        this.player = player;
        this.serial = serial;
        this.result = result;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (handler.seekSerial == serial && handler.seekResult == result && handler.mediaPlayer == player) {
            handler.seekResult = null;
            result.success(null);
        }
    }
}
