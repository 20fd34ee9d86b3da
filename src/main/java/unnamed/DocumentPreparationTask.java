/*
 * Finishes a pending document request on the handler. A stale task only deletes its file; a
 * current one either publishes the file as a content URI or reports an error. The task answers
 * only if the handler's pendingDocumentResult is still its own callback, and it clears that field
 * before replying so the callback is answered once. Success also needs the verification flag, a
 * handler that is not disposed, a matching document serial and a true enabledCheck.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class DocumentPreparationTask implements Runnable {

    public final ChatMediaHandler handler;

    public final ResultCallback result;

    public final FileHolder fileHolder;

    public final boolean verified;

    public final int serial;

    public final String displayName;

    public DocumentPreparationTask(ChatMediaHandler handler, ResultCallback result, FileHolder fileHolder, boolean verified, int serial, String displayName) {
        this.handler = handler;
        this.result = result;
        this.fileHolder = fileHolder;
        this.verified = verified;
        this.serial = serial;
        this.displayName = displayName;
    }

    @Override
    public final void run() {
        FileHolder fileHolder = this.fileHolder;
        ResultCallback result = this.result;
        ChatMediaHandler handler = this.handler;
        // Another request has replaced this one, so its file is discarded and its callback gets no
        // reply.
        if (handler.pendingDocumentResult != result) {
            File file = (File) fileHolder.value;
            if (file != null) {
                file.delete();
                return;
            }
            return;
        }
        handler.pendingDocumentResult = null;
        if (this.verified && !handler.disposed && this.serial == handler.documentSerial && ((Boolean) handler.enabledCheck.invoke()).booleanValue()) {
            try {
                Context context = handler.activity;
                String authority = context.getPackageName() + ".chatdocuments";
                Object file = fileHolder.value;
                // A null file throws here, and the catch then reports document_unavailable after
                // clearing documentOwner.
                file.getClass();
                // The displayName query parameter carries the name to show alongside the file's
                // content URI.
                Uri uri = FileUris.getUriForFile(context, authority, (File) file).buildUpon().appendQueryParameter("displayName", this.displayName).build();
                uri.getClass();
                handler.documentFile = (File) fileHolder.value;
                handler.documentUri = uri;
                result.success(null);
            } catch (Exception unused) {
                File file = (File) fileHolder.value;
                if (file != null) {
                    file.delete();
                }
                handler.documentOwner = null;
                result.error("document_unavailable", "Document preparation failed", null);
            }
        } else {
            File file = (File) fileHolder.value;
            if (file != null) {
                file.delete();
            }
            handler.documentOwner = null;
            result.error("document_unavailable", "Document verification interrupted", null);
        }
    }
}
