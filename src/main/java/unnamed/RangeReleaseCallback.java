package unnamed;

/** A closed range source is forgotten by its owner (kind 6), unless a newer one took its place. */
public final class RangeReleaseCallback {
    public final int kind;
    public final VideoSelector owner;

    public RangeReleaseCallback(int kind, VideoSelector owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void release(PreviewDataSource source) {
        if (owner.rangeSource == source) {
            owner.rangeSource = null;
        }
    }
}
