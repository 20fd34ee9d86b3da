package unnamed;

/** Handles the method calls that arrive on a MethodChannel; each call is answered once through result. */
public interface ChannelCallHandler {
    void onMethodCall(MethodCall call, ResultCallback result);
}
