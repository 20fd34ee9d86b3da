/*
 * Runs one attempt to start an exam session for a given generation. It goes ahead only when the
 * host is not reattaching, host.engine returns true and DomesticNotifications still holds this
 * generation. It then starts the session with the elapsedRealtime time passed since startTime,
 * starts DomesticNotificationService with the generation as an extra, clears a matching activity
 * binding and reports the resulting status through callback. Any exception, including a failed
 * precondition, is reported as "unavailable" instead.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import dev.rando.prototype.rando_student_app.DomesticNotificationService;
import dev.rando.prototype.rando_student_app.MainActivity;

public final class StartExamTask implements Runnable {
    public final AppChannelRegistry host;
    public final long generation;
    public final String sessionToken;
    public final ProofToken request;
    public final DomesticSnapshot listener;
    public final long startTime;
    public final ResultCallback callback;

    public StartExamTask(
            AppChannelRegistry host,
            long generation,
            String sessionToken,
            ProofToken request,
            DomesticSnapshot listener,
            long startTime,
            ResultCallback callback
    ) {
        this.host = host;
        this.generation = generation;
        this.sessionToken = sessionToken;
        this.request = request;
        this.listener = listener;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppChannelRegistry host = this.host;
        long generation = this.generation;
        String sessionToken = this.sessionToken;
        ProofToken request = this.request;
        DomesticSnapshot listener = this.listener;
        long startTime = this.startTime;
        ResultCallback callback = this.callback;

        boolean reattaching = host.reattaching;
        MainActivity activity = (MainActivity) host.context;
        try {
            // host.engine is invoked and its result cast to Boolean; a false result lands in the
            // catch below.
            if (reattaching || !((Boolean) ((LongSupplier) host.engine).invoke()) || !DomesticNotifications.INSTANCE.isGeneration(generation)) {
                throw new IllegalStateException("Check failed.");
            }

            DomesticNotifications notifications = DomesticNotifications.INSTANCE;
            notifications.startSession((MainActivity) host.context, generation, sessionToken, request.attestationResponse, listener,
                    SystemClock.elapsedRealtime() - startTime);
            Intent intent = new Intent(activity, DomesticNotificationService.class).putExtra("generation", generation);

            // API 26+ needs the foreground-service start path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForeground(activity, intent);
            } else {
                activity.startService(intent);
            }

            // The binding is cleared only when it belongs to this generation, so a binding for
            // another generation is left in place.
            Long binding = (Long) host.activityBinding;
            if (binding != null && binding == generation) {
                host.activityBinding = null;
            }

            callback.success(notifications.getStatus(activity));
        } catch (Exception e) {
            host.sendDirectNotification(generation, callback, "unavailable");
        }
    }
}
