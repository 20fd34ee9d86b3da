/*
 * Callback handed a PendingTask; it returns nothing.
 */
package unnamed;

public interface ResultCallback2 {
  void accept(PendingTask task);
}
