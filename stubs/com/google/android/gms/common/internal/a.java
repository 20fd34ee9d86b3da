/*
 * Stand-in for Play services' BaseGmsClient, under the short name (and member names) the tree's
 * clients use: the client of one Play services service. Play services does not run in this build,
 * so no client here binds; it keeps what its subclasses and callers read.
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

public abstract class a {
    /** The service id. */
    public final int p;
    /** Told the outcome of binding the service. */
    public ProgressCallbacks i;
    /** What the connected service told the client; null while not connected. */
    public ConnectionInfo v;

    public a(Context context, Looper looper, int serviceId, ClientSettings settings, ConnectionListener connectionListener, ConnectionListener failedListener) {
        this.p = serviceId;
    }

    /** Whether a connection is being made; no client here binds, so none ever is. */
    public boolean m() {
        return false;
    }

    /** The service's interface on the given binder. */
    public abstract IInterface a(IBinder binder);

    /** The features the client needs. */
    public abstract RegisterCommand[] d();

    /** Extra arguments of the service request. */
    public Bundle e() {
        return new Bundle();
    }

    /** The lowest Play services version the client works with. */
    public abstract int f();

    /** The service's interface descriptor. */
    public abstract String i();

    /** The action that starts the service. */
    public abstract String j();

    /** Whether the client's calls are reported to telemetry. */
    public boolean k() {
        return false;
    }

    /** Told whether binding the service succeeded. */
    public interface ProgressCallbacks {
        void a(ConnectionResult result);
    }
}
