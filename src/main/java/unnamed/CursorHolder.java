package unnamed;

import android.database.Cursor;

/** A cancel action of an import (kind 4): closes the cursor it holds. */
public final class CursorHolder implements Runnable {
    public final int kind;
    public final Cursor cursor;

    public CursorHolder(int kind, Cursor cursor) {
        this.kind = kind;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        cursor.close();
    }
}
