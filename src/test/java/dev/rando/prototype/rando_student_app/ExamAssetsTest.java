/*
 * Drives the "rando/exam_assets" channel through DartSide and checks four things: that asset
 * bundles are downloaded from the Backend, sealed on disk, reported with progress, and released.
 * Calls are chained: prepare returns a bundleId, which stageOffline takes as preparedBundleId to
 * build an offline bundle. sealOffline opens that bundle with a receipt and returns a lease, and
 * the release, clock, quarantine and open calls then act on those ids. The Backend and its
 * ExamRoutes grants and assets are instance fields, so JUnit gives each test its own copy, and
 * stop shuts the Backend after every test.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.webkit.WebResourceResponse;

import dev.rando.backend.Backend;
import dev.rando.backend.ExamRoutes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ExamQuestionRenderer;

/** Exam assets and offline bundles on "rando/exam_assets", against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExamAssetsTest {
    /**
     * Reuses the question view test's twelve bytes, so the image served through the question view
     * in the offline test can be compared with what the route holds.
     */
    static final byte[] PNG = ExamQuestionViewTest.PNG;
    /**
     * Starts with the text GIF89a, which the sealing check looks for in the bytes on disk; the
     * string is 11 ASCII bytes long.
     */
    static final byte[] GIF = "GIF89a-plot".getBytes(StandardCharsets.US_ASCII);
    /**
     * A 64-character version used in prepare, stageOffline, the offline package JSON and the
     * receipt binding, so every one of them names the same exam version.
     */
    static final String VERSION = "5".repeat(64);
    /**
     * Listed in the prepare paths, registered as an exam-7 asset, and later requested through the
     * question view under the content origin.
     */
    static final String FIGURE = "/bank-assets/q1/figure.png";

    final Backend backend = Backend.start();
    /**
     * access-1 may read exam-7 and access-8 only exam-8, while both assets belong to exam-7. This
     * is why preparing exam-7 with access-8 is denied.
     */
    final ExamRoutes exams = ExamRoutes.install(backend).grant("access-1", "exam-7").grant("access-8", "exam-8")
            .asset("exam-7", FIGURE, "image/png", PNG).asset("exam-7", "/bank-assets/q2/plot.gif", "image/gif", GIF);

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Delegates to ExamDraftsTest.args, so every test builds its alternating key/value maps the
     * same way.
     */
    static Map<String, Object> args(Object... pairs) {
        return ExamDraftsTest.args(pairs);
    }

    /**
     * Builds prepare arguments for exam-7 with the given access token and an expiry in epoch
     * milliseconds. Both asset paths are listed, so a full download counts 2 files and 12 + 11 =
     * 23 bytes.
     */
    Map<String, Object> prepare(String access, long expires) {
        return args("origin", backend.origin, "access", access, "expires", expires, "studentId", "student-1", "examId", "exam-7",
                "version", VERSION, "requestId", "req-1", "paths", Arrays.asList("/bank-assets/q2/plot.gif", FIGURE));
    }

    /**
     * The scope keys are put after the caller's pairs, so they win on a clash: scope("studentId",
     * "x") still yields student-1 and gen-1.
     */
    Map<String, Object> scope(Object... more) {
        Map<String, Object> map = args(more);
        map.putAll(args("origin", backend.origin, "studentId", "student-1", "sessionGeneration", "gen-1"));
        return map;
    }

    @Test
    public void prepareDownloadsSealsReportsProgressAndReleases() throws Exception {
        DartSide dart = new DartSide();
        // The expiry is ten minutes ahead (600000 ms); the reply value is a map holding count,
        // bytes and bundleId.
        Map<?, ?> prepared = (Map<?, ?>) dart.call("rando/exam_assets", "prepare", prepare("access-1", System.currentTimeMillis() + 600000)).value;
        assertEquals(2, prepared.get("count"));
        // Read through Number because the reply may box the total as Integer or Long; 12 PNG bytes
        // plus 11 GIF bytes gives 23.
        assertEquals((long) PNG.length + GIF.length, ((Number) prepared.get("bytes")).longValue());
        // Only the last call sent to Dart is checked, so the final progress report must carry
        // req-1 with completed=2, total=2 and bytes=23.
        String last = dart.appCalls.get(dart.appCalls.size() - 1);
        for (String part : new String[] {"rando/exam_assets progress", "requestId=req-1", "completed=2", "total=2", "bytes=" + (PNG.length + GIF.length)}) {
            assertTrue(last, last.contains(part));
        }

        // Prepared bundles sit under exam-prepared-v1 in the no-backup files directory, one sealed
        // file per asset, hence the expected count of 2.
        File bundle = new File(dart.activity.getNoBackupFilesDir(), "exam-prepared-v1/" + prepared.get("bundleId"));
        File[] sealed = bundle.listFiles();
        assertEquals(2, sealed.length);
        for (File file : sealed) {
            // ISO-8859-1 maps each byte to one char, so any run of plain GIF bytes in a sealed
            // file would show up as the text GIF89a.
            assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("GIF89a"));
        }
        // release replies before the directory is gone, so the loop polls up to 200 times 10 ms,
        // about 2 s, for the removal.
        assertEquals("success", dart.call("rando/exam_assets", "release", args("bundleId", prepared.get("bundleId"))).kind);
        for (int i = 0; i < 200 && bundle.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(bundle.exists());
    }

    @Test
    public void offlineBundleIsStagedSealedLeasedAndQuarantined() throws Exception {
        DartSide dart = new DartSide();
        long expires = System.currentTimeMillis() + 600000;
        Object prepared = ((Map<?, ?>) dart.call("rando/exam_assets", "prepare", prepare("access-1", expires)).value).get("bundleId");
        // The package JSON names the same exam, version and student as the scope passed with it.
        String pkg = "{\"examId\":\"exam-7\",\"version\":\"" + VERSION + "\",\"studentId\":\"student-1\",\"questions\":[]}";
        Map<?, ?> staged = (Map<?, ?>) dart.call("rando/exam_assets", "stageOffline", scope("examId", "exam-7", "version", VERSION,
                "title", "Algebra", "package", pkg, "preparedBundleId", prepared, "access", "access-1", "expires", expires)).value;
        String bundleId = (String) staged.get("bundleId");
        // listOffline returns one map per staged bundle; started stays false until sealOffline has
        // run.
        List<?> listed = (List<?>) dart.call("rando/exam_assets", "listOffline", scope()).value;
        assertEquals(Arrays.asList(args("bundleId", bundleId, "examId", "exam-7", "version", VERSION, "title", "Algebra", "started", false)), listed);

        Settings.Global.putInt(dart.activity.getContentResolver(), "boot_count", 3);
        // serverNow is 5 s in the past, and the receipt's deadline is serverNow + 3600000, one
        // hour later; attemptId is 64 'a' characters.
        long serverNow = System.currentTimeMillis() - 5000;
        String receipt = "{\"ok\":true,\"studentId\":\"student-1\",\"serverNow\":" + serverNow + ",\"offline\":{\"binding\":{\"studentId\":\"student-1\","
                + "\"examId\":\"exam-7\",\"version\":\"" + VERSION + "\",\"attemptId\":\"" + "a".repeat(64) + "\"},\"startedAt\":" + serverNow
                + ",\"deadline\":" + (serverNow + 3600000) + ",\"phase\":\"open\",\"revision\":1}}";
        // sealOffline hands back the package text exactly as staged, along with a lease string
        // used by the later calls.
        Map<?, ?> opened = (Map<?, ?>) dart.call("rando/exam_assets", "sealOffline", scope("bundleId", bundleId, "receipt", receipt)).value;
        assertEquals(pkg, opened.get("package"));
        String lease = (String) opened.get("lease");
        long clock = ((Number) ((Map<?, ?>) dart.call("rando/exam_assets", "clockOffline", args("lease", lease)).value).get("serverNow")).longValue();
        // Accepts any clock from serverNow up to one minute after it, so a clock moved on by the 5
        // s offset plus the test's run time still passes.
        assertTrue(clock >= serverNow && clock < serverNow + 60000);

        // The question view shows the bundle's images under the lease.
        ExamQuestionRenderer view = (ExamQuestionRenderer) dart.createView(9, "rando/exam_question",
                scope("lease", lease, "examId", "exam-7"));
        dart.call("rando/exam_question/9", "questionContent", args("content", ExamQuestionViewTest.CONTENT, "renderRevision", 1));
        ShadowWebView page = shadowOf(view.webView);
        // The request goes to the content origin with FIGURE's path and the render token read from
        // the page's script, as the page itself would send it.
        WebResourceResponse image = page.getWebViewClient().shouldInterceptRequest(view.webView, DartSide.pageRequest("GET",
                "https://rando-content.invalid" + FIGURE + "?__rando_render=" + ExamQuestionViewTest.token(page), false));
        assertArrayEquals(PNG, image.getData().readAllBytes());

        // Once the lease is released it stops working: clockOffline on it fails with
        // EXAM_ASSETS_OFFLINE.
        assertEquals("success", dart.call("rando/exam_assets", "releaseOffline", args("lease", lease)).kind);
        assertEquals("EXAM_ASSETS_OFFLINE", dart.call("rando/exam_assets", "clockOffline", args("lease", lease)).code);
        assertEquals("success", dart.call("rando/exam_assets", "quarantineOffline", scope("bundleId", bundleId)).kind);
        // A quarantined bundle can still be opened, but it is flagged needsRevalidation and drops
        // out of listOffline.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) dart.call("rando/exam_assets", "openOffline", scope("bundleId", bundleId)).value).get("needsRevalidation"));
        assertEquals(Arrays.asList(), dart.call("rando/exam_assets", "listOffline", scope()).value);
    }

    @Test
    public void deniedExpiredAndRevokedAccess() {
        DartSide dart = new DartSide();
        long expires = System.currentTimeMillis() + 600000;
        // An expiry 1 ms in the past gives EXAM_ASSETS_EXPIRED.
        assertEquals("EXAM_ASSETS_EXPIRED", dart.call("rando/exam_assets", "prepare", prepare("access-1", System.currentTimeMillis() - 1)).code);
        // access-8 holds no grant for exam-7, so this gives EXAM_ASSETS_DENIED.
        assertEquals("EXAM_ASSETS_DENIED", dart.call("rando/exam_assets", "prepare", prepare("access-8", expires)).code);
        // After the revoke, the Backend refuses access-1, which shows up as EXAM_ASSETS_SESSION.
        // All three calls reuse requestId req-1.
        exams.revoke("access-1");
        // The denied bundle was dropped, so this is not "busy".
        assertEquals("EXAM_ASSETS_SESSION", dart.call("rando/exam_assets", "prepare", prepare("access-1", expires)).code);
    }

    @Test
    public void tamperedFilesOnDiskAreRefused() throws Exception {
        DartSide dart = new DartSide();
        long expires = System.currentTimeMillis() + 600000;
        Object prepared = ((Map<?, ?>) dart.call("rando/exam_assets", "prepare", prepare("access-1", expires)).value).get("bundleId");
        String pkg = "{\"examId\":\"exam-7\",\"version\":\"" + VERSION + "\",\"studentId\":\"student-1\"}";
        Map<String, Object> stage = scope("examId", "exam-7", "version", VERSION, "title", "Algebra", "package", pkg,
                "preparedBundleId", prepared, "access", "access-1", "expires", expires);
        String bundleId = (String) ((Map<?, ?>) dart.call("rando/exam_assets", "stageOffline", stage).value).get("bundleId");
        // The first open succeeds, so the refusal below comes only from rewriting the package.
        assertEquals("success", dart.call("rando/exam_assets", "openOffline", scope("bundleId", bundleId)).kind);

        // A package sealed on disk whose digest is not the manifest's is not handed out.
        dart.activity.examAssets.store.writeEncrypted(bundleId, "package", pkg.replace("}", ",\"x\":1}").getBytes(StandardCharsets.UTF_8));
        assertEquals("EXAM_ASSETS_OFFLINE", dart.call("rando/exam_assets", "openOffline", scope("bundleId", bundleId)).code);

        // A flipped byte in a prepared asset fails its seal, so it is not copied into a bundle.
        File asset = new File(dart.activity.getNoBackupFilesDir(), "exam-prepared-v1/" + prepared).listFiles()[0];
        byte[] sealed = Files.readAllBytes(asset.toPath());
        // Flips the lowest bit of byte 20 of the sealed file.
        sealed[20] ^= 1;
        Files.write(asset.toPath(), sealed);
        // The second stageOffline differs from the first only in sessionGeneration gen-2; besides
        // that, only the flipped asset byte has changed between the two calls.
        stage.put("sessionGeneration", "gen-2");
        assertEquals("EXAM_ASSETS_OFFLINE", dart.call("rando/exam_assets", "stageOffline", stage).code);
    }
}
