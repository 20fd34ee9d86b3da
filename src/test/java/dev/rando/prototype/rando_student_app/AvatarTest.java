/*
 * Drives the avatar channel through DartSide as Dart would. A pick opens a document chooser for
 * images. The test answers that chooser through Robolectric's shadow activity with a content URI
 * whose registered stream holds the image bytes. Each test then checks the channel's reply: the
 * bytes themselves, a size refusal, or error codes for bad ids, a second pick, cancels and a
 * paused activity.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Avatar pick (rando/avatar, kind 0). */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    static final String CHANNEL = "rando/avatar";

    /** Picks with the given id and answers the chooser with an image of these bytes. */
    static DartSide.Reply pickImage(DartSide dart, String id, byte[] image) {
        // send returns at once so the chooser can be answered before the reply is awaited; idle
        // then runs the handling, which starts the chooser read on the next line.
        int call = dart.send(CHANNEL, "pick", Map.of("requestId", id));
        dart.idle();
        IntentForResult chooser = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(4836, chooser.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        // The id ends the URI so each pick in one test gets its own registered stream, as "big"
        // and "empty" do in the size test.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id);
        shadowOf(dart.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(dart.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return dart.await(call);
    }

    @Test
    public void pickedImageBytesAreReturned() {
        DartSide dart = new DartSide();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertArrayEquals(image, (byte[]) pickImage(dart, "avatar-1", image).value);
    }

    @Test
    public void anImageOverSixteenMebibytesIsRefused() {
        DartSide dart = new DartSide();
        // 16 * 1024 * 1024 + 1 = 16777217 bytes is one past 16 MiB and is refused; an empty image
        // is refused with the same code.
        assertEquals("avatar_too_large", pickImage(dart, "big", new byte[16 * 1024 * 1024 + 1]).code);
        assertEquals("avatar_too_large", pickImage(dart, "empty", new byte[0]).code);
    }

    @Test
    public void invalidIdsSecondPicksCancelAndBackgroundAreHandled() {
        DartSide dart = new DartSide();
        // An id with a space is refused, and so is one of 101 characters; a cancel with no
        // arguments is refused too.
        assertEquals("avatar_invalid_request", dart.call(CHANNEL, "pick", Map.of("requestId", "no spaces")).code);
        assertEquals("avatar_invalid_request", dart.call(CHANNEL, "pick", Map.of("requestId", "x".repeat(101))).code);
        assertEquals("avatar_invalid_request", dart.call(CHANNEL, "cancel", null).code);

        int first = dart.send(CHANNEL, "pick", Map.of("requestId", "a"));
        // While pick a is open, pick b gets avatar_busy instead of a second chooser.
        assertEquals("avatar_busy", dart.call(CHANNEL, "pick", Map.of("requestId", "b")).code);
        // A cancel with another id leaves the pick open; with its own id the pick ends with null.
        assertEquals("success null", dart.call(CHANNEL, "cancel", Map.of("requestId", "b")).toString());
        assertFalse(dart.answered(first));
        assertEquals("success null", dart.call(CHANNEL, "cancel", Map.of("requestId", "a")).toString());
        assertEquals("success null", dart.await(first).toString());

        // The cancelled chooser's own result then frees the selector; a chooser closed without a
        // choice answers null.
        IntentForResult cancelled = shadowOf(dart.activity).getNextStartedActivityForResult();
        // The chooser started for a is still pending after a's cancel; pick c only gets its own
        // chooser once that chooser reports RESULT_CANCELED.
        shadowOf(dart.activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        int second = dart.send(CHANNEL, "pick", Map.of("requestId", "c"));
        dart.idle();
        IntentForResult chooser = shadowOf(dart.activity).getNextStartedActivityForResult();
        shadowOf(dart.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(dart.await(second).value);

        // Once the activity is paused, a pick is refused with avatar_inactive and no chooser
        // opens.
        dart.controller.pause();
        assertEquals("avatar_inactive", dart.call(CHANNEL, "pick", Map.of("requestId", "d")).code);
    }
}
