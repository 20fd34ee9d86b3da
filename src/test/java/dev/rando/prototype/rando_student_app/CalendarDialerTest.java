/*
 * Calls the calendar and dialer channels through DartSide and inspects the intent each call
 * starts, using the shadow activity. A valid call answers "opened" and starts an insert or dial
 * intent. Refused arguments answer "unavailable" and start nothing. Once the activity is paused,
 * both channels answer "cancelled".
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calendar event (rando/calendar, kind 1) and dialer (rando/dialer, kind 2). */
@RunWith(RobolectricTestRunner.class)
public class CalendarDialerTest {

    @Test
    public void showOpensTheCalendarInsertScreenForOneHour() {
        DartSide dart = new DartSide();
        assertEquals("opened", dart.call("rando/calendar", "show", Map.of("title", "Math exam", "startsAt", 1700000000000L)).value);
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Math exam", intent.getStringExtra("title"));
        // endTime is startsAt plus one hour: 1700000000000 + 3600000 = 1700003600000.
        assertEquals(1700003600000L, intent.getLongExtra("endTime", 0));
    }

    @Test
    public void openDialsTheNumber() {
        DartSide dart = new DartSide();
        assertEquals("opened", dart.call("rando/dialer", "open", Map.of("phone", "09123456789")).value);
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:09123456789"), intent.getData());
    }

    @Test
    public void badArgumentsAreUnavailableAndTheBackgroundCancelled() {
        DartSide dart = new DartSide();
        // Each row is refused: a 161-character title, a title with a line break, a startsAt of
        // 4102441200001, an extra place key, a 10-digit number and a number in + form. The
        // accepted number has 11 digits and starts with 0.
        Object[][] calls = {
            {"rando/calendar", "show", Map.of("title", "x".repeat(161), "startsAt", 0)},
            {"rando/calendar", "show", Map.of("title", "a\nb", "startsAt", 0)},
            {"rando/calendar", "show", Map.of("title", "Exam", "startsAt", 4102441200001L)},
            {"rando/calendar", "show", Map.of("title", "Exam", "startsAt", 0, "place", "hall")},
            {"rando/dialer", "open", Map.of("phone", "0912345678")},
            {"rando/dialer", "open", Map.of("phone", "+989123456789")},
        };
        for (Object[] call : calls) {
            // The row's map text is the assertion message, so a failure names the row that was
            // accepted.
            assertEquals(call[2].toString(), "unavailable", dart.call((String) call[0], (String) call[1], call[2]).value);
        }
        // None of the refused rows started an activity.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        dart.controller.pause();
        assertEquals("cancelled", dart.call("rando/calendar", "show", Map.of("title", "Exam", "startsAt", 0)).value);
        assertEquals("cancelled", dart.call("rando/dialer", "open", Map.of("phone", "09123456789")).value);
    }
}
