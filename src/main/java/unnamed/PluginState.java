package unnamed;

import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Handler;
import android.os.Looper;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.util.Map;

/**
 * Owner of two channels, one role per constructor. Push role, "rando/push" (ChannelDispatcher kind
 * 16): flag marks the channel closed, extra holds the operation scope begun last, companion and
 * current the reply and scope of a prepare waiting for the notification permission (request 8108).
 * Alarm clock role, "rando/alarm_clock" (kind 22): flag is set while the activity is in the
 * foreground, extra maps each character key to the label of its alarm, companion is the main
 * Handler and current the alarm tone being previewed.
 */
public final class PluginState {
    public final MainActivity activity;
    public final MethodChannel channel;
    public boolean flag;
    public Object extra;
    public Object companion;
    public Object current;

    /** The push role. */
    public PluginState(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "rando/push");
        channel.setMethodCallHandler(new ChannelDispatcher(16, this));
    }

    /** The alarm clock role; characterLabels maps each character key to its alarm label. */
    public PluginState(MainActivity activity, BinaryMessenger messenger, Map<String, String> characterLabels) {
        this.activity = activity;
        this.extra = characterLabels;
        this.companion = new Handler(Looper.getMainLooper());
        this.channel = new MethodChannel(messenger, "rando/alarm_clock");
        channel.setMethodCallHandler(new ChannelDispatcher(22, this));
    }

    /** Ends a prepare: answers the push status under scope (checked again when not null). */
    public void completePrepare(ResultCallback result, PushOperationScope scope) {
        try {
            result.success(RandoPushHandler.PUSH.status(activity, scope));
        } catch (Exception e) {
            result.error("PUSH_UNAVAILABLE", "Notifications unavailable", null);
        }
    }

    public AudioManager audioManager() {
        return activity.getSystemService(AudioManager.class);
    }

    /** Stops the alarm tone preview, if one plays. */
    public void stopPreview() {
        ((Handler) companion).removeCallbacksAndMessages(null);
        Ringtone tone = (Ringtone) current;
        current = null;
        if (tone != null) {
            tone.stop();
        }
    }
}
