/*
 * Holds a value and a result, both starting at the shared UNINITIALIZED sentinel, plus a lock
 * object.
 */
package unnamed;

public class LazyField {

    public static final Object UNINITIALIZED = new Object();

    public final Object lock = new Object();

    public volatile Object value;

    public volatile Object result;

    public LazyField() {
        new LazyInit();
        this.result = this.value = UNINITIALIZED;
    }
}
