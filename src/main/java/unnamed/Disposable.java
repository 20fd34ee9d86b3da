package unnamed;

/** A handle whose dispose() undoes a registration. */
public interface Disposable {
    void dispose();
}
