/*
 * Lists the row ids of the events stored for one transport context. It first looks up the
 * context's id in the store's database, then selects the event rows that carry that id.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Store work for one transport context, by kind: 4 lists the ids of the events stored for it.
 */
public final class StoreQuery implements StoreOperation {
    public final int kind;
    public final EventStore store;
    public final TransportContext context;

    public StoreQuery(int kind, EventStore store, TransportContext context) {
        this.kind = kind;
        this.store = store;
        this.context = context;
    }

    @Override
    public Object runQuery() {
        ArrayList<Long> ids = new ArrayList<>();
        Long contextId = EventStore.getContextId(store.getDatabase(), context);
        // A context with no row in the database has no events, so the empty list is returned
        // without querying.
        if (contextId == null) {
            return ids;
        }
        Cursor cursor = store.getDatabase().rawQuery("SELECT _id FROM events WHERE context_id = ?",
                new String[] {contextId.toString()});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            // The cursor is closed in the finally block even when reading a row throws.
            cursor.close();
        }
        return ids;
    }
}
