/*
 * Exercises the chat media channel end to end under Robolectric. DartSide sends the calls, and the
 * main looper's clock is advanced to drive recording time and playback. Shadow MediaRecorder,
 * MediaPlayer and activity results play the device's part. Files are placed with keepMedia, which
 * names them by their SHA-256, and document() passes that name as the sha256 argument. Calls that
 * wait on the user, such as permission, pick and export, are sent without waiting, answered
 * through answerPermissions or answerPicker, and only then awaited. The rule tests check each
 * error code and that destroying the activity answers every call still open.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** The "rando/chat_media" channel, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    static final String CH = "rando/chat_media";

    /**
     * Builds a mutable HashMap from alternating keys and values; an odd number of items throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due. This is what moves
     * recording durations and playback positions forward in these tests.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Fails with the reply's text unless it is a success, and returns the value so it can go
     * straight into an assertion.
     */
    static Object ok(DartSide.Reply reply) {
        assertEquals(reply.toString(), "success", reply.kind);
        return reply.value;
    }

    static void assertError(String code, DartSide.Reply reply) {
        assertEquals(reply.toString(), code, reply.code);
    }

    /**
     * Stores the bytes as chat media and registers the shadow player's duration and preparation
     * delay for that path. A play of the file then prepares after the delay and ends after the
     * duration.
     */
    static File playable(DartSide dart, byte[] bytes, ShadowMediaPlayer.MediaInfo info) throws Exception {
        File file = dart.keepMedia(bytes);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file;
    }

    /** Starts recording and gives the recorder's output path. */
    static String startRecording(DartSide dart) {
        ok(dart.call(CH, "start", null));
        // The path comes from the shadow recorder, which tells the test where the app writes the
        // capture.
        return shadowOf(dart.activity.chatMedia.recorder).getOutputPath();
    }

    static Map<String, Object> document(File file, int bytes, String owner, String name) {
        // keepMedia names each file by its SHA-256 hex, so the file name serves as the sha256
        // argument.
        return args("path", file.getPath(), "sha256", file.getName(), "bytes", bytes, "owner", owner, "name", name, "mime", "application/pdf");
    }

    /** The user answers the open picker with uri (null: backs out); gives the picker's request. */
    static ShadowActivity.IntentForResult answerNext(DartSide dart, Uri uri) {
        // Peeked before answering because answerPicker takes the request off the queue; the peeked
        // copy lets the caller check its code and intent.
        ShadowActivity.IntentForResult request = shadowOf(dart.activity).peekNextStartedActivityForResult();
        assertTrue(dart.answerPicker(uri));
        return request;
    }

    @Test
    public void recordsAVoiceMessage() throws Exception {
        DartSide dart = new DartSide();
        int asked = dart.send(CH, "permission", null);
        // The permission call asks the system with request code 4821 and answers true only once
        // the user allows.
        assertEquals(4821, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        assertTrue(dart.answerPermissions(true));
        assertEquals(true, ok(dart.await(asked)));

        String path = startRecording(dart);
        ShadowMediaRecorder recorder = shadowOf(dart.activity.chatMedia.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 300000 ms caps a recording at five minutes.
        assertEquals(300000, recorder.getMaxDuration());
        idle(2000);
        // 2000 ms of looper time give durationMs 2000.
        assertEquals("{paused=false, durationMs=2000}", ok(dart.call(CH, "recordingStatus", null)).toString());
        ok(dart.call(CH, "pauseRecording", null));
        idle(1000);
        // While paused, the level reads 0 and the 1000 ms of looper time add nothing to
        // durationMs.
        assertEquals(0, ok(dart.call(CH, "recordingLevel", null)));
        assertEquals("{paused=true, durationMs=2000}", ok(dart.call(CH, "recordingStatus", null)).toString());
        ok(dart.call(CH, "resumeRecording", null));
        idle(500);

        // The device's recorder wrote the 2.5 s it recorded.
        assertEquals(args("path", path, "durationMs", 2500L), ok(dart.call(CH, "finish", null)));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        ok(dart.call(CH, "discardCapture", args("path", path)));
        assertFalse(new File(path).exists());
    }

    @Test
    public void playsStoredMedia() throws Exception {
        DartSide dart = new DartSide();
        // MediaInfo(3000, 100) is a 3 s clip that takes 100 ms to prepare.
        File file = playable(dart, new byte[]{9, 8, 7, 6}, new ShadowMediaPlayer.MediaInfo(3000, 100));
        int play = dart.send(CH, "play", args("path", file.getPath(), "owner", "m1", "readyToken", 7));
        // Until the 100 ms pass, the owner's status is only ready=false.
        assertEquals(args("ready", false), ok(dart.call(CH, "playbackStatus", args("owner", "m1"))));
        idle(100);
        // Once the clip is prepared, the app calls playbackReady on Dart with the duration, and
        // the readyToken comes back as token.
        assertTrue(dart.appCalls.toString(), dart.appCalls.contains(CH + " playbackReady {owner=m1, durationMs=3000, token=7}"));

        ok(dart.call(CH, "pausePlayback", args("owner", "m1")));
        assertFalse(dart.activity.chatMedia.mediaPlayer.isPlaying());
        ok(dart.call(CH, "resumePlayback", args("owner", "m1")));
        ok(dart.call(CH, "playbackSpeed", args("owner", "m1", "speed", 1.5)));
        assertEquals(1.5F, dart.activity.chatMedia.mediaPlayer.getPlaybackParams().getSpeed(), 0F);
        ok(dart.call(CH, "seek", args("owner", "m1", "positionMs", 1000)));
        // After the seek, the status reports position 1000 of a 3000 ms duration.
        assertEquals(args("ready", true, "positionMs", 1000, "durationMs", 3000), ok(dart.call(CH, "playbackStatus", args("owner", "m1"))));
        // fileIdentity gives the canonical path, the length (4 bytes) and the modification time.
        assertEquals(args("path", file.getCanonicalPath(), "bytes", 4L, "modifiedAt", file.lastModified()),
                ok(dart.call(CH, "fileIdentity", args("path", file.getPath()))));

        // The play call stays open while the clip plays. 3000 ms more run from position 1000 past
        // the 3000 ms end, and the call answers null.
        assertFalse(dart.answered(play));
        idle(3000);
        assertNull(ok(dart.await(play)));
        ok(dart.call(CH, "stop", args("owner", "m1")));
        // stop releases the player and tells Dart through playbackReleased, with the same token.
        assertTrue(dart.appCalls.contains(CH + " playbackReleased {owner=m1, token=7}"));
    }

    @Test
    public void preparesAndOpensADocument() throws Exception {
        DartSide dart = new DartSide();
        byte[] pdf = "%PDF-1.4 a chat document".getBytes("US-ASCII");
        File file = dart.keepMedia(pdf);
        ok(dart.call(CH, "prepareDocument", document(file, pdf.length, "d1", "Notes.pdf")));
        ok(dart.call(CH, "openDocument", args("owner", "d1")));
        Intent view = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = view.getData();
        // The document is served through the app's own provider, whose authority is the package
        // name plus .chatdocuments; reading the URI gives back the same bytes.
        assertEquals(dart.activity.getPackageName() + ".chatdocuments", uri.getAuthority());
        try (InputStream in = dart.activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
    }

    @Test
    public void importsAPickedFileAndExports() throws Exception {
        DartSide dart = new DartSide();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        Files.write(new File(dart.activity.getFilesDir(), "photo.png").toPath(), new byte[]{5, 5, 5});
        int pick = dart.send(CH, "pick", args("owner", "p1", "images", true));
        // The source is a file under the app's own provider. The displayName query supplies the
        // name the import reports, Photo.png rather than photo.png.
        Uri source = Uri.parse("content://" + dart.activity.getPackageName() + ".chatdocuments/files/photo.png?displayName=Photo.png");
        ShadowActivity.IntentForResult request = answerNext(dart, source);
        // Picks use a request code between 20000 and 60000, unlike the fixed 4822 that exports
        // use.
        assertTrue(request.requestCode >= 20000 && request.requestCode <= 60000);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Map imported = (Map) ok(dart.await(pick));
        assertEquals("Photo.png", imported.get("name"));
        File copy = new File((String) imported.get("path"));
        // The import is a copy with the same bytes placed under cache/chat-imports.
        assertEquals(new File(dart.activity.getCacheDir(), "chat-imports").getCanonicalFile(), copy.getParentFile().getCanonicalFile());
        assertArrayEquals(new byte[]{5, 5, 5}, Files.readAllBytes(copy.toPath()));

        File file = dart.keepMedia(new byte[]{1, 2});
        File target = new File(dart.activity.getCacheDir(), "exported.m4a");
        int export = dart.send(CH, "export", args("path", file.getPath(), "name", "voice.m4a"));
        // A file URI in the cache stands for the place the user chose to save to.
        request = answerNext(dart, Uri.fromFile(target));
        assertEquals(4822, request.requestCode);
        // The suggested title is the name argument.
        assertEquals("voice.m4a", request.intent.getStringExtra(Intent.EXTRA_TITLE));
        // export answers true once the bytes have been written to the chosen target.
        assertEquals(true, ok(dart.await(export)));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void recordingRules() throws Exception {
        DartSide dart = new DartSide();
        // start is refused before the permission is granted.
        assertError("media_unavailable", dart.call(CH, "start", null));
        int asked = dart.send(CH, "permission", null);
        // A second permission call while the first is still asking is refused instead of asking
        // again.
        assertError("media_unavailable", dart.call(CH, "permission", null));
        // An empty permissions result answers the open call with false.
        dart.activity.onRequestPermissionsResult(4821, new String[0], new int[0]);
        assertEquals(false, ok(dart.await(asked)));
        shadowOf(dart.activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // Once the permission is granted, the call answers true without asking.
        assertEquals(true, ok(dart.call(CH, "permission", null)));
        // Pausing is refused when no recording is running.
        assertError("media_unavailable", dart.call(CH, "pauseRecording", null));

        // A recording with no duration is refused and deleted; play waits for the recorder.
        String path = startRecording(dart);
        File stored = dart.keepMedia(new byte[]{1});
        // play is refused while the recorder runs.
        assertError("media_unavailable", dart.call(CH, "play", args("path", stored.getPath(), "owner", "m1")));
        // No looper time has passed since start, so the capture has no duration.
        assertError("media_unavailable", dart.call(CH, "finish", null));
        assertFalse(new File(path).exists());

        path = startRecording(dart);
        // cancel deletes the capture and leaves nothing for finish.
        ok(dart.call(CH, "cancel", null));
        assertFalse(new File(path).exists());
        assertError("media_unavailable", dart.call(CH, "finish", null));

        // discardCapture deletes only in cache/chat-recordings and cache/chat-imports.
        assertError("media_unavailable", dart.call(CH, "discardCapture", args("path", stored.getPath())));
        // stored lies in files/chat-media-v1, outside both directories, and survives.
        assertTrue(stored.exists());
    }

    @Test
    public void playbackRules() throws Exception {
        DartSide dart = new DartSide();
        // MediaInfo(3000, 0) is a 3 s clip that prepares at once.
        File file = playable(dart, new byte[]{4, 4}, new ShadowMediaPlayer.MediaInfo(3000, 0));
        File misnamed = new File(file.getParentFile(), "voice.m4a");
        Files.write(misnamed.toPath(), new byte[]{4, 4});
        // The file has the same bytes but is not named by their hash the way keepMedia names it,
        // so the play is refused.
        assertError("media_unavailable", dart.call(CH, "play", args("path", misnamed.getPath(), "owner", "a")));

        int first = dart.send(CH, "play", args("path", file.getPath(), "owner", "a", "readyToken", 1));
        idle(10);
        // While owner a holds the player, calls for owner b are refused. A stop for b still
        // succeeds and leaves a's play open.
        assertError("media_unavailable", dart.call(CH, "pausePlayback", args("owner", "b")));
        // A speed of 1.25 is refused, though 1.5 is accepted in playsStoredMedia.
        assertError("media_unavailable", dart.call(CH, "playbackSpeed", args("owner", "a", "speed", 1.25)));
        ok(dart.call(CH, "stop", args("owner", "b")));
        assertFalse(dart.answered(first));
        // Release answers the play and a pending seek.
        int seek = dart.send(CH, "seek", args("owner", "a", "positionMs", 500));
        ok(dart.call(CH, "stop", args("owner", "a")));
        assertNull(ok(dart.await(first)));
        assertError("seek_cancelled", dart.await(seek));
        assertTrue(dart.appCalls.contains(CH + " playbackReleased {owner=a, token=1}"));

        // After the end, the same owner and file reuse the prepared player; 30 s later it is let go.
        int again = dart.send(CH, "play", args("path", file.getPath(), "owner", "a"));
        // 3100 ms run past the 3000 ms clip, so the play answers.
        idle(3100);
        ok(dart.await(again));
        MediaPlayer player = dart.activity.chatMedia.mediaPlayer;
        again = dart.send(CH, "play", args("path", file.getPath(), "owner", "a"));
        idle(10);
        // A second play for the same owner and file keeps the same MediaPlayer instance and is
        // already playing after 10 ms.
        assertTrue(player == dart.activity.chatMedia.mediaPlayer && player.isPlaying());
        idle(3100);
        ok(dart.await(again));
        // After 30000 ms with no new play, the player is released and the field is cleared.
        idle(30000);
        assertNull(dart.activity.chatMedia.mediaPlayer);

        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // An error is scheduled 500 ms into playback. The 600 ms of looper time below reach it,
        // and the play answers play_failed.
        failing.scheduleErrorAtOffset(500, 1, 0);
        int broken = dart.send(CH, "play", args("path", playable(dart, new byte[]{3}, failing).getPath(), "owner", "c"));
        idle(600);
        assertError("play_failed", dart.await(broken));
    }

    @Test
    public void documentRules() throws Exception {
        // Viewer copies older than a day are removed when the handler starts.
        File viewer = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat-document-viewer");
        viewer.mkdirs();
        // Viewer copies are named as 64 hex characters, a dash, a number and .pdf.
        File stale = new File(viewer, "ab".repeat(32) + "-3.pdf");
        File recent = new File(viewer, "ab".repeat(32) + "-4.pdf");
        Files.write(stale.toPath(), new byte[]{1});
        Files.write(recent.toPath(), new byte[]{1});
        // stale is set two days old, past the one-day limit; recent keeps its fresh time.
        stale.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        DartSide dart = new DartSide();

        byte[] pdf = "%PDF-1.7 body".getBytes("US-ASCII");
        File file = dart.keepMedia(pdf);
        // A name containing a slash is refused.
        assertError("media_unavailable", dart.call(CH, "prepareDocument", document(file, pdf.length, "d1", "a/b.pdf")));
        File text = dart.keepMedia("plain text".getBytes("US-ASCII"));
        // Bytes that are not a PDF give document_unavailable.
        assertError("document_unavailable", dart.call(CH, "prepareDocument", document(text, 10, "d1", "x.pdf")));
        assertFalse(stale.exists());
        assertTrue(recent.exists());

        int cancelled = dart.send(CH, "prepareDocument", document(file, pdf.length, "d1", "x.pdf"));
        // cancelDocument ends d1's open prepare with document_cancelled.
        ok(dart.call(CH, "cancelDocument", args("owner", "d1")));
        assertError("document_cancelled", dart.await(cancelled));

        ok(dart.call(CH, "prepareDocument", document(file, pdf.length, "d2", "x.pdf")));
        // Preparing for d2 leaves nothing for d1 to open.
        assertError("media_unavailable", dart.call(CH, "openDocument", args("owner", "d1")));
        // With activity checking on, starting an intent that no activity resolves fails. The open
        // then answers document_viewer_unavailable and the prepared file is cleared.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertError("document_viewer_unavailable", dart.call(CH, "openDocument", args("owner", "d2")));
        assertNull(dart.activity.chatMedia.documentFile);
    }

    @Test
    public void pickAndExportRules() throws Exception {
        DartSide dart = new DartSide();
        // An owner containing a space is refused.
        assertError("media_unavailable", dart.call(CH, "pick", args("owner", "no spaces")));
        int pick = dart.send(CH, "pick", args("owner", "p1"));
        // Backing out of the picker answers null.
        answerNext(dart, null);
        assertNull(ok(dart.await(pick)));

        pick = dart.send(CH, "pick", args("owner", "p2"));
        // A second pick while p2's is open is refused; cancelPick then ends p2's pick with
        // pick_cancelled.
        assertError("media_unavailable", dart.call(CH, "pick", args("owner", "p3")));
        ok(dart.call(CH, "cancelPick", args("owner", "p2")));
        assertError("pick_cancelled", dart.await(pick));

        Files.write(new File(dart.activity.getFilesDir(), "notes.txt").toPath(), new byte[]{7});
        // A pick with no arguments still opens a picker; a text file from the app's provider is
        // answered with pick_unsupported.
        pick = dart.send(CH, "pick", null);
        answerNext(dart, Uri.parse("content://" + dart.activity.getPackageName() + ".chatdocuments/files/notes.txt"));
        assertError("pick_unsupported", dart.await(pick));

        // A cancelled or failed export frees the way for the next one.
        File file = dart.keepMedia(new byte[]{1, 2});
        int export = dart.send(CH, "export", args("path", file.getPath()));
        // A second export while the first is open is refused.
        assertError("media_unavailable", dart.call(CH, "export", args("path", file.getPath())));
        answerNext(dart, null);
        assertNull(ok(dart.await(export)));
        export = dart.send(CH, "export", args("path", file.getPath()));
        // Choosing the cache directory itself as the target makes the write fail.
        answerNext(dart, Uri.fromFile(dart.activity.getCacheDir()));
        assertError("media_unavailable", dart.await(export));
        export = dart.send(CH, "export", args("path", file.getPath()));
        // The third export opens its chooser again with request code 4822.
        assertEquals(4822, shadowOf(dart.activity).getNextStartedActivityForResult().requestCode);

        // Closing the activity answers what is still waiting.
        int asked = dart.send(CH, "permission", null);
        pick = dart.send(CH, "pick", null);
        // Destroying the activity answers the open permission call with false, the export with
        // closed and the pick with pick_cancelled.
        dart.controller.pause().stop().destroy();
        assertEquals(false, ok(dart.await(asked)));
        assertError("closed", dart.await(export));
        assertError("pick_cancelled", dart.await(pick));
    }
}
