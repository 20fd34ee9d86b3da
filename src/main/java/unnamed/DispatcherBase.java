package unnamed;

import java.io.Closeable;

/** A dispatcher that owns its threads and can be closed. By default it runs a block in place. */
public abstract class DispatcherBase extends ContextElementBase implements Closeable {
    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        block.run();
    }

    @Override
    public void close() {
    }
}
