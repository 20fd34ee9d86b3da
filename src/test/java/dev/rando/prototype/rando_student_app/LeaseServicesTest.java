/*
 * Checks the call_audio and outbox channels, each backed by a foreground service whose life
 * follows a lease string named by the Dart side. start sends the start request, lets the host run
 * the service that was asked for, and returns that service's controller. The tests can then read
 * the foreground notification and see whether the service stopped itself. Both service classes
 * keep lease state in static fields, which can outlive a single test, so noLeaseHeld clears them
 * before each one. The tests cover tones, renewal, the notification's stop action, refusal of
 * malformed or competing leases, and the time limits after which each lease lapses.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Call audio (rando/call_audio) with CallForegroundService, and the outbox lease (rando/outbox) with OutboxForegroundService. */
@RunWith(RobolectricTestRunner.class)
public class LeaseServicesTest {
    static final String AUDIO = "rando/call_audio";
    static final String OUTBOX = "rando/outbox";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noLeaseHeld() {
        // Resets every static the services read, including the pending start and stop callbacks,
        // so each test begins with no lease, no running instance and nothing waiting to be
        // answered.
        OutboxForegroundService.pendingLease = null;
        OutboxForegroundService.instance = null;
        OutboxForegroundService.pendingStartCallback = null;
        OutboxForegroundService.pendingStopCallback = null;
        CallForegroundService.callId = null;
        CallForegroundService.activeService = null;
        CallForegroundService.leaseCallback = null;
        CallForegroundService.pendingStopCallback = null;
    }

    /**
     * The single-entry argument map that every lease method takes.
     */
    static Map<String, Object> lease(String lease) {
        return Collections.singletonMap("lease", lease);
    }

    /** Sends start, runs the service the app asked for as the system would, and checks the answer. */
    @SuppressWarnings("unchecked")
    <T extends android.app.Service> ServiceController<T> start(DartSide dart, String channel, Class<T> type, String lease) {
        // The reply is awaited only after dart.host has run, since that is where the requested
        // service gets started; awaiting first would leave start unanswered.
        int start = dart.send(channel, "start", lease(lease));
        dart.host();
        assertEquals(true, dart.await(start).value);
        // Looked up by class name in dart.services and cast to the caller's type.
        return (ServiceController<T>) dart.services.get(type.getName());
    }

    @Test
    public void callAudioRingsAndHoldsTheCallService() {
        DartSide dart = new DartSide();
        // ringback and stopRingback set and then clear ringbackState.tone on the activity's
        // callAudio.
        assertEquals(true, dart.call(AUDIO, "ringback", lease("call-1")).value);
        assertNotNull(dart.activity.callAudio.ringbackState.tone);
        assertEquals(true, dart.call(AUDIO, "stopRingback", lease("call-1")).value);
        assertNull(dart.activity.callAudio.ringbackState.tone);
        // The device's default ringtone, as media Robolectric's player can play, at a ring volume above 0.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // MediaInfo(1000, 0) gives the ringtone Uri a 1000 ms duration and no preparation delay,
        // so the shadow player can report playing at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://settings/system/ringtone"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(true, dart.call(AUDIO, "ring", lease("call-1")).value);
        assertTrue(dart.activity.callAudio.ringtone.isPlaying());
        assertEquals(true, dart.call(AUDIO, "stopRing", lease("call-1")).value);
        // stopRing drops the player reference entirely rather than just pausing it.
        assertNull(dart.activity.callAudio.ringtone);

        // In both tests that start the call service, RECORD_AUDIO is granted first.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ServiceController<CallForegroundService> service = start(dart, AUDIO, CallForegroundService.class, "call-1");
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(true, dart.call(AUDIO, "renew", lease("call-1")).value);
        assertEquals(true, dart.call(AUDIO, "stop", lease("call-1")).value);
        // Stop on the channel makes the service stop itself, but the stopped notice to Dart
        // appears only after dart.host has run.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        dart.host();
        assertTrue(dart.appCalls.contains(AUDIO + " stopped {lease=call-1}"));
        // Once stopped, the lease is gone, so renew answers false rather than an error.
        assertEquals(false, dart.call(AUDIO, "renew", lease("call-1")).value);
    }

    @Test
    public void outboxLeaseRunsUntilItsStopButton() {
        DartSide dart = new DartSide();
        ServiceController<OutboxForegroundService> service = start(dart, OUTBOX, OutboxForegroundService.class, "out-1");
        assertEquals(true, dart.call(OUTBOX, "renew", lease("out-1")).value);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // Replays the saved intent of the notification's first action into the running service as
        // a new start command (flags 0, start id 2), as a tap on that button would.
        service.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(dart.appCalls.contains(OUTBOX + " stopped {lease=out-1}"));
        assertEquals(false, dart.call(OUTBOX, "renew", lease("out-1")).value);
    }

    @Test
    public void malformedAndStaleLeasesChangeNothing() {
        DartSide dart = new DartSide();
        for (String channel : new String[] {AUDIO, OUTBOX}) {
            // On both channels, a lease containing spaces and a call with no lease both answer
            // false, and no service is started, as the null check after the loop shows.
            assertEquals(false, dart.call(channel, "start", lease("no spaces")).value);
            assertEquals(false, dart.call(channel, "renew", Collections.emptyMap()).value);
        }
        assertNull(shadowOf(app).getNextStartedService());
        ServiceController<OutboxForegroundService> first = start(dart, OUTBOX, OutboxForegroundService.class, "out-1");
        // Keeps the first lease's stop intent so it can be replayed against the second lease.
        Intent oldStop = shadowOf(shadowOf(first.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        // One lease at a time; a stop naming another lease answers true and leaves it running.
        assertEquals(false, dart.call(OUTBOX, "start", lease("out-2")).value);
        assertEquals(true, dart.call(OUTBOX, "stop", lease("out-2")).value);
        assertFalse(shadowOf(first.get()).isStoppedBySelf());
        assertEquals(true, dart.call(OUTBOX, "stop", lease("out-1")).value);
        // Only after host has processed the stop of out-1 can out-2 start.
        dart.host();
        ServiceController<OutboxForegroundService> second = start(dart, OUTBOX, OutboxForegroundService.class, "out-2");
        // The first lease's stop button does not stop the second lease.
        second.withIntent(oldStop).startCommand(0, 2);
        assertFalse(shadowOf(second.get()).isStoppedBySelf());
        // The second lease still renews, so the replayed old intent changed nothing.
        assertEquals(true, dart.call(OUTBOX, "renew", lease("out-2")).value);
    }

    @Test
    public void leasesLapseAtTheirLimits() {
        DartSide dart = new DartSide();
        ServiceController<OutboxForegroundService> outbox = start(dart, OUTBOX, OutboxForegroundService.class, "out-1");
        // Nine minutes of idle time leave the service running. Yet it stops one minute after the
        // renew, ten minutes after start, even though that renew answered true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(shadowOf(outbox.get()).isStoppedBySelf());
        assertEquals(true, dart.call(OUTBOX, "renew", lease("out-1")).value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(outbox.get()).isStoppedBySelf());
        assertTrue(dart.appCalls.contains(OUTBOX + " stopped {lease=out-1}"));

        // The call service ends when no renew comes within 15 s.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ServiceController<CallForegroundService> call = start(dart, AUDIO, CallForegroundService.class, "call-1");
        // Exactly 15 seconds with no renew is enough for the call service to stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        assertTrue(dart.appCalls.contains(AUDIO + " stopped {lease=call-1}"));
    }
}
