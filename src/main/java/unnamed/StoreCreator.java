/*
 * Names the on-disk file of a preferences data store, placing it under the application's files
 * directory so that any Context given resolves to the same path.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Kind 0 names the file of a preferences store: files/datastore/<name>.preferences_pb. */
public final class StoreCreator {
    public final int kind;
    public final Context context;
    public final StoreBuilder builder;

    public StoreCreator(int kind, Context context, StoreBuilder builder) {
        this.kind = kind;
        this.context = context;
        this.builder = builder;
    }

    public File produce() {
        // The store name is put in as it stands, so a builder named "settings" gives
        // files/datastore/settings.preferences_pb.
        return new File(context.getApplicationContext().getFilesDir(), "datastore/" + builder.name + ".preferences_pb");
    }
}
