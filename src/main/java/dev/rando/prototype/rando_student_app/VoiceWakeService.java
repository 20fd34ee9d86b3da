/*
 * Plays the voice wake-up alarm as a foreground service. It starts only while the "voice-wake-v1"
 * preferences hold a non-zero "playingAt". It posts an ongoing alarm notification, prepares a
 * looping MediaPlayer from either the default alarm tone or a recorded voice file, takes audio
 * focus and plays for at most two hours. onDestroy releases the player and focus and clears
 * "playingAt"; any failure while starting marks the alarm failed and stops the service.
 */
package dev.rando.prototype.rando_student_app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import unnamed.AudioFocusListener;
import unnamed.DispatchRunnable;
import unnamed.NotificationBuilder;
import unnamed.SynchronizedLazy;
import unnamed.PlayerErrorListener;
import unnamed.ServiceLookup;
import unnamed.ServiceStarter;
import unnamed.VoiceWakeAlarms;

public final class VoiceWakeService extends Service {

    public static final int defaultFlags = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SynchronizedLazy audioManagerProvider = new SynchronizedLazy(new ServiceLookup(7, this));

    /**
     * USAGE_ALARM routes playback as an alarm, which is also what the focus requests below use.
     */
    public final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();


    public MediaPlayer player;

    /**
     * Kept so onDestroy can abandon the same request on O and later.
     */
    public AudioFocusRequest focusRequest;


    public final AudioFocusListener focusListener = new AudioFocusListener(3, this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to play unless an alarm has been marked as playing.
        if (getSharedPreferences("voice-wake-v1", MODE_PRIVATE).getLong("playingAt", 0L) == 0L) {
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            VoiceWakeAlarms.ensureNotificationChannel(this);
            // The stop button sends the STOP action to VoiceWakeReceiver, which calls stopPlaying.
            PendingIntent stop = PendingIntent.getBroadcast(this, 8703,
                    new Intent(this, VoiceWakeReceiver.class).setAction("rando.voice-wake.STOP"),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationBuilder builder = new NotificationBuilder(this, "rando-voice-wake-v1");
            builder.notification.icon = android.R.drawable.ic_lock_idle_alarm;
            builder.contentTitle = NotificationBuilder.limitLength("وقت شروع مطالعه است");
            builder.contentText = NotificationBuilder.limitLength("رندو را باز کن و در کارکرد، شروع را ثبت کن.");
            builder.category = Notification.CATEGORY_ALARM;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.localOnly = true;
            builder.contentIntent = PendingIntent.getActivity(this, 8702, new Intent(
                            this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(0, stop, "توقف اضطراری صدا");
            Notification notification = builder.build();
            // Must follow the startForegroundService call from VoiceWakeReceiver; it runs before
            // any media setup so a slow or failing prepare cannot delay it.
            startForeground(8701, notification);

            // A repeated start command replaces any earlier player instead of running two at once.
            if (player != null) player.release();
            SharedPreferences preferences = getSharedPreferences("voice-wake-v1", MODE_PRIVATE);
            MediaPlayer fresh = new MediaPlayer();
            // Held at once, so onDestroy releases it when the setup below throws and stopSelf runs.
            player = fresh;
            fresh.setAudioAttributes(audioAttributes);
            // When "weekly" is present the device alarm tone plays, falling back to the
            // notification tone. Otherwise the stored "hash" picks a recorded voice file, and a
            // missing hash throws.
            if (preferences.contains("weekly")) {
                Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (tone == null) tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (tone == null) throw new IllegalStateException("Alarm sound unavailable");
                fresh.setDataSource(this, tone);
            } else {
                String hash = preferences.getString("hash", null);
                if (hash == null) throw new IllegalStateException("Voice missing");
                fresh.setDataSource(VoiceWakeAlarms.voiceFile(this, hash).getPath());
            }
            fresh.setLooping(true);
            // Keeps the CPU awake while the sound plays, even with the screen off.
            fresh.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            fresh.setOnErrorListener(new PlayerErrorListener(2, this));
            fresh.prepare();

            int focus;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.init();
                focusRequest = ServiceStarter.newFocusRequestBuilder()
                        .setAudioAttributes(audioAttributes)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
                focus = ((AudioManager) audioManagerProvider.getValue()).requestAudioFocus(focusRequest);
            } else {
                focus = ((AudioManager) audioManagerProvider.getValue()).requestAudioFocus(focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // Playback never starts without granted focus; the throw sends control to the catch,
            // which marks the alarm failed.
            if (focus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                throw new IllegalStateException("Check failed.");
            }
            player.start();

            // Stop the alarm automatically after two hours.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new DispatchRunnable(26, this), 2 * 60 * 60_000L);
        } catch (Exception exception) {
            VoiceWakeAlarms.INSTANCE.markAlarmFailed(this);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the two-hour limit so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (player != null) player.release();
        player = null;
        // Focus is given back the same way it was requested for the running API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) ServiceStarter.abandonFocus((AudioManager) audioManagerProvider.getValue(), focusRequest);
        } else {
            ((AudioManager) audioManagerProvider.getValue()).abandonAudioFocus(focusListener);
        }

        SharedPreferences preferences = getSharedPreferences("voice-wake-v1", MODE_PRIVATE);
        // commit writes synchronously, so a start command right after this sees playingAt as 0 and
        // stops at once.
        preferences.edit().remove("playingAt").commit();
        super.onDestroy();
    }
}
