package unnamed;

import android.accounts.Account;
import android.os.RemoteException;

/** Gives the account a Play services client acts for. */
public interface AccountAccessor {
    Account getAccount() throws RemoteException;
}
