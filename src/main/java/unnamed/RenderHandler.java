package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * PlanPdfService's message handler. A message carries "input" (the PDF), "output" (a writable
 * file) and "page"; the page is rendered with PdfRenderer at up to twice its point size, at most
 * 2048 px on its longer side, written to output as PNG, and {ok, pages, width, height} is sent to
 * replyTo. Any failure answers ok=false.
 */
public final class RenderHandler extends Handler {
    public final int kind;
    public final boolean flag;

    public RenderHandler(Looper looper, int kind, boolean flag) {
        super(looper);
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle reply = new Bundle();
        reply.putBoolean("ok", false);
        try {
            Bundle data = message.getData();
            ParcelFileDescriptor input = data.getParcelable("input");
            ParcelFileDescriptor output = data.getParcelable("output");
            int index = data.getInt("page", -1);
            // PdfRenderer closes the descriptor it is given, so it gets its own copy.
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.dup(input.getFileDescriptor()))) {
                int pages = renderer.getPageCount();
                if (index < 0 || index >= pages) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Bitmap bitmap;
                try (PdfRenderer.Page page = renderer.openPage(index)) {
                    float scale = Math.min(2f, 2048f / Math.max(page.getWidth(), page.getHeight()));
                    int width = Math.max(1, Math.min(2048, Math.round(page.getWidth() * scale)));
                    int height = Math.max(1, Math.min(2048, Math.round(page.getHeight() * scale)));
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)) {
                    throw new IllegalStateException("Check failed.");
                }
                // Written through the app's own descriptor (not a duplicate), left open for the app.
                FileChannel channel = new FileOutputStream(output.getFileDescriptor()).getChannel();
                channel.truncate(0);
                ByteBuffer buffer = ByteBuffer.wrap(png.toByteArray());
                while (buffer.hasRemaining()) {
                    channel.write(buffer, buffer.position());
                }
                channel.force(true);
                reply.putBoolean("ok", true);
                reply.putInt("pages", pages);
                reply.putInt("width", bitmap.getWidth());
                reply.putInt("height", bitmap.getHeight());
                bitmap.recycle();
            }
        } catch (Throwable e) {
            // Errors too (an OutOfMemoryError for the bitmap): the app still gets its answer.
            reply.putBoolean("ok", false);
        }
        try {
            Message answer = Message.obtain();
            answer.setData(reply);
            message.replyTo.send(answer);
        } catch (Exception ignored) {
            // The app side unbound or died; its timeout answers the call.
        }
    }
}
