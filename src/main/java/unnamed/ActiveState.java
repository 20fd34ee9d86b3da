/*
 * Shared, stateless job-state marker whose text form is Active.
 */
package unnamed;

public final class ActiveState implements JobStateMarker {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}
