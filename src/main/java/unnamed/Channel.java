package unnamed;

/**
 * A named channel of single messages over a BinaryMessenger, encoded with its codec. kind tells
 * the channel's role apart where the engine builds one without a messenger.
 */
public final class Channel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec codec;
    public final int kind;

    public Channel(BinaryMessenger messenger, String name, MessageCodec codec, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.kind = kind;
    }

    public Channel(int kind) {
        this(null, null, null, kind);
    }
}
