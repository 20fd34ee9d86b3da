/*
 * A MediaPlayer prepare callback whose kind picks the target: 0 for a ChatMediaHandler, any other
 * value for a VideoPreviewPlayer. For chat, it starts playback only if the prepared player is
 * still the handler's current one and enabledCheck passes. It then marks the handler and the
 * matching cache as prepared and notifies; otherwise it releases. For a preview, it checks size
 * and duration, sizes the texture, cancels the timeout, rewinds, and completes any pending result
 * with the preview details. Any failure releases the preview.
 */
package unnamed;

import android.media.MediaPlayer;

public final class OnPreparedHandler implements MediaPlayer.OnPreparedListener
{
    public final int kind;
    public final Object target;

    public OnPreparedHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0: {
                final ChatMediaHandler chatMediaHandler = (ChatMediaHandler)this.target;
                // A callback from a player that has since been replaced does nothing.
                if (chatMediaHandler.mediaPlayer == mediaPlayer) {
                    if (!(Boolean) chatMediaHandler.enabledCheck.invoke()) {
                        // The player is released with false when playback is disabled, and with
                        // true when starting throws.
                        chatMediaHandler.releasePlayer(false);
                        return;
                    }
                    try {
                        mediaPlayer.start();
                        chatMediaHandler.playbackPrepared = true;
                        final PlayerCache playerCache = chatMediaHandler.playerCache;
                        // The cache may hold a different player, so it is marked prepared only
                        // when it holds this one.
                        if (playerCache.player == mediaPlayer) {
                            playerCache.prepared = true;
                        }
                        chatMediaHandler.notifyPlaybackReady(mediaPlayer);
                        return;
                    }
                    catch (final Exception e) {
                        chatMediaHandler.releasePlayer(true);
                        return;
                    }
                }
                return;
            }
            default: {
                final VideoPreviewPlayer videoPreviewPlayer = (VideoPreviewPlayer)this.target;
                final MediaPlayer player = videoPreviewPlayer.player;
                // A preview released before preparation finished gets no further work.
                if (!videoPreviewPlayer.isReleased) {
                    try {
                        if ((Boolean) videoPreviewPlayer.canPlay.invoke()) {
                            final int videoWidth = player.getVideoWidth();
                            final int videoHeight = player.getVideoHeight();
                            // Width and height must each lie in 1..4096, and duration must be
                            // positive. A 0-wide or 5000-tall video throws here, and the catch
                            // below releases it.
                            if (1 > videoWidth || videoWidth > 4096) {
                                throw new IllegalArgumentException("Failed requirement.".toString());
                            }
                            if (1 > videoHeight || videoHeight > 4096) {
                                throw new IllegalArgumentException("Failed requirement.".toString());
                            }
                            if (player.getDuration() <= 0) {
                                throw new IllegalArgumentException("Failed requirement.".toString());
                            }
                            videoPreviewPlayer.textureEntry.texture.surfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);
                            videoPreviewPlayer.isPrepared = true;
                            // Cancels the pending timeout so it cannot fire after a successful
                            // prepare.
                            videoPreviewPlayer.handler.removeCallbacks(videoPreviewPlayer.timeoutRunnable);
                            player.seekTo(0);
                            final ResultCallback pendingResult = videoPreviewPlayer.pendingResult;
                            // pendingResult is cleared before it is called, so the result is
                            // delivered at most once.
                            videoPreviewPlayer.pendingResult = null;
                            if (pendingResult != null) {
                                pendingResult.success(MapUtils.mapOf(new KeyValuePair[] { new KeyValuePair("previewId", videoPreviewPlayer.uniqueId), new KeyValuePair("textureId", videoPreviewPlayer.textureEntry.id), new KeyValuePair("width", videoWidth), new KeyValuePair("height", videoHeight), new KeyValuePair("durationMs", player.getDuration()) }));
                            }
                            return;
                        }
                        // When canPlay returns false, the preview is also released through the
                        // catch.
                        throw new IllegalStateException("Check failed.".toString());
                    }
                    catch (final Exception e) {
                        videoPreviewPlayer.release();
                    }
                }
            }
        }
    }
}
