/*
 * Exposes a readiness flag and the current Config state.
 */
package unnamed;

public interface StateSource {
    boolean  isReady();
    Config getState();

}
