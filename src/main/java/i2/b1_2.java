/*
 * Client proxy over an `IBinder` for the `IAccountAccessor` interface of Google Play services.
 * `getAccount()` reads an `Account` from the reply parcel using `Account.CREATOR`. It recycles that parcel
 * before returning, so the parcel must not be touched after the read.
 */
package i2;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.aidl.BaseProxy;
import com.google.android.aidl.Codecs;
import com.google.android.gms.common.internal.IAccountAccessor;

public final class b1_2 extends BaseProxy implements IAccountAccessor {
    public b1_2(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public final Account getAccount() throws RemoteException {
        Parcel parcel = transactAndReadException(2, obtainAndWriteInterfaceToken());
        Account account = Codecs.createParcelable(parcel, Account.CREATOR);
        parcel.recycle();
        return account;
    }
}
