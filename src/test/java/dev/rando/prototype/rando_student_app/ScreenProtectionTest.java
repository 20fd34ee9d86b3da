/*
 * Robolectric tests drive the screen-protection channel through DartSide calls, and read the
 * window's FLAG_SECURE bit directly with secure(). They check the reply maps of query and
 * setProtection, and that the strict state survives an activity recreate. They also check that a
 * secure flag added outside the channel stays on after protection is turned off, and that capture
 * events reach Dart only while the activity is started. Malformed arguments and a finished
 * activity must both give protection_unavailable.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Secure screen and screen protection (rando/screen_protection, kind 21). */
@RunWith(RobolectricTestRunner.class)
public class ScreenProtectionTest {
    static final String CHANNEL = "rando/screen_protection";

    /**
     * Reads the bit from the window of the instance passed in, so after a recreate the test must
     * pass the new activity, not the old one.
     */
    static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** Android tells the activity's registered capture callbacks that the screen was captured. */
    static void captureScreen(Activity activity) {
        // Reaches the activity's private capture handler by reflection and calls its observer as
        // the platform would; idling the main looper then runs what was posted, so the Dart-bound
        // screenCaptured message is recorded before the assertion.
        Object handler = ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(handler, "mObserver"), "onScreenCaptured");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void protectionIsSetReportedAndKeptAcrossRecreation() {
        DartSide dart = new DartSide();
        // Before any call, the three protection fields are false, while captureDetection is
        // already true because DartSide leaves the activity started.
        assertEquals(Map.of("enabled", false, "configured", false, "secure", false, "captureDetection", true),
                dart.call(CHANNEL, "query", null).value);
        assertEquals(Map.of("enabled", true, "configured", true, "secure", true, "captureDetection", true),
                dart.call(CHANNEL, "setProtection", Map.of("enabled", true)).value);
        assertTrue(secure(dart.activity));

        // recreate replaces the activity, so the check reads the new instance from the controller;
        // strict being true there shows the enabled setting was carried over.
        dart.controller.recreate();
        MainActivity again = dart.controller.get();
        assertTrue(secure(again));
        assertTrue(again.screenState.strict);

        // Turning protection off clears the flag this code added.
        assertEquals(false, ((Map<?, ?>) dart.call(CHANNEL, "setProtection", Map.of("enabled", false)).value).get("secure"));
        assertFalse(secure(again));
    }

    @Test
    public void aFlagSetElsewhereIsLeftOnAndRemembered() {
        DartSide dart = new DartSide();
        // The flag is set straight on the window first, so the later enable and disable calls must
        // leave it on, and after a recreate seenTrue records that it was seen.
        dart.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        dart.call(CHANNEL, "setProtection", Map.of("enabled", true));
        dart.call(CHANNEL, "setProtection", Map.of("enabled", false));
        assertTrue(secure(dart.activity));
        dart.controller.recreate();
        assertTrue(dart.controller.get().screenState.seenTrue);
    }

    @Test
    public void captureIsReportedWhileStartedOnly() {
        DartSide dart = new DartSide();
        captureScreen(dart.activity);
        assertTrue(dart.appCalls.contains(CHANNEL + " screenCaptured null"));

        // While stopped, query reports captureDetection false; start().resume() turns it back on.
        dart.controller.pause().stop();
        assertEquals(false, ((Map<?, ?>) dart.call(CHANNEL, "query", null).value).get("captureDetection"));
        dart.controller.start().resume();
        assertEquals(true, ((Map<?, ?>) dart.call(CHANNEL, "query", null).value).get("captureDetection"));
    }

    @Test
    public void malformedCallsAndAClosedActivityAreRefused() {
        DartSide dart = new DartSide();
        // query refuses any arguments, and setProtection needs exactly a boolean enabled; a wrong
        // type or an extra key are refused alike, and the window flag stays off.
        assertEquals("protection_unavailable", dart.call(CHANNEL, "query", Map.of("enabled", true)).code);
        assertEquals("protection_unavailable", dart.call(CHANNEL, "setProtection", Map.of("enabled", "yes")).code);
        assertEquals("protection_unavailable", dart.call(CHANNEL, "setProtection", Map.of("enabled", true, "x", 1)).code);
        assertFalse(secure(dart.activity));
        // After finish, even a well-formed query is refused.
        dart.activity.finish();
        assertEquals("protection_unavailable", dart.call(CHANNEL, "query", null).code);
    }
}
