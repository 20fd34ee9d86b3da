package unnamed;

import android.os.IBinder;

/** Caller side of Play services' cloud messaging service binder. */
public final class CloudMessagingServiceProxy extends BinderStub {
    public CloudMessagingServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
    }
}
