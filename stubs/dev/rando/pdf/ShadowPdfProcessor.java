package dev.rando.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's PDF engine (pdfium, native code that Robolectric does not have), as a
 * Robolectric shadow of SDK 35's PdfProcessor, which Android's PdfRenderer hands on to. The
 * document is loaded and drawn by Apache PDFBox; registered for every Robolectric run in
 * robolectric.properties.
 */
@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {
    private PDDocument document;

    @Implementation
    protected void __constructor__() {
        // The real constructor loads pdfium.
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // The descriptor stays open: PdfRenderer closes it.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) > 0) {
        }
        document = Loader.loadPDF(bytes.array());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int page) {
        PDPage pdPage = document.getPage(page);
        return Math.round(pdPage.getRotation() % 180 == 0 ? pdPage.getCropBox().getWidth() : pdPage.getCropBox().getHeight());
    }

    @Implementation
    protected int getPageHeight(int page) {
        PDPage pdPage = document.getPage(page);
        return Math.round(pdPage.getRotation() % 180 == 0 ? pdPage.getCropBox().getHeight() : pdPage.getCropBox().getWidth());
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    /** Draws the page over the bitmap's pixels, by default scaled to fill destClip (or the whole bitmap). */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params, boolean renderFormFields) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect clip = destClip != null ? destClip : new Rect(0, 0, width, height);
        AffineTransform pageToBitmap;
        if (transform == null) {
            pageToBitmap = AffineTransform.getTranslateInstance(clip.left, clip.top);
            pageToBitmap.scale(clip.width() / (double) getPageWidth(page), clip.height() / (double) getPageHeight(page));
        } else {
            float[] m = new float[9];
            transform.getValues(m);
            pageToBitmap = new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
        }
        // The page is drawn on a clear layer (PDFBox clears the page's area first), then over the bitmap.
        BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = layer.createGraphics();
        graphics.setBackground(new Color(0, true));
        graphics.clipRect(clip.left, clip.top, clip.width(), clip.height());
        graphics.transform(pageToBitmap);
        new PDFRenderer(document).renderPageToGraphics(page, graphics);
        graphics.dispose();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        graphics = image.createGraphics();
        graphics.drawImage(layer, 0, 0, null);
        graphics.dispose();
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        if (document != null) {
            document.close();
            document = null;
        }
    }
}
