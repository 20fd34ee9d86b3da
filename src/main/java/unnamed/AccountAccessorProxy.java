/*
 * A Binder client proxy that asks a remote object for an account. getAccount writes the interface
 * token, sends transaction code 2, rethrows any remote exception carried in the reply and then
 * reads a parcelable Account from it.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AccountAccessorProxy implements AccountAccessor, IInterface {
  public final IBinder mRemote;

  public AccountAccessorProxy(IBinder remote) {
    this.mRemote = remote;
  }

  public final android.accounts.Account getAccount() throws RemoteException {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
    Parcel reply = Parcel.obtain();
    try {
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
    } catch (RuntimeException e) {
      // On a runtime failure the reply is recycled here, because the normal path recycles it only
      // after the account has been read.
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
    // Runs only after readException returned normally, and the reply stays alive until this read
    // is done.
    android.accounts.Account account = (android.accounts.Account) ParcelUtils.readParcelable(reply, Account.CREATOR);
    reply.recycle();
    return account;
  }

  @Override // android.os.IInterface
  public final IBinder asBinder() {
    return this.mRemote;
  }
}
