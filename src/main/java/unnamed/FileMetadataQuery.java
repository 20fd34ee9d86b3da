package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public final class FileMetadataQuery implements LongSupplier {
    public final ChatMediaHandler context;
    public final Uri uri;
    public final CancellationSignal cancellationSignal;
    public final PickCallback consumer;

    public FileMetadataQuery(ChatMediaHandler session, Uri uri, CancellationSignal cancellationSignal, PickCallback callback) {
        this.context = session;
        this.uri = uri;
        this.cancellationSignal = cancellationSignal;
        this.consumer = callback;
    }

    /**
     * Defaults to the name "file" and a null size when there is no cursor, no row, no column or a
     * null value.
     */
    @Override
    public final Object invoke() {
        PickCallback callback = this.consumer;
        ContentResolver contentResolver = this.context.activity.getContentResolver();
        String[] projection = {"_display_name", "_size"};

        // query returns null when the provider gives no cursor. That case keeps the defaults.
        Cursor query = contentResolver.query(this.uri, projection, null, null, null, this.cancellationSignal);
        String str = "file";
        Long l = null;
        if (query != null) {
            try {
                // The cursor is handed over as the cancel action before the active check, so a
                // cancellation here can still reach it.
                callback.setCancelAction(new CursorHolder(4, query));
                callback.ensureActive();
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("_display_name");
                    int columnIndex2 = query.getColumnIndex("_size");
                    // getColumnIndex returns -1 for a column the provider does not supply.
                    if (columnIndex >= 0) {
                        String string = query.getString(columnIndex);
                        if (string != null) {
                            str = string;
                        }
                    }
                    // An unknown size stays null rather than 0.
                    if (columnIndex2 >= 0 && !query.isNull(columnIndex2)) {
                        l = Long.valueOf(query.getLong(columnIndex2));
                    }
                }
            } catch (Throwable th) {
                // Closes the cursor, then rethrows, including a cancellation from ensureActive.
                try {
                    query.close();
                } catch (RuntimeException closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            query.close();
        }

        return new Metadata(str, l);
    }
}
