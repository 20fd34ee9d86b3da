/*
 * Tests the video channel. Picking goes through a document picker that the test answers with a
 * content URI, served by the FileUris provider from files in the cache directory. The tests then
 * read byte ranges by token, preview on a Flutter texture, run range playback, feed downloaded
 * bytes and check refusals. start registers the provider and sets up Robolectric's media player so
 * every video reports 5000 ms and 640x360. pick writes the file, sends pick without waiting,
 * answers the picker's activity result, and only then awaits the reply.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FileUris;

/** Video selection, import, reads and preview (rando/video, kind 23). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    static final String CHANNEL = "rando/video";
    /**
     * Thirty-two hex characters; a request that is not hex is refused.
     */
    static final String REQUEST = "0123456789abcdef0123456789abcdef";

    DartSide dart;

    @Before
    public void start() {
        dart = new DartSide();
        // The document picker's provider, and a 640x360 video of 5 s for Android's media player.
        Robolectric.setupContentProvider(FileUris.class, "picker");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // MediaInfo(5000, 0) gives each source a 5000 ms duration and no preparation delay, which
        // is the durationMs the preview reports.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Runs for each new shadow player and fixes its video size, so previewCreate reports a
        // width of 640.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
    }

    /** Picks a video and answers the picker with a cached file of that name and size. */
    DartSide.Reply pick(String name, long size) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(new File(dart.activity.getCacheDir(), name), "rw")) {
            // Only the first 1000 bytes are written, byte i holding i's low eight bits; setLength
            // then sets the full size, so a 20 MiB file needs no 20 MiB loop.
            for (int i = 0; i < Math.min(size, 1000); i++) {
                file.write(i);
            }
            file.setLength(size);
        }
        // send returns a call id without waiting, because the pick reply only comes after the
        // picker result; idle lets the activity launch the picker first.
        int call = dart.send(CHANNEL, "pick", Map.of("request", REQUEST));
        dart.idle();
        IntentForResult picker = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(4831, picker.requestCode);
        assertEquals("video/mp4", picker.intent.getType());
        Uri uri = Uri.parse("content://picker/cache/" + name);
        // The URI path is cache/ plus the name, which the picker provider resolves to the file
        // just written.
        shadowOf(dart.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return dart.await(call);
    }

    @Test
    public void pickedVideoIsReadAndPreviewedOnATexture() throws Exception {
        Map<?, ?> picked = (Map<?, ?>) pick("lesson.mp4", 1000).value;
        assertEquals(1000L, picked.get("bytes"));
        assertEquals("lesson.mp4", picked.get("name"));
        Object token = picked.get("token");
        // Offset 10, length 3 returns bytes 10, 11 and 12, as pick wrote them.
        assertArrayEquals(new byte[]{10, 11, 12}, (byte[]) dart.call(CHANNEL, "read", Map.of("token", token, "offset", 10, "length", 3)).value);

        Map<?, ?> preview = (Map<?, ?>) dart.call(CHANNEL, "previewCreate", Map.of("token", token)).value;
        assertEquals(640, preview.get("width"));
        assertEquals(5000, preview.get("durationMs"));
        assertTrue(dart.engine().flutterRenderer.textures.containsKey(((Number) preview.get("textureId")).longValue()));
        Object previewId = preview.get("previewId");
        assertEquals("success null", dart.call(CHANNEL, "previewPlay", Map.of("previewId", previewId)).toString());
        assertTrue(dart.activity.video.player.player.isPlaying());
        // Seeking to exactly the 5000 ms duration is allowed; 5001 is refused.
        assertEquals("success null", dart.call(CHANNEL, "previewSeek", Map.of("previewId", previewId, "positionMs", 5000)).toString());
        assertEquals("invalid_selection", dart.call(CHANNEL, "previewSeek", Map.of("previewId", previewId, "positionMs", 5001)).code);

        // dispose releases the texture and invalidates the token, so a later read is refused.
        assertEquals("success null", dart.call(CHANNEL, "dispose", Map.of("token", token)).toString());
        assertTrue(dart.engine().flutterRenderer.textures.isEmpty());
        assertEquals("invalid_selection", dart.call(CHANNEL, "read", Map.of("token", token, "offset", 0, "length", 1)).code);
    }

    @Test
    public void downloadedAndRangeVideosPlay() {
        assertEquals(Map.of("version", 1, "rangePlayback", true), dart.call(CHANNEL, "rangeCapabilities", null).value);
        String token = "fedcba9876543210fedcba9876543210";
        // rangeCreate takes a token from the caller plus a byte count; once rangeDispose has run,
        // controlling that preview is refused.
        Map<?, ?> range = (Map<?, ?>) dart.call(CHANNEL, "rangeCreate", Map.of("token", token, "bytes", 4096)).value;
        assertEquals("success null", dart.call(CHANNEL, "rangePlay", Map.of("token", token, "previewId", range.get("previewId"))).toString());
        assertEquals("success null", dart.call(CHANNEL, "rangeDispose", Map.of("token", token)).toString());
        assertEquals("invalid_selection", dart.call(CHANNEL, "rangePause", Map.of("token", token, "previewId", range.get("previewId"))).code);

        Map<?, ?> downloaded = (Map<?, ?>) dart.call(CHANNEL, "downloadedSelection", Map.of("bytes", new byte[]{7, 8, 9})).value;
        // A downloaded selection reports its size as an int, 3 here, while a picked file reports a
        // long, 1000L; the assertions depend on that difference.
        assertEquals(3, downloaded.get("bytes"));
        assertArrayEquals(new byte[]{8, 9}, (byte[]) dart.call(CHANNEL, "read", Map.of("token", downloaded.get("token"), "offset", 1, "length", 2)).value);
    }

    @Test
    public void sizesOutOfRangeBadRequestsAndSecondPicksAreRefused() throws Exception {
        // 20 × 1024 × 1024 + 1 bytes is one over the limit, both for a picked file and for a
        // range; an empty downloaded selection is refused as well.
        assertEquals("invalid_selection", pick("huge.mp4", 20 * 1024 * 1024 + 1).code);
        assertEquals("invalid_selection", dart.call(CHANNEL, "rangeCreate", Map.of("token", REQUEST, "bytes", 20 * 1024 * 1024 + 1)).code);
        assertEquals("invalid_selection", dart.call(CHANNEL, "downloadedSelection", Map.of("bytes", new byte[0])).code);
        assertEquals("invalid_selection", dart.call(CHANNEL, "pick", Map.of("request", "not-hex")).code);

        // While the first pick is pending, a second one with the same request is refused; cancel
        // then completes the first with success null.
        int first = dart.send(CHANNEL, "pick", Map.of("request", REQUEST));
        assertEquals("invalid_selection", dart.call(CHANNEL, "pick", Map.of("request", REQUEST)).code);
        assertEquals("success null", dart.call(CHANNEL, "cancel", Map.of("request", REQUEST)).toString());
        assertEquals("success null", dart.await(first).toString());
    }
}
