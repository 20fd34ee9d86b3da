/*
 * Drives the html_export channel through the DartSide test double and checks its ticket protocol.
 * pickDestination starts a create-document screen; once that screen is answered, the reply carries
 * a ticket string that commit or cancel must name. The helper pickDestination performs that round
 * trip and registers a byte stream for the chosen document, so a commit can be compared byte for
 * byte. The tests show that only one ticket is out at a time and that no new pick is accepted
 * after a commit. They also show that a ticket lapses after 120 seconds, and that bad names, mime
 * types and empty bodies are refused with export_unavailable.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** HTML export (rando/html_export, kind 7). */
@RunWith(RobolectricTestRunner.class)
public class HtmlExportTest {
    static final String CHANNEL = "rando/html_export";
    /**
     * Uri returned as the screen's result; the same Uri gets the output stream on the shadow
     * content resolver, so writes to it land in the caller's buffer.
     */
    static final Uri DOCUMENT = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Anotes.html");

    /** Picks a destination and answers the create-document screen with DOCUMENT; returns the reply. */
    static DartSide.Reply pickDestination(DartSide dart, ByteArrayOutputStream written) {
        // Sent without waiting, because the reply can only come after the activity result below;
        // the returned int identifies the pending call for await.
        int call = dart.send(CHANNEL, "pickDestination", Map.of("name", "notes.html", "mime", "text/html"));
        dart.idle();
        // The started create-document request must carry this request code, the create action and
        // the suggested name as its title.
        IntentForResult create = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(4841, create.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("notes.html", create.intent.getStringExtra(Intent.EXTRA_TITLE));
        // Registered before the result is delivered, so the Uri resolves to this buffer whenever
        // the plugin opens it.
        shadowOf(dart.activity.getContentResolver()).registerOutputStream(DOCUMENT, written);
        shadowOf(dart.activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
        return dart.await(call);
    }

    @Test
    public void committedBytesAreWrittenToThePickedDocument() {
        DartSide dart = new DartSide();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        String ticket = (String) pickDestination(dart, written).value;
        byte[] html = "<html><body>Notes</body></html>".getBytes();
        // A successful reply with no value prints as "success null".
        assertEquals("success null", dart.call(CHANNEL, "commit", Map.of("ticket", ticket, "bytes", html)).toString());
        assertArrayEquals(html, written.toByteArray());
        // After a commit no further destination is picked.
        assertEquals("export_unavailable", dart.call(CHANNEL, "pickDestination", Map.of("name", "b.html", "mime", "text/html")).code);
    }

    @Test
    public void unknownCancelledAndExpiredTicketsAreRefused() {
        DartSide dart = new DartSide();
        byte[] html = "<p>x</p>".getBytes();
        String ticket = (String) pickDestination(dart, new ByteArrayOutputStream()).value;
        // A ticket the channel never issued is refused while the real one is still out.
        assertEquals("export_unavailable", dart.call(CHANNEL, "commit", Map.of("ticket", "not-the-ticket", "bytes", html)).code);
        // While a ticket is out no second destination can be picked.
        assertEquals("export_unavailable", dart.call(CHANNEL, "pickDestination", Map.of("name", "b.html", "mime", "text/html")).code);
        // Cancel ends the ticket, so the same ticket can no longer commit.
        assertEquals("success null", dart.call(CHANNEL, "cancel", Map.of("ticket", ticket)).toString());
        assertEquals("export_unavailable", dart.call(CHANNEL, "commit", Map.of("ticket", ticket, "bytes", html)).code);

        ticket = (String) pickDestination(dart, new ByteArrayOutputStream()).value;
        // Advances the main looper clock by 120 seconds. The outstanding ticket lapses, commit is
        // refused, and the fresh pick below succeeds, so the lapse also frees the single ticket
        // slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("export_unavailable", dart.call(CHANNEL, "commit", Map.of("ticket", ticket, "bytes", html)).code);
        assertTrue(pickDestination(dart, new ByteArrayOutputStream()).value instanceof String);
    }

    @Test
    public void badNamesAndEmptyDocumentsAreRefused() {
        DartSide dart = new DartSide();
        // The wrong extension, a path separator in the name and a non-HTML mime type are all
        // refused before any screen starts, as the null check below proves.
        assertEquals("export_unavailable", dart.call(CHANNEL, "pickDestination", Map.of("name", "notes.txt", "mime", "text/html")).code);
        assertEquals("export_unavailable", dart.call(CHANNEL, "pickDestination", Map.of("name", "a/b.html", "mime", "text/html")).code);
        assertEquals("export_unavailable", dart.call(CHANNEL, "pickDestination", Map.of("name", "notes.html", "mime", "text/plain")).code);
        assertNull(shadowOf(dart.activity).getNextStartedActivityForResult());
        String ticket = (String) pickDestination(dart, new ByteArrayOutputStream()).value;
        // Zero bytes are refused even with a valid ticket.
        assertEquals("export_unavailable", dart.call(CHANNEL, "commit", Map.of("ticket", ticket, "bytes", new byte[0])).code);
    }
}
