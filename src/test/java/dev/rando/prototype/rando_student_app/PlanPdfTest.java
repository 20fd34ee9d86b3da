/*
 * Exercises plan_pdf rendering from MainActivity's channel to the real PlanPdfService. Each render
 * reaches the service over a bound Messenger, and Tap is spliced in between to record each
 * request's PDF bytes and page index. pdf builds small, valid PDFs by hand, and assertPage decodes
 * the returned PNG and samples three pixels to check its size and drawing. start creates the
 * service, wraps its binder in Tap, and registers Tap's binder as what binding PlanPdfService
 * yields. The tests cover per-page scaling and reuse of an open document by id. They also cover
 * refusal before the service is reached, one render at a time, cancellation, the 25 second
 * timeout, unbinding and temp-file cleanup.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** "rando/plan_pdf" from MainActivity's start, bound to the real PlanPdfService. */
@RunWith(RobolectricTestRunner.class)
public class PlanPdfTest {
    static final String PLAN = "rando/plan_pdf";
    /**
     * Ids are 32 lowercase hex characters; a short id such as ABC is refused as invalid_pdf.
     */
    static final String ID = "0123456789abcdef0123456789abcdef";
    static final String ID2 = "fedcba9876543210fedcba9876543210";

    /**
     * A PDF written by hand, a page for each width and height in points, each with a black 50 pt
     * square in its lower left corner; with the byte offsets its cross-reference table needs.
     */
    static byte[] pdf(int... sizes) {
        // Sizes come as width, height pairs, so pdf(300, 200, 200, 400) has two pages.
        int pages = sizes.length / 2;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            // Page objects are numbered from 4, after catalog 1, page tree 2 and the shared
            // content stream 3, so page i is object i + 4.
            kids.append(i + 4).append(" 0 R ");
        }
        // PDF content operators: set the fill colour to black, add a 50 by 50 rectangle at the
        // origin, and fill it.
        String square = "0 0 0 rg 0 0 50 50 re f";
        String[] objects = new String[3 + pages];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        // /Length must be the stream's byte count; the content is ASCII, so its char length is its
        // byte length.
        objects[2] = "<< /Length " + square.length() + " >>\nstream\n" + square + "\nendstream";
        for (int i = 0; i < pages; i++) {
            // MediaBox gives the page size in points, and every page draws the same content stream
            // 3.
            objects[3 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + sizes[2 * i] + " " + sizes[2 * i + 1] + "] /Contents 3 0 R >>";
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table has one entry per object plus entry 0, the head of the free list with
        // generation 65535.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each offset is taken before the object is appended, so it points at the object's
            // first byte; the first is 9, the length of "%PDF-1.4\n". Each entry is exactly 20
            // bytes, as the format requires.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must give the byte offset of the xref keyword, which is the body length at
        // this point.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A rendered page: its reply fields, and a PNG of that size with the square drawn in black on white. */
    static void assertPage(DartSide.Reply reply, int pages, int width, int height) throws Exception {
        Map<?, ?> page = (Map<?, ?>) reply.value;
        // The whole reply is the failure message, so a mismatch shows what came back.
        assertEquals(reply.toString(), Arrays.asList(pages, width, height), Arrays.asList(page.get("pages"), page.get("width"), page.get("height")));
        BufferedImage png = ImageIO.read(new ByteArrayInputStream((byte[]) page.get("bytes")));
        assertEquals(Arrays.asList(width, height), Arrays.asList(png.getWidth(), png.getHeight()));
        // At twice the point size, the 50 pt square covers 100 px in the lower left. For a 300 by
        // 200 page rendered at 600 by 400, pixel (10, 390) lies inside the square and (110, 390)
        // just outside it, and (590, 10) is the top right corner. The expected values are opaque
        // black and opaque white.
        assertEquals(0xff000000, png.getRGB(10, height - 10));
        assertEquals(0xffffffff, png.getRGB(110, height - 10));
        assertEquals(0xffffffff, png.getRGB(width - 10, 10));
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Sits between the app and the real service: keeps what each request carries, then passes it on. */
    static final class Tap extends Handler {
        /**
         * The real service's Messenger; each message is forwarded to it after its contents are
         * recorded.
         */
        final Messenger service;
        byte[] input;
        /**
         * Stays -1 until a request arrives.
         */
        int page = -1;
        int requests;

        Tap(Messenger service) {
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message message) {
            requests++;
            page = message.getData().getInt("page");
            ParcelFileDescriptor in = message.getData().getParcelable("input");
            try {
                FileChannel channel = new FileInputStream(in.getFileDescriptor()).getChannel();
                ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
                // Positional reads fill the buffer sized to the channel; the loop ends when the
                // buffer is full or a read returns 0 or -1.
                while (buffer.hasRemaining() && channel.read(buffer, buffer.position()) > 0) {
                }
                input = buffer.array();
                // A copy is sent because the message being handled is still owned by the looper;
                // Message.obtain copies replyTo as well, so the service answers the app directly.
                service.send(Message.obtain(message));
            } catch (Exception e) {
                // Any read or send failure fails the test.
                throw new AssertionError(e);
            }
        }
    }

    PlanPdfService service;
    Tap tap;
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    DartSide start() {
        DartSide dart = new DartSide();
        service = Robolectric.buildService(PlanPdfService.class).create().get();
        tap = new Tap(new Messenger(service.onBind(new Intent())));
        // Binding by this component name now yields Tap's binder, so every request passes through
        // Tap.
        app.setComponentNameAndServiceForBindService(new ComponentName(dart.activity, PlanPdfService.class),
                new Messenger(tap).getBinder());
        return dart;
    }

    static void drainWorker(DartSide dart) throws Exception {
        ((ExecutorService) dart.activity.planPdf.pluginBinding).submit(() -> { }).get();
        dart.idle();
    }

    @Test
    public void renderDrawsEachPageOfThePdfInPlanPdfService() throws Exception {
        DartSide dart = start();
        byte[] pdf = pdf(300, 200, 200, 400);
        // Twice the point size, each page its own.
        assertPage(dart.call(PLAN, "render", args("id", ID, "bytes", pdf, "page", 0)), 2, 600, 400);
        assertArrayEquals(pdf, tap.input);
        assertEquals(0, tap.page);
        // documentId reuses the document opened under ID, so no bytes are sent; page 1 is 200 by
        // 400 pt and renders at 400 by 800.
        assertPage(dart.call(PLAN, "render", args("id", ID2, "documentId", ID, "page", 1)), 2, 400, 800);
        // A page past the last one: the service answers ok=false.
        assertEquals("pdf_unavailable", dart.call(PLAN, "render", args("id", ID2, "documentId", ID, "page", 2)).code);
        // Bound for each request and unbound once it finished; the temp files were unlinked at once.
        assertTrue(app.getBoundServiceConnections().isEmpty());
        // One binding per render, three in all, each unbound after its answer.
        assertEquals(3, app.getUnboundServiceConnections().size());
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list((d, n) -> n.startsWith("rando-plan-")).length);
    }

    @Test
    public void onlyWellFormedRendersOfAnOpenDocumentReachTheService() {
        DartSide dart = start();
        byte[] pdf = pdf(200, 100);
        // Bytes that are not a PDF, page 500 and a malformed id are all refused as invalid_pdf
        // before the service is reached, as the zero count below confirms.
        assertEquals("invalid_pdf", dart.call(PLAN, "render", args("id", ID, "bytes", "not a pdf".getBytes(), "page", 0)).code);
        assertEquals("invalid_pdf", dart.call(PLAN, "render", args("id", ID, "bytes", pdf, "page", 500)).code);
        assertEquals("invalid_pdf", dart.call(PLAN, "render", args("id", "ABC", "bytes", pdf, "page", 0)).code);
        assertEquals(0, tap.requests);
        // One render at a time.
        int first = dart.send(PLAN, "render", args("id", ID, "bytes", pdf, "page", 0));
        assertEquals("invalid_pdf", dart.call(PLAN, "render", args("id", ID2, "bytes", pdf, "page", 0)).code);
        assertEquals("success", dart.await(first).kind);
        // The document stays open under its id for later pages, until closeDocument.
        tap.input = null;
        assertEquals("success", dart.call(PLAN, "render", args("id", ID2, "documentId", ID, "page", 0)).kind);
        assertArrayEquals(pdf, tap.input);
        // documentId must name an open document; ID2 was never opened.
        assertEquals("invalid_pdf", dart.call(PLAN, "render", args("id", ID2, "documentId", ID2, "page", 0)).code);
        assertEquals("success null", dart.call(PLAN, "closeDocument", args("id", ID)).toString());
        assertEquals("invalid_pdf", dart.call(PLAN, "render", args("id", ID2, "documentId", ID, "page", 0)).code);
        // Only the two well-formed renders reached the service.
        assertEquals(2, tap.requests);
    }

    @Test
    public void aCancelledOrTimedOutRenderAnswersPdfUnavailable() throws Exception {
        DartSide dart = start();
        byte[] pdf = pdf(200, 100);
        int render = dart.send(PLAN, "render", args("id", ID, "bytes", pdf, "page", 0));
        // The cancel comes before the render was handed over, so it never binds.
        assertEquals("success null", dart.call(PLAN, "cancel", args("id", ID)).toString());
        assertEquals("pdf_unavailable", dart.await(render).code);
        drainWorker(dart);
        // The cancelled request's pipes were closed without binding.
        assertTrue(app.getBoundServiceConnections().isEmpty() && app.getUnboundServiceConnections().isEmpty());
        assertNull(tap.input);

        // A service that does not answer: the 25 s timeout finishes the render and unbinds.
        shadowOf(service.renderThread.getLooper()).pause();
        render = dart.send(PLAN, "render", args("id", ID2, "bytes", pdf, "page", 0));
        drainWorker(dart);
        dart.idle();
        assertEquals(1, tap.requests);
        // At 24 seconds the render is still pending, and the extra second reaches the 25 second
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertFalse(dart.answered(render));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("pdf_unavailable", dart.await(render).code);
        assertEquals(1, app.getUnboundServiceConnections().size());
        // Restores the render thread's looper so later work on it can run.
        shadowOf(service.renderThread.getLooper()).unPause();
    }

    @Test
    public void leftoverTempFilesAreRemovedAtStart() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Only the files with the prefix and a .tmp suffix should be removed; the .png and
        // other.tmp must stay.
        for (String name : new String[] {"rando-plan-pdf-1.tmp", "rando-plan-page-2.tmp", "rando-plan-pdf-3.png", "other.tmp"}) {
            assertTrue(new File(cache, name).createNewFile());
        }
        // Creating the activity starts the cleanup, and drainWorker waits for it to finish.
        DartSide dart = new DartSide();
        drainWorker(dart);
        String[] left = cache.list((d, n) -> n.startsWith("rando-plan-") || n.equals("other.tmp"));
        Arrays.sort(left);
        assertEquals("[other.tmp, rando-plan-pdf-3.png]", Arrays.toString(left));
    }
}
