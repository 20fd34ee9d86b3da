/*
 * Carries one step of a chat-media import, chosen by kind. Kind 1 is the work PickCallback.run
 * invokes: it checks the picked content's type and size, copies it into a temp file under the
 * cache and returns the outcome, turning an IOException into "pick_failed". Kind 0 posts the
 * outcome it receives, together with arg, to the main thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The steps of a chat-media import. Kind 1 (arg: the picked Uri) copies the file into
 * cache/chat-imports and returns the PickOutcome; kind 0 (arg: the PendingPick) hands the outcome
 * to the main thread, where TaskRunnable kind 0 answers the pick.
 */
public final class PickStep {
    /** The largest file an import accepts: 50 MiB, as for stored chat media. */
    public static final long MAX_BYTES = 52428800L;

    public final ChatMediaHandler handler;
    public final Object arg;
    public final int kind;

    public PickStep(ChatMediaHandler handler, Object arg, int kind) {
        this.handler = handler;
        this.arg = arg;
        this.kind = kind;
    }

    public final Object invoke(Object value) {
        if (kind == 0) {
            handler.mainHandler.post(new TaskRunnable(handler, arg, value, 0));
            return null;
        }
        try {
            return importFile((PickCallback) value);
        } catch (IOException e) {
            return new PickOutcome(null, "pick_failed");
        }
    }

    private PickOutcome importFile(PickCallback job) throws IOException {
        Uri uri = (Uri) arg;
        ContentResolver resolver = handler.activity.getContentResolver();
        String extension = extensionFor(resolver.getType(uri));
        // Only PDF, PNG, JPEG and WebP are accepted, and any other or null type ends the import
        // before any query or copy.
        if (extension == null) {
            return new PickOutcome(null, "pick_unsupported");
        }
        // The query is given the job's cancellation signal and the job itself.
        Metadata metadata = (Metadata) new FileMetadataQuery(handler, uri, job.signal, job).invoke();
        // A null size leaves the check to the copy loop, while a reported size of 0 or of 60 MiB
        // is refused here.
        if (metadata.bytes != null && (metadata.bytes < 1L || metadata.bytes > MAX_BYTES)) {
            return new PickOutcome(null, "pick_too_large");
        }
        File dir = new File(handler.activity.getCacheDir(), "chat-imports");
        dir.mkdirs();
        // From here on the temp file exists, so the finally block deletes it on every path that
        // does not set kept, including early returns and exceptions.
        File target = File.createTempFile("import-", extension, dir);
        boolean kept = false;
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return new PickOutcome(null, "pick_failed");
            }
            // Registering the stream lets fail() close it while a read may still be waiting.
            job.setCancelAction(in);
            long total = 0L;
            try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    // A failed job throws CancellationException here, which is not an IOException,
                    // so it passes through invoke to PickCallback.run.
                    job.ensureActive();
                    total += read;
                    // The count is checked before the write, so a 52428801-byte stream stops at
                    // the chunk that crosses the limit and that chunk is never written.
                    if (total > MAX_BYTES) {
                        return new PickOutcome(null, "pick_too_large");
                    }
                    out.write(buffer, 0, read);
                }
            }
            // One more check after the streams close catches a failure that arrived during the
            // last chunk.
            job.ensureActive();
            // An empty stream is refused even when the provider gave no size.
            if (total < 1L) {
                return new PickOutcome(null, "pick_failed");
            }
            kept = true;
            return new PickOutcome(new PickedFile(target, displayName(metadata.name)), null);
        } finally {
            if (!kept) {
                target.delete();
            }
        }
    }

    private static String extensionFor(String mime) {
        if (mime == null) {
            return null;
        }
        switch (mime) {
            case "application/pdf":
                return ".pdf";
            case "image/png":
                return ".png";
            case "image/jpeg":
                return ".jpg";
            case "image/webp":
                return ".webp";
            default:
                return null;
        }
    }

    /** The name without control, path-separator or bidi-override characters, at most 160 long. */
    private static String displayName(String name) {
        String clean = name.replaceAll("[\\p{Cntrl}/\\\\\\u202a-\\u202e\\u2066-\\u2069]", "_");
        if (clean.length() > 160) {
            clean = clean.substring(0, 160);
        }
        // The name is cut to length before the blank test, and the name that is kept is not
        // trimmed.
        return clean.trim().isEmpty() ? "file" : clean;
    }
}
