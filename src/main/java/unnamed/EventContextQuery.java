/*
 * Runs one of two store queries for a transport context, picked by kind. Kind 0 answers, as a
 * Boolean, whether any event row is linked to the context. Every other kind hands a StoreQuery of
 * kind 4 to the store's own transaction runner.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class EventContextQuery implements StoreOperation {
  public final int kind;
  public final StoreAccess storeAccess;
  public final TransportContext transportContext;

  public EventContextQuery(StoreAccess storeAccess, TransportContext transportContext, int kind) {
    this.kind = kind;
    this.storeAccess = storeAccess;
    this.transportContext = transportContext;
  }

  @Override
  public final Object runQuery() {
    StoreAccess storeAccess = this.storeAccess;
    TransportContext transportContext = this.transportContext;
    switch (this.kind) {
      case 0:
        {
          EventStore store = storeAccess.store;
          SQLiteDatabase db = store.getDatabase();
          db.beginTransaction();
          try {
            Long contextId = EventStore.getContextId(db, transportContext);
            // A context with no id cannot have events, so the transaction is still marked
            // successful and false is returned without a second query.
            if (contextId == null) {
              db.setTransactionSuccessful();
              return Boolean.FALSE;
            }
            Cursor cursor =
                store
                    .getDatabase()
                    .rawQuery(
                        "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                        new String[] {contextId.toString()});
            try {
              Boolean found = Boolean.valueOf(cursor.moveToNext());
              cursor.close();
              // Marked successful only after the cursor is read, so a failure leaves the
              // transaction unmarked and endTransaction rolls it back.
              db.setTransactionSuccessful();
              return found;
            } catch (Throwable error) {
              cursor.close();
              throw error;
            }
          } finally {
            db.endTransaction();
          }
        }
      default:
        {
          EventStore store = storeAccess.store;
          // Fails with NullPointerException on a missing store before any query is built.
          store.getClass();
          return store.runInTransaction(new StoreQuery(4, store, transportContext));
        }
    }
  }
}
