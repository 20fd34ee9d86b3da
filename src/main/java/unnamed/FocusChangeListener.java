/*
 * Forwards focus changes of a platform view to the Flutter side. On gaining focus it sends
 * "viewFocused" with the view id over a method channel. On losing focus it asks the text input
 * plugin to drop that view as its client. The kind field picks which host type supplies the
 * channel and the plugin, and when the needed one is null the event is dropped silently.
 */
package unnamed;

import android.view.View;

/**
 * kind decides how owner is cast. Kind 0 expects PlatformViewsController, and any other value
 * expects PlatformViewsBridge, so a mismatched pair fails with ClassCastException.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final PlatformViewsHost owner;
    public final int viewId;

    public FocusChangeListener(PlatformViewsHost owner, int viewId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.viewId = viewId;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int kind = this.kind;
        int viewId = this.viewId;
        PlatformViewsHost host = this.owner;
        switch (kind) {
            case 0:
                io.flutter.plugin.platform.PlatformViewsController controller = (io.flutter.plugin.platform.PlatformViewsController) host;
                // A null channel means there is no Dart side to notify, so the focus gain is
                // dropped without error.
                if (hasFocus) {
                    MethodChannel channel = controller.platformViewsChannel.channel;
                    if (channel != null) {
                        channel.invokeMethod("viewFocused", viewId, null);
                        break;
                    }
                } else {
                    // On focus loss the view's id goes to clearPlatformViewClient, detaching that
                    // view from text input; a null plugin skips this step.
                    io.flutter.plugin.editing.TextInputPlugin inputPlugin = controller.textInputPlugin;
                    if (inputPlugin != null) {
                        inputPlugin.clearPlatformViewClient(viewId);
                        break;
                    }
                }
                break;
            default:
                PlatformViewsBridge platformViewsBridge = (PlatformViewsBridge) host;
                // Same focus handling as kind 0, read from the bridge's channel and
                // inputTarget.
                if (hasFocus) {
                    MethodChannel bridgeChannel = platformViewsBridge.dispatcher.channel;
                    if (bridgeChannel != null) {
                        bridgeChannel.invokeMethod("viewFocused", viewId, null);
                        break;
                    }
                } else {
                    io.flutter.plugin.editing.TextInputPlugin bridgeInputPlugin = platformViewsBridge.inputTarget;
                    if (bridgeInputPlugin != null) {
                        bridgeInputPlugin.clearPlatformViewClient(viewId);
                        break;
                    }
                }
                break;
        }
    }
}
