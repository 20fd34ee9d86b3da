/*
 * One pass over the source fills the header, updates the hash and writes the copy together.
 * Verification happens only after both streams are closed. Whatever happens, a single
 * DocumentPreparationTask is posted through handler.mainHandler.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Copies a stored chat PDF to cache/chat-document-viewer/<sha256>-<serial>.pdf for a viewer app,
 * checking on the way that the copy has the announced size and SHA-256 and starts like a PDF.
 * The result goes to DocumentPreparationTask on the main thread; a copy that a cancel overtook
 * counts as unverified.
 */
public final class DocumentCopyTask implements Runnable {
    public final ChatMediaHandler handler;
    public final String digest;
    public final File source;
    public final long bytes;
    public final ResultCallback result;
    public final int serial;
    public final String name;

    public DocumentCopyTask(ChatMediaHandler handler, String digest, File source, long bytes, ResultCallback result, int serial, String name) {
        this.handler = handler;
        this.digest = digest;
        this.source = source;
        this.bytes = bytes;
        this.result = result;
        this.serial = serial;
        this.name = name;
    }

    @Override
    public void run() {
        // Created before the try so that the target path reaches DocumentPreparationTask even when
        // copying fails part way.
        FileHolder copy = new FileHolder();
        boolean verified = false;
        try {
            File dir = new File(handler.activity.getCacheDir(), "chat-document-viewer");
            // The result of mkdirs is ignored; if the directory is missing, FileOutputStream
            // throws and the copy is unverified.
            dir.mkdirs();
            File target = new File(dir, digest + "-" + serial + ".pdf");
            copy.value = target;
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] head = new byte[5];
            long total = 0L;
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                int read;
                // Stops at end of stream, when documentSerial changes, or once total exceeds
                // bytes. For example, with bytes 100000 the loop stops after 131072 bytes have
                // been written, and total then fails the size check.
                while ((read = in.read(buffer)) >= 0 && handler.documentSerial == serial && total <= bytes) {
                    if (total < head.length) {
                        // Copies min(read, 5 - total) bytes at offset total, so a first read of 3
                        // bytes is completed by the next read.
                        System.arraycopy(buffer, 0, head, (int) total, (int) Math.min(read, head.length - total));
                    }
                    sha256.update(buffer, 0, read);
                    out.write(buffer, 0, read);
                    total += read;
                }
            }
            // The serial is checked again because a cancel may arrive after the loop has finished.
            verified = handler.documentSerial == serial && total == bytes
                    && Arrays.equals(head, "%PDF-".getBytes(StandardCharsets.US_ASCII))
                    && hex(sha256.digest()).equals(digest);
        } catch (Exception e) {
            verified = false;
        }
        handler.mainHandler.post(new DocumentPreparationTask(handler, result, copy, verified, serial, name));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low nibble, in lowercase: 0xAB becomes "ab", so
            // digest must also be lowercase to match.
            text.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return text.toString();
    }
}
