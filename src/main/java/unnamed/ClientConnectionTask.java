package unnamed;

import android.os.Bundle;

public final class ClientConnectionTask extends BaseConnectionCallback {
    public final com.google.android.gms.common.internal.a client;

    public ClientConnectionTask(final com.google.android.gms.common.internal.a client, final int code, final Bundle bundle) {
        super(client, code, bundle);
        this.client = client;
    }

    @Override
    public final boolean dispatchSuccess() {
        // Success always hands the fixed ConnectionResult.RESULT_SUCCESS to client.i, while failure forwards the received
        // result to the same receiver.
        this.client.i.a(ConnectionResult.RESULT_SUCCESS);
        return true;
    }

    @Override
    public final void onFailure(final ConnectionResult connectionResult) {
        this.client.i.a(connectionResult);
        System.currentTimeMillis();
    }
}
