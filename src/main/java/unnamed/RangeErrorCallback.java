package unnamed;

/** A failed range read ends the range preview of its token, if that preview is still the owner's. */
public final class RangeErrorCallback {
    public final VideoSelector owner;
    public final String token;

    public RangeErrorCallback(VideoSelector owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    public final void report(Exception error) {
        owner.activity.runOnUiThread(() -> {
            VideoPreviewPlayer player = owner.player;
            if (Checks.areEqual(owner.rangeToken, token) && player != null) {
                player.release();
            }
        });
    }
}
