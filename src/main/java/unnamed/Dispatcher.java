package unnamed;

import android.content.pm.PackageManager;

import io.flutter.plugin.platform.PlatformViewsController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * A class of several roles, told apart by kind and the constructor used.
 * getInstance(): the engine's shared services (Flutter's FlutterInjector): flutterLoader is the
 * loader, state the FlutterJNI factory (none here).
 * (DartExecutor, kind): a system channel: 13 "flutter/localization", 22 "flutter/platform" (its
 * handler in listener), 23 "flutter/platform_views_2" and 24 "flutter/platform_views" (handler in
 * target); (DartExecutor, PackageManager): "flutter/processtext".
 * (25, flag): the platform-views channel handler, with controller and target (the bridge).
 */
public final class Dispatcher implements ChannelCallHandler {
    private static Dispatcher instance;

    public final int kind;
    public boolean flag;
    public MethodChannel channel;
    public PackageManager packageManager;
    public Object state;
    public Object flutterLoader;
    public Object controller;
    public Object target;
    public Object listener;

    public Dispatcher(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public Dispatcher(DartExecutor dartExecutor, int kind) {
        this.kind = kind;
        String name = kind == 13 ? "flutter/localization"
                : kind == 22 ? "flutter/platform"
                : kind == 23 ? "flutter/platform_views_2"
                : "flutter/platform_views";
        this.channel = new MethodChannel(dartExecutor, name);
        if (kind == 24) {
            channel.setMethodCallHandler(this);
        }
    }

    public Dispatcher(DartExecutor dartExecutor, PackageManager packageManager) {
        this.kind = 0;
        this.packageManager = packageManager;
        this.channel = new MethodChannel(dartExecutor, "flutter/processtext");
    }

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher(0, false);
            instance.flutterLoader = new FlutterLoader();
        }
        return instance;
    }

    /**
     * Platform-views calls from Dart (kind 24): "create" makes the view with the factory
     * registered for its viewType, "dispose" disposes it. Other methods are not handled.
     */
    @Override
    public void onMethodCall(MethodCall call, ResultCallback result) {
        if (!(target instanceof Dispatcher)) {
            result.notImplemented();
            return;
        }
        PlatformViewsController views = (PlatformViewsController) ((Dispatcher) target).controller;
        Map args = (Map) call.arguments;
        try {
            switch (call.method) {
                case "create":
                    byte[] params = (byte[]) args.get("params");
                    Object creationArgs = params == null ? null
                            : ValueCodec.INSTANCE.readValue(ByteBuffer.wrap(params).order(ByteOrder.nativeOrder()));
                    views.createView((Integer) args.get("id"), (String) args.get("viewType"), creationArgs);
                    result.success(null);
                    return;
                case "dispose":
                    views.disposeView((Integer) args.get("id"));
                    result.success(null);
                    return;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            result.error("error", String.valueOf(e.getMessage()), null);
        }
    }

    /** Re-entered by SuspendContinuation when resumed: gives back the value it was resumed with. */
    public Object execute(Object input, Continuation continuation) {
        SuspendContinuation frame = (SuspendContinuation) continuation;
        frame.label &= Integer.MAX_VALUE;
        return frame.result;
    }
}
