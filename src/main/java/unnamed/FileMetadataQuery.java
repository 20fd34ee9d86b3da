/*
 * Looks up a content URI's display name and size under a cancellation signal and returns them as
 * Metadata. The defaults are the name file and a null size. The cursor is registered as the
 * callback's cancel action and is closed on both the normal and the failing path.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public final class FileMetadataQuery implements LongSupplier {
    public final ChatMediaHandler handler;
    public final Uri uri;
    public final CancellationSignal cancellationSignal;
    public final PickCallback callback;

    public FileMetadataQuery(ChatMediaHandler handler, Uri uri, CancellationSignal cancellationSignal, PickCallback callback) {
        this.handler = handler;
        this.uri = uri;
        this.cancellationSignal = cancellationSignal;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        PickCallback callback = this.callback;
        ContentResolver contentResolver = this.handler.activity.getContentResolver();
        String[] projection = {"_display_name", "_size"};

        // ContentResolver.query can return null; the defaults are then returned unchanged.
        Cursor cursor = contentResolver.query(this.uri, projection, null, null, null, this.cancellationSignal);
        String name = "file";
        Long size = null;
        if (cursor != null) {
            try {
                callback.setCancelAction(new CursorHolder(4, cursor));
                // Anything ensureActive or the reads throw lands in the catch below, which closes
                // the cursor before rethrowing.
                callback.ensureActive();
                // Only the first row is read; an empty cursor keeps both defaults.
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    // getColumnIndex gives -1 for a missing column, which leaves that default in
                    // place.
                    if (nameIndex >= 0) {
                        String displayName = cursor.getString(nameIndex);
                        if (displayName != null) {
                            name = displayName;
                        }
                    }
                    // A null size cell stays null instead of reading as 0. For example, a row with
                    // a null name and size 2048 yields Metadata(file, 2048).
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        size = Long.valueOf(cursor.getLong(sizeIndex));
                    }
                }
            } catch (Throwable thrown) {
                try {
                    cursor.close();
                } catch (RuntimeException closeError) {
                    // A close failure is attached as suppressed, so the original throwable is the
                    // one that propagates.
                    thrown.addSuppressed(closeError);
                }
                throw thrown;
            }
            cursor.close();
        }

        return new Metadata(name, size);
    }
}
