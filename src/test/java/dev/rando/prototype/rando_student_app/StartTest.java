/*
 * One test checks that each of the twenty listed channel names has a handler registered on the
 * engine's Dart executor once DartSide has started the activity. It also checks that an unknown
 * method on two of those channels answers notImplemented rather than an error.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void everyChannelReachesItsHandler() {
        DartSide dart = new DartSide();
        String[] channels = {"rando/avatar", "rando/calendar", "rando/dialer", "rando/call_audio", "rando/chat_media",
                "rando/domestic_notifications", "rando/html_export", "rando/exam_assets", "rando/exam_drafts",
                "rando/app_update", "rando/push", "rando/outbox", "rando/plan_pdf", "rando/scoped_sync_store",
                "rando/screen_protection", "rando/alarm_clock", "rando/video", "rando/voice_wake",
                "rando/app_auth_vault", "rando/session_vault"};
        for (String channel : channels) {
            // The channel name is the assertion message, so a failure names the channel whose
            // handler is missing.
            assertTrue(channel, dart.engine().dartExecutor.handlers.containsKey(channel));
        }
        assertEquals("notImplemented", dart.call("rando/calendar", "noSuchMethod", null).kind);
        assertEquals("notImplemented", dart.call("rando/exam_assets", "noSuchMethod", null).kind);
    }
}
