package unnamed;

import android.media.MediaPlayer;

/** The chat player cache's player functions: kind 2 makes a new MediaPlayer, kind 3 releases one. */
public final class PlayerCacheCallback {
    public final int kind;

    public PlayerCacheCallback(int kind) {
        this.kind = kind;
    }

    public final Object invoke(Object player) {
        if (kind == 2) {
            return new MediaPlayer();
        }
        ((MediaPlayer) player).release();
        return null;
    }
}
