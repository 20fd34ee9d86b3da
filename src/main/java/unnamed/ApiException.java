package unnamed;

import com.google.android.gms.common.api.Status;

/** A Play services call failed with this Status. */
public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        super(status.statusCode + ": " + (status.message != null ? status.message : ""));
        this.status = status;
    }
}
