package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Wraps a Play services Status; all of its behaviour comes from StatusBackedException.
 */
public final class StatusException extends StatusBackedException {
    public StatusException(Status status) {
        super(status);
    }
}
