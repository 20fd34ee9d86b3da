/*
 * Lets the Dart side stop the outbox foreground service through the "rando/outbox" method channel,
 * whose calls ChannelDispatcher kind 17 hands to this object. A release names a lease, and only
 * the lease the service records as pending stops it, so an out-of-date lease is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import dev.rando.prototype.rando_student_app.MainActivity;
import dev.rando.prototype.rando_student_app.OutboxForegroundService;

/** Owner of "rando/outbox" (ChannelDispatcher kind 17): the lease of the outbox foreground service. */
public final class OutboxState implements TagConsumer {
    public final Activity activity;
    public final LongSupplier enabledCheck;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MethodChannel channel;
    public boolean closed;

    public OutboxState(MainActivity activity, BinaryMessenger messenger, LongSupplier enabledCheck) {
        this.activity = activity;
        this.enabledCheck = enabledCheck;
        this.channel = new MethodChannel(messenger, "rando/outbox");
        channel.setMethodCallHandler(new ChannelDispatcher(17, this));
    }

    /** Stops the outbox service if lease is the one it holds. */
    public void release(String lease) {
        // A lease that does not match pendingLease returns at once, and so does any lease while
        // pendingLease is null.
        if (!lease.equals(OutboxForegroundService.pendingLease)) {
            return;
        }
        OutboxForegroundService service = OutboxForegroundService.instance;
        // With a live instance, the service's own cleanup stops it; otherwise the lease is cleared
        // here and a stop intent is sent, which does nothing if the service is not running.
        if (service != null) {
            service.cleanup();
        } else {
            OutboxForegroundService.pendingLease = null;
            activity.stopService(new Intent(activity, OutboxForegroundService.class));
        }
    }

    @Override
    public void accept(String tag) {
        release(tag);
    }
}
