// Stand-in for the Briledor tablet launcher's AIDL interface (another app's), written in the shape
// the aidl tool generates, with the only member this code calls: setClientAidlVersion.
package com.briledor.android.launcher.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, setClientAidlVersion: asInterface gives the local object when
 * the binder lives in this process, or else a Proxy that sends the int in a parcel headed by the
 * descriptor, which Stub.onTransact checks before calling the method.
 */
public interface IBriledorLauncherSharingService extends IInterface {

    void setClientAidlVersion(int version) throws RemoteException;

    abstract class Stub extends Binder implements IBriledorLauncherSharingService {
        private static final String DESCRIPTOR = "com.briledor.android.launcher.services.IBriledorLauncherSharingService";
        static final int TRANSACTION_setClientAidlVersion = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBriledorLauncherSharingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBriledorLauncherSharingService) {
                return (IBriledorLauncherSharingService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_setClientAidlVersion) {
                data.enforceInterface(DESCRIPTOR);
                setClientAidlVersion(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBriledorLauncherSharingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setClientAidlVersion(int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(version);
                    remote.transact(TRANSACTION_setClientAidlVersion, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
