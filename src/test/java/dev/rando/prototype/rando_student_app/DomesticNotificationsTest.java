/*
 * Runs the domestic notifications channel end to end under Robolectric, against a started backend
 * whose DomesticRoutes grant, message, ring and hang up for one access key and device. Each test
 * gets a fresh backend and DartSide, stores the device proof in the app-auth vault, then calls the
 * channel and checks posted notifications, tap intents and the status map. startSession runs the
 * service the start call asked for and keeps its controller for tearDown. The await helper polls
 * while idling, since stream events arrive on other threads.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import dev.rando.backend.Backend;
import dev.rando.backend.DomesticRoutes;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.DomesticNotifications;

@RunWith(RobolectricTestRunner.class)
public class DomesticNotificationsTest {
    static final String CHANNEL = "rando/domestic_notifications";
    /**
     * Both keys are 64 lowercase hex characters; the refusal test upper-cases ACCESS to make it
     * malformed.
     */
    static final String ACCESS = "cd".repeat(32);
    static final String DEVICE = "ab".repeat(32);
    static final String MESSAGE = "rando-domestic:message";

    Backend backend;
    DomesticRoutes domestic;
    DartSide dart;
    ServiceController<?> service;

    /**
     * Builds a map from alternating keys and values, so map("origin", o, "access", a) gives two
     * entries; an odd count of arguments throws on the missing value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Before
    public void setUp() {
        backend = Backend.start();
        domestic = new DomesticRoutes(backend);
        domestic.grant(ACCESS, DEVICE);
        dart = new DartSide();
        // The device proof the job sends is the one the app-auth vault holds for this origin.
        dart.call("rando/app_auth_vault", "write",
                map("value", "{\"version\":1,\"audience\":\"" + backend.origin + "\",\"device\":\"" + DEVICE + "\"}"));
    }

    @After
    public void tearDown() {
        // DomesticNotifications.INSTANCE is shared across tests, so it is set back to "off" here;
        // service stays null in a test that never started a session.
        DomesticNotifications.INSTANCE.reset(dart.activity, "off");
        if (service != null) {
            service.destroy();
        }
        backend.stop();
    }

    DartSide.Reply start(String access) {
        return dart.call(CHANNEL, "start", map("origin", backend.origin, "access", access));
    }

    /** Starts the session and runs the service it asked for, as the system would. */
    void startSession() {
        assertEquals("starting", ((Map<?, ?>) start(ACCESS).value).get("reason"));
        dart.host();
        service = dart.services.get(DomesticNotificationService.class.getName());
    }

    Map<?, ?> status() {
        return (Map<?, ?>) dart.call(CHANNEL, "status", null).value;
    }

    ShadowNotificationManager notifications() {
        return shadowOf(dart.activity.getSystemService(NotificationManager.class));
    }

    /** Waits until the notification tag/id is posted anew (another object than previous). */
    Notification await(String tag, int id, Notification previous) throws InterruptedException {
        // Polls for up to 15 seconds, idling DartSide every 10 ms so the main looper runs what the
        // stream's threads posted. Comparing by identity with previous means null accepts the
        // first notification found, while a notification passed in makes it wait for a repost.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            dart.idle();
            Notification posted = notifications().getNotification(tag, id);
            if (posted != null && posted != previous) {
                return posted;
            }
        }
        throw new AssertionError("not posted: " + tag);
    }

    @Test
    public void aSnapshotFromTheBackendBecomesANotificationUntilRetired() throws Exception {
        int asked = dart.send(CHANNEL, "permission", null);
        dart.idle();
        // The permission call answers only after the user responds to the request raised with code
        // 8110.
        assertEquals(8110, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        assertTrue(dart.answerPermissions(true));
        assertEquals("success true", dart.await(asked).toString());

        startSession();
        domestic.message(ACCESS, "m1");
        Notification message = await(MESSAGE, 7381, null);
        Map<?, ?> status = status();
        assertEquals(true, status.get("running"));
        assertEquals(true, status.get("connected"));

        // A tap on it reaches handleLaunchIntent: the inbox reports it once.
        dart.controller.newIntent(shadowOf(message.contentIntent).getSavedIntent());
        // takeInbox reports the tap as true once and false after, so reading it consumes it.
        assertEquals(true, dart.call(CHANNEL, "takeInbox", map("origin", backend.origin)).value);
        assertEquals(false, dart.call(CHANNEL, "takeInbox", map("origin", backend.origin)).value);

        assertEquals("success null", dart.call(CHANNEL, "retire", null).toString());
        assertEquals(false, status().get("enabled"));
        assertEquals("off", status().get("reason"));
        assertNull(notifications().getNotification(MESSAGE, 7381));
        assertEquals(DomesticNotificationService.class.getName(),
                shadowOf(dart.activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startRefusesAMalformedAccessKeyAnUnknownOneAndASessionPastItsExpiry() {
        assertEquals("DIRECT_UNAVAILABLE", start(ACCESS.toUpperCase()).code);
        // The backend refuses an access key it never granted to this device.
        assertEquals("DIRECT_UNAVAILABLE", start("ef".repeat(32)).code);
        assertEquals("unavailable", status().get("reason"));
        // A session whose snapshot is already past its expiry is not started.
        domestic.sessionMillis = 0;
        assertEquals("DIRECT_UNAVAILABLE", start(ACCESS).code);
        assertEquals(false, status().get("enabled"));
    }

    @Test
    public void aRememberedOrEndedCallDoesNotRingAndATapOpensTheRingingOne() throws Exception {
        String remembered = "0123456789abcdef".repeat(2);
        String ringing = "fedcba9876543210".repeat(2);
        startSession();
        // A call the push stream reported over is remembered and not rung from the domestic stream.
        DomesticNotifications.INSTANCE.rememberId(remembered);
        domestic.ring(ACCESS, remembered, 30000);
        // The message's notification is awaited before the check, so the ring sent before it has
        // had time to be handled.
        domestic.message(ACCESS, "m1");
        Notification message = await(MESSAGE, 7381, null);
        assertNull(notifications().getNotification("rando-push:call:" + remembered, 109));

        domestic.ring(ACCESS, ringing, 30000);
        Notification call = await("rando-push:call:" + ringing, 109, null);
        dart.controller.newIntent(shadowOf(call.contentIntent).getSavedIntent());
        assertNull(notifications().getNotification("rando-push:call:" + ringing, 109));

        // A call gone from the stream has ended and does not ring again.
        domestic.hangUp(ACCESS);
        // Each later message is awaited as a fresh notification object in the same way, so the
        // hang-up and second ring before it have been handled by the final check.
        domestic.message(ACCESS, "m2");
        message = await(MESSAGE, 7381, message);
        domestic.ring(ACCESS, ringing, 30000);
        domestic.message(ACCESS, "m3");
        await(MESSAGE, 7381, message);
        dart.idle();
        assertNull(notifications().getNotification("rando-push:call:" + ringing, 109));
    }
}
