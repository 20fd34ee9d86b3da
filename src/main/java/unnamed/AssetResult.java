package unnamed;

/** One decrypted exam image and its media type. */
public final class AssetResult {
    public final String mimeType;
    public final byte[] content;

    public AssetResult(String mimeType, byte[] content) {
        this.mimeType = mimeType;
        this.content = content;
    }
}
