package unnamed;

/** Holds the one store of a data store name, which is made under lock on first use. */
public final class StoreBuilder {
    public final String name;
    public final CorruptionHandler corruptionHandler;
    public final ContextProvider migrations;
    public final FileState scope;
    public final Object lock = new Object();
    public volatile StoreDelegate store;

    public StoreBuilder(String name, CorruptionHandler corruptionHandler, ContextProvider migrations, FileState scope) {
        this.name = name;
        this.corruptionHandler = corruptionHandler;
        this.migrations = migrations;
        this.scope = scope;
    }
}
