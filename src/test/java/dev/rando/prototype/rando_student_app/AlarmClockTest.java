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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dart.activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        return dart;
    }

    String started(DartSide dart) {
        return shadowOf(dart.activity).getNextStartedActivity().getAction();
    }

    @Test
    public void alarmClockShowsSetsLoudAndPreviews() {
        DartSide dart = start();
        // A clock app that takes SET_ALARM.
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.SetAlarm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.SET_ALARM"), clock);
        AudioManager audio = dart.activity.getSystemService(AudioManager.class);
        int maximum = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        Map<String, Object> info = new HashMap<>();
        info.put("supported", true);
        info.put("volume", audio.getStreamVolume(AudioManager.STREAM_ALARM));
        info.put("maximum", maximum);
        assertEquals(info, dart.call(CLOCK, "info", null).value);

        assertEquals("success null", dart.call(CLOCK, "loud", null).toString());
        assertEquals(maximum, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("success null", dart.call(CLOCK, "show", null).toString());
        assertEquals("android.intent.action.SHOW_ALARMS", started(dart));
        assertEquals("success null", dart.call(CLOCK, "soundSettings", null).toString());
        assertEquals("android.settings.SOUND_SETTINGS", started(dart));

        // The alarm tone plays for 4 s.
        assertEquals("success null", dart.call(CLOCK, "preview", null).toString());
        Ringtone tone = (Ringtone) dart.activity.backgroundSync.current;
        assertTrue(tone.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(dart.activity.backgroundSync.current);
        assertFalse(tone.isPlaying());
    }

    @Test
    public void previewStopsWhenTheActivityPausesAndForegroundCallsAreRefused() {
        DartSide dart = start();
        dart.call(CLOCK, "preview", null);
        Ringtone tone = (Ringtone) dart.activity.backgroundSync.current;
        dart.controller.pause();
        assertFalse(tone.isPlaying());
        assertNull(dart.activity.backgroundSync.current);
        assertEquals("alarm_unavailable", dart.call(CLOCK, "show", null).code);
        assertEquals("alarm_unavailable", dart.call(CLOCK, "preview", null).code);
        assertEquals("success null", dart.call(CLOCK, "stopPreview", null).toString());
        assertEquals("success", dart.call(CLOCK, "info", null).kind);
        // create needs a label for the character; the start gives the alarm clock none.
        dart.controller.resume();
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("hour", 7);
        alarm.put("minute", 0);
        alarm.put("character", "rooster");
        assertEquals("alarm_unavailable", dart.call(CLOCK, "create", alarm).code);
    }
}
