/*
 * Client proxy over an `IBinder` for the `IAccountAccessor` interface of Google Play services.
 * `e()` reads an `Account` from the reply parcel using `Account.CREATOR`. It recycles that parcel
 * before returning, so the parcel must not be touched after the read.
 */
package i2;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class b1_2 extends t2.a_2 implements i_2 {
    public b1_2(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public final Account e() throws RemoteException {
        Parcel parcel = d(j(), 2);
        Account account = (Account) t2.c.a(parcel, Account.CREATOR);
        parcel.recycle();
        return account;
    }
}
