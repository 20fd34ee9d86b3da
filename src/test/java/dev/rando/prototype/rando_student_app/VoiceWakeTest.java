/*
 * Tests the voice-wake feature across the MainActivity channel, the VoiceWakeReceiver broadcasts
 * and VoiceWakeService. Their shared state is the voice-wake-v1 preferences, whose next, token and
 * playingAt keys the tests read and write. bind must come first, and configureWeekly then books
 * one alarm clock. A FIRE broadcast carries at and token and starts the service only when it is
 * due and the token is current. The service plays until confirmStart, the time limit or the STOP
 * broadcast.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;

import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.VoiceWakeAlarms;

/** "rando/voice_wake" from MainActivity's start, VoiceWakeReceiver and VoiceWakeService. */
@RunWith(RobolectricTestRunner.class)
public class VoiceWakeTest {
    static final String VOICE = "rando/voice_wake";
    static final String ACCOUNT = "ab".repeat(32);

    /**
     * JUnit builds a new instance for each test, so these shadows and preferences are looked up
     * again per test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    final SharedPreferences prefs = app.getSharedPreferences("voice-wake-v1", 0);

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, Object> slot(Object weekday, Object hour, Object minute) {
        return args("weekday", weekday, "hour", hour, "minute", minute);
    }

    /**
     * days is a mutable ArrayList rather than List.of.
     */
    static Map<String, Object> weekly(int revision, Object... slots) {
        return args("account", ACCOUNT, "revision", revision, "days", new ArrayList<>(Arrays.asList(slots)));
    }

    /** MainActivity with exact alarms allowed and the account bound. */
    DartSide start() {
        // Exact alarms are allowed before the activity starts, and the account is bound, because
        // the schedule calls are refused otherwise.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        DartSide dart = new DartSide();
        assertEquals("success null", dart.call(VOICE, "bind", args("account", ACCOUNT)).toString());
        return dart;
    }

    /** The alarm's moment has come: the JVM clock cannot move, so the stored time moves back to it. */
    long makeDue(long ago) {
        // The stored next time is moved back instead: makeDue(1000) marks the alarm as due one
        // second ago, and makeDue(11 * 60000) marks it eleven minutes ago.
        long due = System.currentTimeMillis() - ago;
        prefs.edit().putLong("next", due).commit();
        return due;
    }

    void fire(long at, String token) {
        // An explicit broadcast to the receiver with the FIRE action; idling the looper lets
        // onReceive finish before the test looks at the results.
        app.sendBroadcast(new Intent(app, VoiceWakeReceiver.class).setAction("rando.voice-wake.FIRE")
                .putExtra("at", at).putExtra("token", token));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service stopped since the last look, if any. */
    String stopped() {
        Intent last = null;
        // Drains the queue of stopped services and keeps the last; calling it once beforehand
        // clears old entries, so the next call sees only new stops.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            last = i;
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    ServiceController<VoiceWakeService> playService(Intent intent) {
        // Registers the default alarm ringtone as three hours (10,800,000 ms) long, so playback
        // cannot end by itself before the service's own limit ends it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0)); // longer than the limit
        return Robolectric.buildService(VoiceWakeService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void weeklyAlarmFiresTheServiceAndIsConfirmed() {
        DartSide dart = start();
        DartSide.Reply reply = dart.call(VOICE, "configureWeekly", weekly(1, slot(1, 16, 30)));
        assertEquals(args("configured", true, "revision", 1, "days", List.of(slot(1, 16, 30)), "enabled", true), reply.value);
        // One alarm clock, next Monday 16:30 in Tehran, within a week.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long next = scheduled.get(0).getTriggerAtMs();
        // A non-null AlarmClockInfo means the alarm was booked as an alarm clock; the trigger must
        // lie in the future and at most 604,800,000 ms (seven days) away.
        assertTrue(scheduled.get(0).getAlarmClockInfo() != null && next > System.currentTimeMillis()
                && next - System.currentTimeMillis() <= 7 * 86400000L);
        Calendar tehran = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        tehran.setTimeInMillis(next);
        // Weekday 1 maps to Calendar.MONDAY, which is 2, so the expected text is "2 16:30" in
        // Tehran time.
        assertEquals(Calendar.MONDAY + " 16:30", tehran.get(Calendar.DAY_OF_WEEK) + " " + tehran.get(Calendar.HOUR_OF_DAY) + ":" + tehran.get(Calendar.MINUTE));
        Map<?, ?> status = (Map<?, ?>) dart.call(VOICE, "status", args("account", ACCOUNT)).value;
        assertEquals(true, status.get("enabled"));
        assertEquals(next, status.get("next"));

        // The due FIRE starts the service in the foreground and books next week's alarm.
        String token = prefs.getString("token", null);
        long due = makeDue(1000);
        fire(due, token);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VoiceWakeService.class.getName(), started.getComponent().getClassName());
        assertNotEquals(token, prefs.getString("token", null));
        ServiceController<VoiceWakeService> service = playService(started);
        // The service runs in the foreground with notification id 8701 and is playing the
        // ringtone.
        assertEquals(8701, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(service.get().player.isPlaying());
        assertEquals(true, ((Map<?, ?>) dart.call(VOICE, "status", args("account", ACCOUNT)).value).get("playing"));

        // The student confirms the start: playing ends and the service is stopped.
        stopped();
        // confirmStart with created equal to the due time answers true, clears playingAt to 0 and
        // stops the service.
        assertEquals("success true", dart.call(VOICE, "confirmStart", args("account", ACCOUNT, "created", due)).toString());
        assertEquals(0L, prefs.getLong("playingAt", 0L));
        assertEquals(VoiceWakeService.class.getName(), stopped());

        // cancel removes the booked alarm, and status then reports enabled false.
        assertEquals("success null", dart.call(VOICE, "cancel", args("account", ACCOUNT)).toString());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(false, ((Map<?, ?>) dart.call(VOICE, "status", args("account", ACCOUNT)).value).get("enabled"));
    }

    @Test
    public void weeklySlotsAndRevisionsAreChecked() {
        DartSide dart = start();
        assertEquals("success", dart.call(VOICE, "configureWeekly", weekly(2, slot(3, 18, 0))).kind);
        String token = prefs.getString("token", null);
        // Each row holds a revision followed by the slots. The rows are refused for weekday 8,
        // hour 11, minute 60, a fractional hour, two slots on one weekday, an extra second key, an
        // older revision, and the same revision with other days.
        Object[][] refused = {
            {3, slot(8, 18, 0)}, {3, slot(3, 11, 0)}, {3, slot(3, 18, 60)}, {3, slot(3, 18.5, 0)},
            {3, slot(3, 18, 0), slot(3, 19, 0)}, {3, args("weekday", 3, "hour", 18, "minute", 0, "second", 0)},
            {1, slot(3, 18, 0)}, // an older revision
            {2, slot(4, 18, 0)}, // the same revision with other days
        };
        for (Object[] call : refused) {
            Object[] slots = Arrays.copyOfRange(call, 1, call.length);
            // The row's text is the assertion message, so a failure shows which case was accepted.
            assertEquals(Arrays.toString(call), "VOICE_WAKE", dart.call(VOICE, "configureWeekly", weekly((Integer) call[0], slots)).code);
        }
        // The refusals kept the token and the single booked alarm.
        assertEquals(token, prefs.getString("token", null));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A retry of the same revision and days is accepted; enable is always refused, and cancels.
        assertEquals("success", dart.call(VOICE, "configureWeekly", weekly(2, slot(3, 18, 0))).kind);
        assertEquals("VOICE_WAKE", dart.call(VOICE, "enable", args("account", ACCOUNT, "character", "rooster",
                "hash", "00".repeat(32), "hour", 7, "minute", 0)).code);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void onlyADueFireWithTheCurrentTokenPlays() {
        DartSide dart = start();
        dart.call(VOICE, "configureWeekly", weekly(1, slot(5, 20, 15)));
        String token = prefs.getString("token", null);
        // The scheduled FIRE itself, delivered before its time.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(token, prefs.getString("token", null));
        // Due, but with a token from an earlier schedule.
        long due = makeDue(1000);
        fire(due, "stale-token");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(token, prefs.getString("token", null));
        // Missed by more than ten minutes: not played, the next one booked.
        fire(makeDue(11 * 60000L), token);
        assertNull(shadowOf(app).getNextStartedService());
        assertNotEquals(token, prefs.getString("token", null));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void receiverStopsAndReschedulesAndTheServiceKeepsItsLimit() {
        DartSide dart = start();
        dart.call(VOICE, "configureWeekly", weekly(1, slot(2, 13, 0)));
        // Boot, time and time-zone changes book the alarm again under a new token.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED,
                AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED}) {
            String token = prefs.getString("token", null);
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(action, token, prefs.getString("token", null));
        }
        // Started without a playing alarm, the service stops itself at once.
        ServiceController<VoiceWakeService> idle = playService(new Intent(app, VoiceWakeService.class));
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        assertNull(idle.get().player);

        fire(makeDue(1000), prefs.getString("token", null));
        ServiceController<VoiceWakeService> service = playService(shadowOf(app).getNextStartedService());
        stopped();
        // After 119 minutes it is still playing; one more minute clears playingAt and stops the
        // service, so the limit falls between the two, and destroy releases the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertTrue(prefs.getLong("playingAt", 0L) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0L, prefs.getLong("playingAt", 0L));
        assertEquals(VoiceWakeService.class.getName(), stopped());
        service.destroy();
        assertNull(service.get().player);

        // The notification's emergency stop.
        fire(makeDue(1000), prefs.getString("token", null));
        assertTrue(prefs.getLong("playingAt", 0L) > 0);
        // The STOP action sent to the receiver clears playingAt.
        app.sendBroadcast(new Intent(app, VoiceWakeReceiver.class).setAction("rando.voice-wake.STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, prefs.getLong("playingAt", 0L));
    }

    @Test
    public void cachedVoiceMustMatchItsDigestAndPreviews() throws Exception {
        DartSide dart = start();
        byte[] audio = new byte[4096];
        Arrays.fill(audio, (byte) 7);
        StringBuilder hex = new StringBuilder();
        // The hash is the lowercase hex SHA-256 of the audio, the form cache compares against.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(audio)) {
            hex.append(String.format("%02x", b));
        }
        String hash = hex.toString();
        File voice = VoiceWakeAlarms.voiceFile(app, hash);
        // Media info is registered for the cache path before the file exists, so a later preview
        // can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // With the first byte changed, the digest no longer matches: cache is refused and no file
        // is written.
        audio[0] = 8;
        assertEquals("VOICE_WAKE", dart.call(VOICE, "cache", args("bytes", audio, "hash", hash)).code);
        assertFalse(voice.exists());
        audio[0] = 7;
        assertEquals("success null", dart.call(VOICE, "cache", args("bytes", audio, "hash", hash)).toString());
        assertTrue(Arrays.equals(audio, java.nio.file.Files.readAllBytes(voice.toPath())));

        // The cached voice previews until stopPreview, or until the activity pauses.
        assertEquals("success null", dart.call(VOICE, "preview", args("hash", hash)).toString());
        assertTrue(dart.activity.voiceWake.mediaPlayer.isPlaying());
        assertEquals("success null", dart.call(VOICE, "stopPreview", null).toString());
        assertNull(dart.activity.voiceWake.mediaPlayer);
        dart.call(VOICE, "preview", args("hash", hash));
        dart.controller.pause();
        assertNull(dart.activity.voiceWake.mediaPlayer);
        assertEquals("VOICE_WAKE", dart.call(VOICE, "preview", args("hash", hash)).code);
    }

    @Test
    public void permissionsAskOneStepAtATime() {
        // Each permissions call asks for one thing. With exact alarms off, the first call makes a
        // runtime request with code 8704 and the second opens the exact-alarm settings. Once exact
        // alarms are allowed, the next call opens the notification settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        DartSide dart = new DartSide();
        assertEquals("success null", dart.call(VOICE, "permissions", null).toString());
        assertEquals(8704, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        dart.call(VOICE, "permissions", null);
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(dart.activity).getNextStartedActivity().getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        dart.call(VOICE, "permissions", null);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(dart.activity).getNextStartedActivity().getAction());
        // Without exact alarms a weekly schedule is refused.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        dart.call(VOICE, "bind", args("account", ACCOUNT));
        // bind is called with exact alarms off, and configureWeekly is then refused.
        assertEquals("VOICE_WAKE", dart.call(VOICE, "configureWeekly", weekly(1, slot(1, 16, 0))).code);
    }
}
