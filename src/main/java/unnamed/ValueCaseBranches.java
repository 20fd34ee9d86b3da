package unnamed;

/**
 * Maps the ordinal of a PreferenceValue value case to the branch PreferencesSerializer takes for it:
 * boolean 1, float 2, double 3, integer 4, long 5, string 6, string set 7, bytes 8, not set 9.
 */
public final class ValueCaseBranches {
    /** By ordinal: boolean, float, integer, long, string, string set, double, bytes, not set. */
    public static final int[] BRANCH_BY_ORDINAL = {1, 2, 4, 5, 6, 7, 3, 8, 9};

    private ValueCaseBranches() {
    }
}
