/*
 * A callback contract that receives a PendingTask handle on each event.
 */
package unnamed;

public interface Listener {
    void onEvent(PendingTask handle);
}
