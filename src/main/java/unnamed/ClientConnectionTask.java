package unnamed;

import android.os.Bundle;

public final class ClientConnectionTask extends BaseConnectionCallback {
    public final com.google.android.gms.common.internal.BaseGmsClient client;

    public ClientConnectionTask(final com.google.android.gms.common.internal.BaseGmsClient client, final int code, final Bundle bundle) {
        super(client, code, bundle);
        this.client = client;
    }

    @Override
    public final boolean dispatchSuccess() {
        // Success always hands the fixed ConnectionResult.RESULT_SUCCESS to the client's progress
        // callbacks, while failure forwards the received result to the same receiver.
        this.client.connectionProgressReportCallbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
        return true;
    }

    @Override
    public final void onFailure(final ConnectionResult connectionResult) {
        this.client.connectionProgressReportCallbacks.onReportServiceBinding(connectionResult);
        System.currentTimeMillis();
    }
}
