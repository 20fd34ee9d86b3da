/*
 * Wraps a throwable so that a failure can be passed around and compared as a value; equality goes
 * by the wrapped exception.
 */
package unnamed;

import java.io.Serializable;

/** The failed outcome of a computation (Kotlin's Result.Failure), holding its exception. */
public final class ResultFailure implements Serializable {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResultFailure && java.util.Objects.equals(exception, ((ResultFailure) other).exception);
    }

    @Override
    public int hashCode() {
        return exception.hashCode();
    }

    @Override
    public String toString() {
        // For example, an IOException with message "x" prints as "Failure(java.io.IOException:
        // x)".
        return "Failure(" + exception + ")";
    }
}
