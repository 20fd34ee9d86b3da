/*
 * Tests the push channel and the notifications its pushes lead to. deviceAuth writes a device auth
 * record and computes its lowercase SHA-256 hex as stamp, the vaultStamp that channel calls
 * present. register then walks through beginOperation, prepare with the notification permission
 * granted, and bind, and returns the scope map that later calls reuse. Pushes are injected with
 * DartSide.deliverPush while the activity is paused, and posted notifications are found by tag and
 * id. Their saved intents are replayed into an activity, to check that takeTap, takeCallTap and
 * their acks report each tap and then consume it. Other tests pin refusal of malformed, stale,
 * foreign, repeated and foreground input.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RandoPushHandler;

/** The push channel (rando/push), push messages through RandoMessagingService, and taps on their notifications. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PushTest {
    static final String PUSH = "rando/push";
    static final String REGISTRATION = "registration_id_0123456789";
    final Application app = RuntimeEnvironment.getApplication();
    String stamp;

    @Before
    public void deviceAuth() throws Exception {
        // RandoPushHandler keeps muting and the current scope in statics, which are reset so no
        // test sees another's scope.
        RandoPushHandler.notificationsMuted = false;
        RandoPushHandler.scopes.current = null;
        byte[] auth = "device-auth-record-for-the-push-tests".getBytes("UTF-8");
        // Written to the no-backup files dir under the file name the push code reads.
        Files.write(new File(app.getNoBackupFilesDir(), "app-auth-device.v1").toPath(), auth);
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte give 64 chars for the 32-byte digest; an uppercased
        // stamp is refused later.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(auth)) hex.append(String.format("%02x", b));
        stamp = hex.toString();
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    /**
     * Repeats one character n times, for fixed ids such as 64 'a's.
     */
    static String hex(char c, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(c);
        return s.toString();
    }

    /** Begins an operation, prepares (granting the notification permission) and binds a registration. */
    Map<String, Object> register(DartSide dart) {
        Map<String, Object> scope = (Map<String, Object>) dart.call(PUSH, "beginOperation", map("operationId", "op-1")).value;
        int prepare = dart.send(PUSH, "prepare", scope);
        // prepare waits on a permission request with this request code; answering it grants the
        // permission and releases the reply.
        assertEquals(8108, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        assertTrue(dart.answerPermissions(true));
        DartSide.Reply prepared = dart.await(prepare);
        assertEquals(true, ((Map<?, ?>) prepared.value).get("configured"));
        // After prepare, push is configured but not yet enabled; bind enables it.
        assertEquals(false, ((Map<?, ?>) prepared.value).get("enabled"));
        Map<String, Object> bind = new HashMap<>(scope);
        bind.put("registrationId", REGISTRATION);
        // One day ahead is accepted; six days ahead is refused in
        // malformedOrStaleScopesAreRefused.
        bind.put("expiresAt", System.currentTimeMillis() + 86400000L);
        assertEquals("success null", dart.call(PUSH, "bind", bind).toString());
        return scope;
    }

    Map<String, Object> message(String eventId) {
        // A version 1 message push for the bound registration, expiring in one minute, with
        // expiresAt sent as a string.
        return map("version", "1", "eventId", eventId, "registrationId", REGISTRATION,
                "expiresAt", String.valueOf(System.currentTimeMillis() + 60000L));
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void pushChannelRegistersAndAnswersEveryMethod() {
        DartSide dart = new DartSide();
        Map<String, Object> scope = register(dart);
        Map<?, ?> status = (Map<?, ?>) dart.call(PUSH, "status", scope).value;
        assertEquals(true, status.get("enabled"));
        assertEquals(true, status.get("registered"));
        assertEquals(REGISTRATION, status.get("registrationId"));
        assertEquals(stamp, status.get("vaultStamp"));
        // tapScope needs no arguments and still reports the same stamp.
        assertEquals(stamp, ((Map<?, ?>) dart.call(PUSH, "tapScope", null).value).get("vaultStamp"));
        assertEquals("success null", dart.call(PUSH, "settings", map("kind", "calls")).toString());
        Intent settings = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", settings.getAction());
        // Kind calls opens the system settings page for the calls channel.
        assertEquals("rando_private_calls_v1", settings.getStringExtra("android.provider.extra.CHANNEL_ID"));
        Map<String, Object> read = map("vaultStamp", stamp, "readId", "read-1");
        assertEquals("success null", dart.call(PUSH, "takeTap", read).toString());
        assertEquals("success null", dart.call(PUSH, "abandonTap", read).toString());
        assertEquals("success null", dart.call(PUSH, "takeCallTap", read).toString());
        assertEquals("success null", dart.call(PUSH, "abandonCallTap", read).toString());
        assertEquals("success null", dart.call(PUSH, "silenceCalls", read).toString());
        assertEquals("success null", dart.call(PUSH, "clear", scope).toString());
        // After clear, status without a scope reports push as disabled.
        assertEquals(false, ((Map<?, ?>) dart.call(PUSH, "status", null).value).get("enabled"));
        assertEquals("success null", dart.call(PUSH, "cancelOperation", map("operationId", "op-1")).toString());
        // The scope ended with the operation.
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "status", scope).code);
    }

    @Test
    public void messagePushPostsNotificationWhoseTapReachesDart() {
        DartSide dart = new DartSide();
        register(dart);
        // Pausing puts the app in the background; while it is resumed, pushes are muted.
        dart.controller.pause();
        String eventId = hex('a', 64);
        DartSide.deliverPush(message(eventId));
        // Message notifications are tagged "rando-push:" plus the event id and use id 108.
        Notification posted = shadowOf(notifications()).getNotification("rando-push:" + eventId, 108);
        assertNotNull(posted);
        assertEquals("rando_messenger_messages_v1", posted.getChannelId());
        assertNotNull(notifications().getNotificationChannel("rando_messenger_messages_v1"));
        // Replays the notification's content intent as a new intent and resumes, as a tap would.
        dart.controller.newIntent(shadowOf(posted.contentIntent).getSavedIntent()).resume();
        Map<String, Object> read = map("vaultStamp", stamp, "readId", "read-1");
        assertEquals(eventId, dart.call(PUSH, "takeTap", read).value);
        read.put("eventId", eventId);
        assertEquals("success null", dart.call(PUSH, "ackTap", read).toString());
        // The ack with the same readId and eventId consumes the tap, so a second take finds
        // nothing.
        assertNull(dart.call(PUSH, "takeTap", read).value);
    }

    @Test
    public void callPushRingsAndItsTapStartsTheApp() {
        DartSide first = new DartSide();
        register(first);
        first.controller.pause();
        String callId = hex('c', 32);
        Map<String, Object> ring = map("version", "2", "eventId", hex('b', 64), "registrationId", REGISTRATION,
                "expiresAt", String.valueOf(System.currentTimeMillis() + 30000L), "callId", callId, "phase", "ringing");
        DartSide.deliverPush(ring);
        Notification call = shadowOf(notifications()).getNotification("rando-push:call:" + callId, 109);
        assertEquals("rando_private_calls_v1", call.getChannelId());
        assertEquals(2, call.actions.length);
        PendingIntent open = call.actions[1].actionIntent;
        // The open action's intent starts a fresh activity, and the ringing notification is gone
        // from then on.
        DartSide dart = new DartSide(shadowOf(open).getSavedIntent());
        assertNull(shadowOf(notifications()).getNotification("rando-push:call:" + callId, 109));
        Map<String, Object> read = map("vaultStamp", stamp, "readId", "read-2");
        Map<?, ?> tap = (Map<?, ?>) dart.call(PUSH, "takeCallTap", read).value;
        assertEquals(callId, tap.get("id"));
        assertEquals("open", tap.get("action"));
        read.put("id", callId);
        read.put("action", "open");
        // The ack must repeat the id and action that were taken.
        assertEquals("success null", dart.call(PUSH, "ackCallTap", read).toString());
        assertNull(dart.call(PUSH, "takeCallTap", read).value);
        dart.controller.pause();
        ring.put("phase", "missed");
        // A new event id is needed; a repeated id posts nothing, as
        // mutedForeignAndRepeatedPushesPostNothing shows.
        ring.put("eventId", hex('d', 64));
        DartSide.deliverPush(ring);
        // A missed call is posted under a missed tag on the messages channel, not the calls
        // channel.
        Notification missed = shadowOf(notifications()).getNotification("rando-push:missed:" + callId, 109);
        assertEquals("rando_messenger_messages_v1", missed.getChannelId());
    }

    @Test
    public void malformedOrStaleScopesAreRefused() {
        DartSide dart = new DartSide();
        // An operation id containing spaces is refused outright.
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "beginOperation", map("operationId", "no spaces")).code);
        Map<?, ?> first = (Map<?, ?>) dart.call(PUSH, "beginOperation", map("operationId", "op-1")).value;
        Map<String, Object> upper = new HashMap<>((Map<String, Object>) first);
        upper.put("vaultStamp", stamp.toUpperCase());
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "status", upper).code);
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "takeTap", map("vaultStamp", hex('0', 64), "readId", "r")).code);
        Map<String, Object> scope = (Map<String, Object>) dart.call(PUSH, "beginOperation", map("operationId", "op-2")).value;
        // A newer operation makes the older scope stale.
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "status", first).code);
        Map<String, Object> bind = new HashMap<>(scope);
        // A registration id as short as "short" is refused.
        bind.put("registrationId", "short");
        bind.put("expiresAt", System.currentTimeMillis() + 60000L);
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "bind", bind).code);
        bind.put("registrationId", REGISTRATION);
        bind.put("expiresAt", System.currentTimeMillis() + 6 * 86400000L);
        assertEquals("PUSH_UNAVAILABLE", dart.call(PUSH, "bind", bind).code);
        // Both failed binds left push disabled.
        assertEquals(false, ((Map<?, ?>) dart.call(PUSH, "status", scope).value).get("enabled"));
    }

    @Test
    public void mutedForeignAndRepeatedPushesPostNothing() {
        DartSide dart = new DartSide();
        register(dart);
        String eventId = hex('e', 64);
        // While the app is in the foreground, pushes are muted.
        DartSide.deliverPush(message(eventId));
        dart.controller.pause();
        Map<String, Object> foreign = message(eventId);
        foreign.put("registrationId", "another_registration_id");
        // A push for another registration id posts nothing.
        DartSide.deliverPush(foreign);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        DartSide.deliverPush(message(eventId));
        Notification posted = shadowOf(notifications()).getNotification("rando-push:" + eventId, 108);
        // Even after its notification is cancelled, the same event id is not posted again.
        notifications().cancelAll();
        DartSide.deliverPush(message(eventId));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // A tap is acknowledged only by the reader that took it.
        dart.controller.newIntent(shadowOf(posted.contentIntent).getSavedIntent()).resume();
        assertEquals(eventId, dart.call(PUSH, "takeTap", map("vaultStamp", stamp, "readId", "read-1")).value);
        // This ack names read-2, not read-1 which took the tap, so the tap stays and read-1 takes
        // it again.
        dart.call(PUSH, "ackTap", map("vaultStamp", stamp, "readId", "read-2", "eventId", eventId));
        assertEquals(eventId, dart.call(PUSH, "takeTap", map("vaultStamp", stamp, "readId", "read-1")).value);
    }
}
