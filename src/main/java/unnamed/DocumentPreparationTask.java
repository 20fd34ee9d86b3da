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

    public DocumentPreparationTask(ChatMediaHandler chatMediaHandler, ResultCallback result, FileHolder fileHolder, boolean z, int i, String str) {
        this.handler = chatMediaHandler;
        this.result = result;
        this.fileHolder = fileHolder;
        this.verified = z;
        this.serial = i;
        this.displayName = str;
    }

    @Override
    public final void run() {
        FileHolder fileHolder = this.fileHolder;
        ResultCallback result = this.result;
        ChatMediaHandler chatMediaHandler = this.handler;
        String str = this.displayName;
        // If another request has replaced this one as pending, the prepared file is deleted and
        // this result is left unanswered.
        if (chatMediaHandler.pendingDocumentResult != result) {
            File file = (File) fileHolder.value;
            if (file != null) {
                file.delete();
                return;
            }
            return;
        }
        // Clearing the pending result first means this result gets exactly one answer: success or
        // one error.
        chatMediaHandler.pendingDocumentResult = null;
        // Success needs a verified file, a handler that is not disposed, a serial that is still
        // current and enabledCheck true. Otherwise the file is deleted and the owner cleared.
        if (this.verified && !chatMediaHandler.disposed && this.serial == chatMediaHandler.documentSerial && ((Boolean) chatMediaHandler.enabledCheck.invoke()).booleanValue()) {
            try {
                Context context = chatMediaHandler.activity;
                // The authority is the package name plus ".chatdocuments", e.g. package "app"
                // gives "app.chatdocuments". The display name travels as a query parameter.
                String authority = context.getPackageName() + ".chatdocuments";
                Object file = fileHolder.value;
                file.getClass();
                Uri uri = FileUris.getUriForFile(context, authority, (File) file).buildUpon().appendQueryParameter("displayName", str).build();
                uri.getClass();
                chatMediaHandler.documentFile = (File) fileHolder.value;
                chatMediaHandler.documentUri = uri;
                result.success(null);
            } catch (Exception unused) {
                File file2 = (File) fileHolder.value;
                if (file2 != null) {
                    file2.delete();
                }
                chatMediaHandler.documentOwner = null;
                result.error("document_unavailable", "Document preparation failed", null);
            }
        } else {
            File file3 = (File) fileHolder.value;
            if (file3 != null) {
                file3.delete();
            }
            chatMediaHandler.documentOwner = null;
            result.error("document_unavailable", "Document verification interrupted", null);
        }
    }
}
