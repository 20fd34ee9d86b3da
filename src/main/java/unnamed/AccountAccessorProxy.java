package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder client. The interface token must match the descriptor the remote stub checks.
 */
public final class AccountAccessorProxy implements AccountAccessor, IInterface {
  public final IBinder mRemote;

  public AccountAccessorProxy(IBinder iBinder) {
    this.mRemote = iBinder;
  }

  public final android.accounts.Account getAccount() throws RemoteException {
    Parcel parcelObtain = Parcel.obtain();
    parcelObtain.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
    Parcel parcelObtain2 = Parcel.obtain();
    try {
      // Code 2 with no arguments beyond the token. Flags 0 means a blocking call that waits for
      // the reply.
      this.mRemote.transact(2, parcelObtain, parcelObtain2, 0);
      parcelObtain2.readException();
    } catch (RuntimeException e) {
      // On a RuntimeException the reply is recycled here; the request is always recycled in
      // finally.
      parcelObtain2.recycle();
      throw e;
    } finally {
      parcelObtain.recycle();
    }
    android.accounts.Account account = (android.accounts.Account) ParcelUtils.readParcelable(parcelObtain2, Account.CREATOR);
    parcelObtain2.recycle();
    return account;
  }

  @Override // android.os.IInterface
  public final IBinder asBinder() {
    return this.mRemote;
  }
}
