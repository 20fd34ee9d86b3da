/*
 * Connects the main activity to a method channel whose calls go to ChannelDispatcher(27, this),
 * and holds a media player and listening and closed flags. release cancels pending main-thread
 * work and frees the player.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VoiceWakeController {
    /**
     * A single executor thread is shared by all instances, so tasks run one at a time in the order
     * they are submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MediaPlayer mediaPlayer;
    public boolean listening;
    /** Set once the activity is destroyed. */
    public boolean closed;
    public final Activity activity;
    public final LongSupplier foregroundCheck;
    public final MethodChannel channel;
    public final Handler handler;

    public VoiceWakeController(MainActivity activity, BinaryMessenger binaryMessenger, LongSupplier foreground) {
        this.activity = activity;
        this.foregroundCheck = foreground;
        this.channel = new MethodChannel(binaryMessenger, "rando/voice_wake");
        // Bound to the main looper, so posted work runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.channel.setMethodCallHandler(new ChannelDispatcher(27, this));
    }

    public static final int requireIntValue(String name, Map values) {
        // Accepts only whole numbers: 3.0 gives 3 and 3.5 fails the requirement; a missing key
        // throws NullPointerException at intValue.
        Number value = (Number) values.get(name);
        int intValue = value.intValue();
        if (value.doubleValue() == intValue) {
            return intValue;
        }
        MultiService.throwIllegalArgumentMessage("Failed requirement.");
        return 0;
    }

    public final void release() {
        // Every callback and message is removed first, so no work posted earlier runs after the
        // player is freed.
        this.handler.removeCallbacksAndMessages(null);
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            player.release();
        }
        // Clearing the field makes a second release skip the player and do only the handler
        // cleanup.
        this.mediaPlayer = null;
    }
}
