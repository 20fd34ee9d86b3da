/*
 * Robolectric tests of the "rando/alarm_clock" channel. They drive the channel through DartSide,
 * which starts MainActivity and passes calls in. The tests check the answers, the intents the
 * activity starts, the alarm stream volume and the ringtone preview. The second test pauses and
 * resumes the activity to show which calls need the foreground, and that create needs an installed
 * app able to handle SET_ALARM.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** "rando/alarm_clock" from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    static final String CLOCK = "rando/alarm_clock";

    /** MainActivity on a device whose default alarm tone plays. */
    static DartSide start() {
        DartSide dart = new DartSide();
        // Gives the default alarm ringtone a 30 s media entry, so Robolectric's media player can
        // play it during preview.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dart.activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        return dart;
    }

    /** A clock app that takes SET_ALARM. */
    static void installClockApp() {
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.SetAlarm";
        // Registers a handler for SET_ALARM so that create finds an app to start. Without this
        // call, create answers alarm_unavailable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.SET_ALARM"), clock);
    }

    String started(DartSide dart) {
        // This takes the next started intent off the shadow's queue and fails if none was started.
        return shadowOf(dart.activity).getNextStartedActivity().getAction();
    }

    static Map<String, Object> alarm(int hour, int minute, String character) {
        return VoiceWakeTest.args("hour", hour, "minute", minute, "character", character);
    }

    @Test
    public void alarmClockShowsSetsLoudAndPreviews() {
        DartSide dart = start();
        installClockApp();
        AudioManager audio = dart.activity.getSystemService(AudioManager.class);
        int maximum = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        Map<String, Object> info = new HashMap<>();
        info.put("supported", true);
        info.put("volume", audio.getStreamVolume(AudioManager.STREAM_ALARM));
        info.put("maximum", maximum);
        // info reports the alarm stream's current and maximum volume alongside supported true.
        assertEquals(info, dart.call(CLOCK, "info", null).value);

        assertEquals("success null", dart.call(CLOCK, "loud", null).toString());
        // loud raised the alarm stream to its maximum.
        assertEquals(maximum, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("success null", dart.call(CLOCK, "show", null).toString());
        assertEquals("android.intent.action.SHOW_ALARMS", started(dart));
        assertEquals("success null", dart.call(CLOCK, "soundSettings", null).toString());
        assertEquals("android.settings.SOUND_SETTINGS", started(dart));

        // A daily alarm in the clock app, labelled with its character.
        assertEquals("success null", dart.call(CLOCK, "create", alarm(6, 45, "rooster")).toString());
        Intent set = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("android.intent.action.SET_ALARM", set.getAction());
        assertEquals(6, set.getIntExtra("android.intent.extra.alarm.HOUR", -1));
        assertEquals(45, set.getIntExtra("android.intent.extra.alarm.MINUTES", -1));
        // The label is the character name, a bullet separator, and a fixed text.
        assertEquals("rooster \u2022 \u0628\u06cc\u062f\u0627\u0631\u0628\u0627\u0634 \u0631\u0648\u0632\u0627\u0646\u0647",
                set.getStringExtra("android.intent.extra.alarm.MESSAGE"));
        // All seven days are set, which makes the alarm daily.
        assertEquals(7, set.getIntegerArrayListExtra("android.intent.extra.alarm.DAYS").size());
        // An unknown character or a time out of range starts nothing.
        assertEquals("alarm_unavailable", dart.call(CLOCK, "create", alarm(6, 45, "robot")).code);
        // Minute 60 is out of range, just as "robot" is not a known character.
        assertEquals("alarm_unavailable", dart.call(CLOCK, "create", alarm(6, 60, "maman")).code);
        // Neither refused create started an intent, so the queue is empty.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        // The alarm tone plays for 4 s.
        assertEquals("success null", dart.call(CLOCK, "preview", null).toString());
        Ringtone tone = (Ringtone) dart.activity.alarmClock.current;
        assertTrue(tone.isPlaying());
        // Advancing the main looper by 4 s runs the delayed stop, which clears current and
        // silences the tone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(dart.activity.alarmClock.current);
        assertFalse(tone.isPlaying());
    }

    @Test
    public void previewStopsWhenTheActivityPausesAndForegroundCallsAreRefused() {
        DartSide dart = start();
        dart.call(CLOCK, "preview", null);
        Ringtone tone = (Ringtone) dart.activity.alarmClock.current;
        // Pausing the activity stops a running preview at once.
        dart.controller.pause();
        assertFalse(tone.isPlaying());
        assertNull(dart.activity.alarmClock.current);
        assertEquals("alarm_unavailable", dart.call(CLOCK, "show", null).code);
        assertEquals("alarm_unavailable", dart.call(CLOCK, "preview", null).code);
        // stopPreview and info still answer while paused, unlike show and preview.
        assertEquals("success null", dart.call(CLOCK, "stopPreview", null).toString());
        assertEquals("success", dart.call(CLOCK, "info", null).kind);
        // Without a clock app that takes SET_ALARM, create starts nothing.
        dart.controller.resume();
        assertEquals("alarm_unavailable", dart.call(CLOCK, "create", alarm(7, 0, "rooster")).code);
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
    }
}
