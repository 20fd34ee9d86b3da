/*
 * Receives alarm, stop and system broadcasts for the voice wake-up feature and sends each one to
 * VoiceWakeAlarms. A due FIRE starts VoiceWakeService to play the sound, and system events that
 * can change timing cause the next alarm to be scheduled again. Any exception marks the alarm as
 * failed.
 */
package dev.rando.prototype.rando_student_app;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.ServiceStarter;
import unnamed.VoiceWakeAlarms;

public final class VoiceWakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;
            switch (action) {
                case "rando.voice-wake.STOP":
                    VoiceWakeAlarms.INSTANCE.stopPlaying(context);
                    break;
                case "rando.voice-wake.FIRE":
                    // The service starts only if fireIfDue accepts the "at" time and "token"; a
                    // missing "at" reaches it as 0.
                    if (VoiceWakeAlarms.INSTANCE.fireIfDue(context, intent.getLongExtra("at", 0L), intent.getStringExtra("token"))) {
                        Intent playerIntent = new Intent(context, VoiceWakeService.class);
                        // From API 26 a background receiver must start the player as a foreground
                        // service, and that service must then call startForeground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ServiceStarter.startForeground(context, playerIntent);
                        else context.startService(playerIntent);
                    }
                    break;
                // After a reboot, any leftover playing state is stopped before the next alarm is
                // scheduled.
                case Intent.ACTION_BOOT_COMPLETED:
                    VoiceWakeAlarms.INSTANCE.stopPlaying(context);
                    VoiceWakeAlarms.INSTANCE.scheduleNextAlarm(context);
                    break;
                // An app update, a clock or time-zone change, or a change to exact-alarm
                // permission can make a scheduled alarm wrong, so it is scheduled again.
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED:
                    VoiceWakeAlarms.INSTANCE.scheduleNextAlarm(context);
                    break;
            }
        } catch (Exception exception) {
            VoiceWakeAlarms.INSTANCE.markAlarmFailed(context);
        }
    }
}
