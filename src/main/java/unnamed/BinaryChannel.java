package unnamed;

/**
 * A class of several roles, told apart by kind and the constructor used.
 * (DartExecutor, kind): a system channel: 11 "flutter/textinput", 18 "flutter/keyboard".
 * (13, platform plugin): the handler of the platform channel's calls, for that SystemBarController.
 * (0): the registry of library versions, shared through INSTANCE.
 */
public final class BinaryChannel {
    public static BinaryChannel INSTANCE;

    public final int kind;
    public MethodChannel channel;
    public Object target;

    public BinaryChannel(DartExecutor dartExecutor, int kind) {
        this.kind = kind;
        this.channel = new MethodChannel(dartExecutor, kind == 11 ? "flutter/textinput" : "flutter/keyboard");
    }

    public BinaryChannel(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public BinaryChannel(int kind) {
        this.kind = kind;
    }
}
