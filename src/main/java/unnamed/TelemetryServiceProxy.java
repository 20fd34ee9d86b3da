package unnamed;

import android.os.IBinder;

/** Caller side of Play services' client telemetry service binder. */
public final class TelemetryServiceProxy extends BinderStub {
    public TelemetryServiceProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
