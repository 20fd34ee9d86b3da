/*
 * Reacts to a MediaPlayer finishing playback, and kind picks the target: kind 0 treats target as a
 * ChatMediaHandler and any other kind as a VideoPreviewPlayer. For the chat handler it ignores
 * players other than the current one. It then answers and clears the pending results, extends the
 * player cache, drops audio focus and schedules a 30-second timeout on the main handler. For the
 * video preview it only gives up audio focus, and only if focus is held.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;

public final class CompletionListener implements android.media.MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public CompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0:
                ChatMediaHandler chat = (ChatMediaHandler) this.target;
                // A completion from a player that is no longer the handler's current one is
                // ignored, so a replaced player cannot clear the new player's results.
                if (chat.mediaPlayer != mediaPlayer) {
                    break;
                } else {
                    mediaPlayer.getClass();
                    Handler handler = chat.mainHandler;
                    if (chat.mediaPlayer != mediaPlayer) {
                        break;
                    } else {
                        // seekSerial advances by one on each completion that is handled, so a
                        // pending seek's listener no longer answers.
                        chat.seekSerial += 1L;
                        // Both results are taken and cleared before they are answered, so each
                        // gets at most one reply. seekResult is answered at once, and
                        // playbackResult only after the new timeout is posted.
                        ResultCallback pendingResult = chat.seekResult;
                        chat.seekResult = null;
                        if (pendingResult != null) {
                            pendingResult.success(null);
                        }
                        ResultCallback playbackResult = chat.playbackResult;
                        chat.playbackResult = null;
                        PlayerCache playerCache = chat.playerCache;
                        playerCache.getClass();
                        // The cache deadline moves to 30000 ms past the clock's current value, but
                        // only when the cache holds this same player and is active; e.g. clock
                        // 5000 gives expiresAt 35000.
                        if (playerCache.player == mediaPlayer && playerCache.active) {
                            playerCache.expiresAt = ((Number) playerCache.clock.get()).longValue() + 30000;
                        }
                        chat.abandonAudioFocus();
                        DelayedTask timeoutTask = new DelayedTask(6, chat, mediaPlayer);
                        // Any earlier timeout is removed before the new one is posted, so repeated
                        // completions do not stack timeouts, and the remaining one fires 30000 ms
                        // after the latest completion.
                        DelayedTask previousTimeout = chat.playbackTimeout;
                        if (previousTimeout != null) {
                            handler.removeCallbacks(previousTimeout);
                        }
                        chat.playbackTimeout = timeoutTask;
                        handler.postDelayed(timeoutTask, 30000);
                        if (playbackResult != null) {
                            playbackResult.success(null);
                            break;
                        }
                    }
                }
                break;
            default:
                VideoPreviewPlayer preview = (VideoPreviewPlayer) this.target;
                // The flag is cleared before focus is abandoned, so a second completion with focus
                // not regained does nothing.
                if (preview.hasAudioFocus) {
                    preview.hasAudioFocus = false;
                    preview.audioManager.abandonAudioFocus(preview.focusListener);
                    break;
                }
                break;
        }
    }
}
