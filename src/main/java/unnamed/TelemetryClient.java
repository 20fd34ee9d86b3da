/*
 * Connects to the client telemetry service with the fixed service id 270. It gives the base client
 * the descriptor, start action, minimum APK version and feature list returned here, and turns the
 * bound IBinder into a TelemetryServiceProxy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class TelemetryClient extends com.google.android.gms.common.internal.BaseGmsClient {

  public final TelemetryConfig telemetryConfig;

  public TelemetryClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryConfig telemetryConfig, ConnectionListener connectionListener, ConnectionListener failedListener) {
   super(context, looper, 270, clientSettings, connectionListener, failedListener);
   this.telemetryConfig = telemetryConfig;
  }

  @Override
  public final IInterface createServiceInterface(IBinder binder) {
   TelemetryServiceProxy proxy;
   if(binder == null) {
      proxy = null;
   } else {
    // A local object attached under this descriptor is used directly; otherwise a new proxy wraps
    // the binder with the same descriptor string that getServiceDescriptor returns.
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
    if(localInterface instanceof TelemetryServiceProxy) {
      proxy = (TelemetryServiceProxy)localInterface;
    } else {
      proxy = new TelemetryServiceProxy(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
   }

   return proxy;
  }

  @Override
  public final RegisterCommand[] getApiFeatures() {
   return Defaults.features;
  }

  @Override
  public final Bundle getGetServiceRequestExtraArgs() {
   TelemetryConfig config = this.telemetryConfig;
   // getClass on a null telemetryConfig throws NullPointerException; otherwise the request gets an
   // empty Bundle.
   config.getClass();
   return new Bundle();
  }

  @Override
  public final int getMinApkVersion() {
   return 203400000;
  }

  @Override
  public final String getServiceDescriptor() {
   return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String getStartServiceAction() {
   return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  public final boolean usesClientTelemetry() {
   // Fixed at true for every instance.
   return true;
  }
}
