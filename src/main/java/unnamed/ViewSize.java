package unnamed;

/** An image's size as stored (raw) and as shown after its rotation. */
public final class ViewSize {
    public int rawWidth;
    public int rawHeight;
    public int width;
    public int height;
    public int rotation;
}
