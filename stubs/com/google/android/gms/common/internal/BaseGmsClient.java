/*
 * Stand-in for Play services' BaseGmsClient, with the member types of the tree's own copies of
 * Play services classes: the client of one Play services service. Play services does not run in
 * this build, so no client here binds; it keeps what its subclasses and callers read.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import unnamed.ClientSettings;
import unnamed.ConnectionInfo;
import unnamed.ConnectionListener;
import unnamed.ConnectionResult;
import unnamed.RegisterCommand;

public abstract class BaseGmsClient {
    /** The service id. */
    public final int serviceId;
    /** Told the outcome of binding the service. */
    public ConnectionProgressReportCallbacks connectionProgressReportCallbacks;
    /** What the connected service told the client; null while not connected. */
    public ConnectionInfo connectionInfo;

    public BaseGmsClient(Context context, Looper looper, int serviceId, ClientSettings settings, ConnectionListener connectionListener, ConnectionListener failedListener) {
        this.serviceId = serviceId;
    }

    /** Whether a connection is being made; no client here binds, so none ever is. */
    public boolean isConnecting() {
        return false;
    }

    /** The service's interface on the given binder. */
    public abstract IInterface createServiceInterface(IBinder binder);

    /** The features the client needs. */
    public abstract RegisterCommand[] getApiFeatures();

    /** Extra arguments of the service request. */
    public Bundle getGetServiceRequestExtraArgs() {
        return new Bundle();
    }

    /** The lowest Play services version the client works with. */
    public abstract int getMinApkVersion();

    /** The service's interface descriptor. */
    public abstract String getServiceDescriptor();

    /** The action that starts the service. */
    public abstract String getStartServiceAction();

    /** Whether the client's calls are reported to telemetry. */
    public boolean usesClientTelemetry() {
        return false;
    }

    /** Told whether binding the service succeeded. */
    public interface ConnectionProgressReportCallbacks {
        void onReportServiceBinding(ConnectionResult result);
    }
}
