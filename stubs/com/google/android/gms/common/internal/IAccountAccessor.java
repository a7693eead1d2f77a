/*
 * Stand-in for Google Play services' IAccountAccessor. Stub is its binder side: transaction 2 answers with
 * the account that the subclass returns from getAccount(), written with the same presence flag
 * that Codecs.createParcelable reads.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountAccessor extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";

    Account getAccount() throws RemoteException;

    class Stub extends Binder implements IAccountAccessor {
        @Override
        public Account getAccount() throws RemoteException {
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
            Account account = getAccount();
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
