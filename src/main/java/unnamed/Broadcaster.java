package unnamed;

/**
 * A class of several roles, told apart by kind and the constructor used.
 * (DartExecutor, kind): a system channel: 11 "flutter/navigation", 18 "flutter/backgesture",
 * 19 "flutter/mousecursor", 21 "flutter/sensitivecontent" (its handler in controller).
 */
public final class Broadcaster {
    public final int kind;
    public MethodChannel channel;
    public Object controller;

    public Broadcaster(DartExecutor dartExecutor, int kind) {
        this.kind = kind;
        String name = kind == 11 ? "flutter/navigation"
                : kind == 18 ? "flutter/backgesture"
                : kind == 19 ? "flutter/mousecursor"
                : "flutter/sensitivecontent";
        this.channel = new MethodChannel(dartExecutor, name);
    }
}
