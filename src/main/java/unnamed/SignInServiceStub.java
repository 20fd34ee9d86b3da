/*
 * Binder stub that runs in one of two modes fixed by its constructor. The no-argument constructor
 * attaches the sign-in callbacks descriptor, and the stub then decodes calls itself, acting only
 * on code 8, which it posts to the callbacks' handler. With a descriptor argument, decoding is
 * left to handleTransaction, which returns false unless overridden.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInServiceStub extends Binder implements IInterface {

  /**
   * 0 after the no-argument constructor and 1 after the descriptor constructor; it never changes
   * afterwards.
   */
  public final int mode;

  public SignInServiceStub(String descriptor) {
   this.mode = 1;
   this.attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
   return this;
  }

  public boolean handleTransaction(int code, Parcel data, Parcel reply) {
   return false;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
   int currentMode = this.mode;
   boolean handled = true;
   switch(currentMode) {
   case 0:
      // Codes above LAST_CALL_TRANSACTION go to Binder.onTransact first. Ordinary codes must carry
      // this binder's interface token, or enforceInterface throws SecurityException.
      if(code > IBinder.LAST_CALL_TRANSACTION) {
       if(super.onTransact(code, data, reply, flags)) {
        return handled;
       }
      } else {
       data.enforceInterface(this.getInterfaceDescriptor());
      }

      // Mode 0 requires the subclass to implement SignInCallbacks; otherwise this cast throws
      // ClassCastException.
      SignInCallbacks callbacks = (SignInCallbacks)this;
      switch(code) {
      case 3:
       // Codes 3, 4, 6, 7 and 9 read and check their arguments, then do nothing more than write an
       // empty reply.
       ConnectionResult connectionResult = (ConnectionResult)ParcelUtils.readParcelable(data, ConnectionResult.CREATOR);
       SignInResult signInResult = (SignInResult)ParcelUtils.readParcelable(data, SignInResult.CREATOR);
       ParcelUtils.validateEnd(data);
       break;
      case 4:
       Status revokeStatus = (Status)ParcelUtils.readParcelable(data, Status.CREATOR);
       ParcelUtils.validateEnd(data);
       break;
      case 5:
      case 10:
      // Codes 5 and 10, and any unknown code, return false without writing a reply.
      default:
       return false;
      case 6:
       Status signOutStatus = (Status)ParcelUtils.readParcelable(data, Status.CREATOR);
       ParcelUtils.validateEnd(data);
       break;
      case 7:
       Status accountStatus = (Status)ParcelUtils.readParcelable(data, Status.CREATOR);
       GoogleSignInAccount account = (GoogleSignInAccount)ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR);
       ParcelUtils.validateEnd(data);
       break;
      case 8:
       ResultPayload payload = (ResultPayload)ParcelUtils.readParcelable(data, ResultPayload.CREATOR);
       ParcelUtils.validateEnd(data);
       // Code 8 hands its payload to a DeliveryTask posted on the callbacks' handler, so the work
       // runs on that handler's thread.
       DeliveryTask task = new DeliveryTask(3, callbacks, payload);
       callbacks.handler.post(task);
       break;
      case 9:
       AuthPayload authPayload = (AuthPayload)ParcelUtils.readParcelable(data, AuthPayload.CREATOR);
       ParcelUtils.validateEnd(data);
      }

      reply.writeNoException();
      return handled;
   default:
      if(code > IBinder.LAST_CALL_TRANSACTION) {
       if(super.onTransact(code, data, reply, flags)) {
        return handled;
       }
      } else {
       data.enforceInterface(this.getInterfaceDescriptor());
      }

      // The result of handleTransaction, false by default, decides whether the call counts as
      // handled.
      handled = this.handleTransaction(code, data, reply);
      return handled;
    }
  }

  /**
   * The sign-in callbacks stub, attached under their interface descriptor.
   */
  public SignInServiceStub() {
   this.mode = 0;
   this.attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
  }
}
