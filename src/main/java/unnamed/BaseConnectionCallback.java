package unnamed;

import android.os.Bundle;

/**
 * The answer to a Play services client's bind (status code and extras): run, it reports success
 * through dispatchSuccess, or the failure as a ConnectionResult.
 */
public abstract class BaseConnectionCallback implements Runnable {
    public final com.google.android.gms.common.internal.BaseGmsClient client;
    public final int code;
    public final Bundle bundle;

    public BaseConnectionCallback(com.google.android.gms.common.internal.BaseGmsClient client, int code, Bundle bundle) {
        this.client = client;
        this.code = code;
        this.bundle = bundle;
    }

    public abstract boolean dispatchSuccess();

    public abstract void onFailure(ConnectionResult result);

    @Override
    public void run() {
        if (code != 0) {
            onFailure(new ConnectionResult(code));
        } else if (!dispatchSuccess()) {
            // 8 is INTERNAL_ERROR: the service answered but could not be used.
            onFailure(new ConnectionResult(8));
        }
    }
}
