package unnamed;

import java.util.Collections;

/**
 * The data store's defaults for a DataStoreHolder. Kind 0 gives the empty preferences that
 * replace a corrupt file; kind 1 gives the migrations for a context, of which there are none.
 */
public final class ContextProvider {
    public final DataStoreHolder holder;
    public final int kind;

    public ContextProvider(DataStoreHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    public Object resolve(Object input) {
        switch (kind) {
            case 0:
                return new ResultHolder(true);
            default:
                return Collections.emptyList();
        }
    }
}
