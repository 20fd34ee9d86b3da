/*
 * Gives the base client the service descriptor, start action, minimum APK version and feature list
 * for the cloud messaging service, and turns the bound IBinder into a CloudMessagingServiceProxy.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CloudMessagingClient extends com.google.android.gms.common.internal.BaseGmsClient {

  public CloudMessagingClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, ConnectionListener connectionCallbacks, ConnectionListener failedListener) {
   super(context, looper, serviceId, clientSettings, connectionCallbacks, failedListener);
  }

  @Override
  public final IInterface createServiceInterface(IBinder binder) {
   CloudMessagingServiceProxy proxy;
   if(binder == null) {
      proxy = null;
   } else {
    // queryLocalInterface returns the object attached under this descriptor when it is in the same
    // process; otherwise the binder is wrapped in a new proxy. This string must match
    // getServiceDescriptor.
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
    if(localInterface instanceof CloudMessagingServiceProxy) {
      proxy = (CloudMessagingServiceProxy)localInterface;
    } else {
      proxy = new CloudMessagingServiceProxy(binder);
    }
   }

   // A null binder gives a null proxy rather than an exception.
   return proxy;
  }

  @Override
  public final RegisterCommand[] getApiFeatures() {
   // Returns the shared AppUtils.commandList array itself, not a copy.
   return AppUtils.commandList;
  }

  @Override
  public final int getMinApkVersion() {
   return 261200000;
  }

  @Override
  public final String getServiceDescriptor() {
   return "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
  }

  @Override
  public final String getStartServiceAction() {
   return "com.google.android.gms.cloudmessaging.service.START";
  }
}
