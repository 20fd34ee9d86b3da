/*
 * Tracks whether true and false flags have been seen and answers each call with TRUE, FALSE or
 * null, depending on the mode and that history.
 */
package unnamed;

public final class FlagTracker {
    public boolean seenFalse;
    public boolean seenTrue;
    public boolean strict;

    public FlagTracker(boolean strict, boolean sawTrue) {
        this.seenTrue = sawTrue;
        this.strict = strict;
    }

    public final Boolean evaluate(boolean flag) {
        if (this.strict) {
            // Strict mode always answers TRUE; a true counts only if it comes before the first
            // false.
            if (flag && !this.seenFalse) {
                this.seenTrue = true;
            }
            if (!flag) {
                this.seenFalse = true;
            }
            return Boolean.TRUE;
        } else if (this.seenFalse) {
            this.seenFalse = false;
            if (!this.seenTrue) {
                return Boolean.FALSE;
            } else {
                return null;
            }
        } else {
            if (flag) {
                this.seenTrue = true;
            }
            return null;
        }
    }
}
