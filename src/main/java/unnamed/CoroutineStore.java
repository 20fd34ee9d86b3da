package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * A data store over one file. The data is read once, then kept; the init tasks (migrations) run
 * after the first read. Updates run one at a time and are written before they are kept. An update
 * started from inside another update of the same store fails (see ScopedDataStore).
 */
public final class CoroutineStore {
    private static final ThreadLocal<ScopedDataStore> UPDATING = new ThreadLocal<>();

    public final ProduceFile storage;
    public final List initTasks;
    public final CorruptionHandler corruptionHandler;
    public final FileState scope;
    private ResultHolder data;

    public CoroutineStore(ProduceFile storage, List initTasks, CorruptionHandler corruptionHandler, FileState scope) {
        this.storage = storage;
        this.initTasks = initTasks;
        this.corruptionHandler = corruptionHandler;
        this.scope = scope;
    }

    public synchronized ResultHolder getData() {
        if (data == null) {
            try {
                try {
                    data = storage.read();
                } catch (IOException | RuntimeException corrupt) {
                    if (!storage.file().exists()) {
                        throw corrupt;
                    }
                    ResultHolder replacement = corruptionHandler.handleCorruption(corrupt);
                    storage.write(replacement);
                    data = replacement;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (Object task : initTasks) {
                ((MigrationList) task).migrate(this);
            }
        }
        return data;
    }

    /** Stores what transform makes of the current data, and returns it. */
    public synchronized ResultHolder updateData(DataUpdate transform) {
        ScopedDataStore outer = UPDATING.get();
        if (outer != null) {
            outer.checkNotUpdating(this);
        }
        UPDATING.set(new ScopedDataStore(outer, this));
        try {
            ResultHolder next = (ResultHolder) transform.invoke(getData());
            next.frozen = true;
            storage.write(next);
            data = next;
            return next;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            UPDATING.set(outer);
        }
    }
}
