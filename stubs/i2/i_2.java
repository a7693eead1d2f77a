/*
 * Stand-in for Google Play services' IAccountAccessor (shortened name i2.i_2): e() = getAccount().
 * a_2 is its binder-side Stub: transaction 2 answers with the account that the subclass returns
 * from e(), written with the same presence flag that t2.c.a reads.
 */
package i2;

import android.accounts.Account;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface i_2 extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";

    Account e() throws RemoteException;

    class a_2 extends Binder implements i_2 {
        @Override
        public Account e() throws RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Account account = e();
            reply.writeNoException();
            if (account == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                account.writeToParcel(reply, 1);
            }
            return true;
        }
    }
}
