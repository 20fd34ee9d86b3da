package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Binds to the cloud messaging service. Unlike the telemetry client, the service id comes from the
 * caller.
 */
public final class CloudMessagingClient extends com.google.android.gms.common.internal.a {

  public CloudMessagingClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, ConnectionListener connectionCallbacks, ConnectionListener failedListener) {
   super(context, looper, serviceId, clientSettings, connectionCallbacks, failedListener);
  }

  /**
   * A null binder gives null. An in-process proxy is reused, and anything else is wrapped in a new
   * proxy.
   */
  @Override
  public final IInterface a(IBinder binder) {
   CloudMessagingServiceProxy proxy;
   if(binder == null) {
      proxy = null;
   } else {
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
    if(localInterface instanceof CloudMessagingServiceProxy) {
      proxy = (CloudMessagingServiceProxy)localInterface;
    } else {
      proxy = new CloudMessagingServiceProxy(binder);
    }
   }

   return proxy;
  }

  @Override
  public final RegisterCommand[] d() {
   return AppUtils.commandList;
  }

  @Override
  public final int f() {
   return 261200000;
  }

  /**
   * Must match the descriptor passed to queryLocalInterface above.
   */
  @Override
  public final String i() {
   return "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
  }

  @Override
  public final String j() {
   return "com.google.android.gms.cloudmessaging.service.START";
  }
}
