package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Wraps a Play services Status; all of its behaviour comes from ApiException.
 */
public final class StatusException extends ApiException {
    public StatusException(Status status) {
        super(status);
    }
}
