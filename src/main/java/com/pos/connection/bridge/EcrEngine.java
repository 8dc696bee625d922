/*
 * Binder glue for the bridge. Stub is the service-side base: it unpacks incoming transactions and
 * calls the abstract methods. Proxy is the client-side implementation: it packs the same arguments
 * into a parcel for the remote binder. Both sides must agree on DESCRIPTOR, the transaction codes
 * and the order of values in each parcel. setBinder and syncCommand are two-way calls that wait
 * for the service to return; asyncCommand is one-way.
 */
package com.pos.connection.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the ECR bridge service: the client hands it a binder of its own, then sends it
 * JSON commands; answers come back on the EcrSyncCallback given with a command.
 */
public interface EcrEngine extends IInterface {

    /** Returns 0 or more when the service accepts the client. */
    int setBinder(IBinder binder) throws RemoteException;

    /**
     * The call returns once the service's method returns. The callback may be null, and the
     * service side then receives null.
     */
    void syncCommand(String command, EcrSyncCallback callback) throws RemoteException;

    /**
     * Sent one-way: the caller does not wait, and no exception from the service comes back.
     */
    void asyncCommand(String command) throws RemoteException;

    abstract class Stub extends Binder implements EcrEngine {
        /**
         * Checked by enforceInterface on every call, so a parcel written for another interface is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.pos.connection.bridge.EcrEngine";
        static final int TRANSACTION_setBinder = 1;
        static final int TRANSACTION_syncCommand = 2;
        static final int TRANSACTION_asyncCommand = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static EcrEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is returned and called directly, without
            // parcels; otherwise calls go through a Proxy over the binder.
            return iin instanceof EcrEngine ? (EcrEngine) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setBinder:
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.setBinder(data.readStrongBinder());
                    // The exception marker must come before the int, because Proxy.setBinder reads
                    // them in that order.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_syncCommand:
                    data.enforceInterface(DESCRIPTOR);
                    this.syncCommand(data.readString(), EcrSyncCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_asyncCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // One-way call: no reply parcel exists, so nothing is written back.
                    this.asyncCommand(data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface-descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements EcrEngine {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public int setBinder(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    mRemote.transact(TRANSACTION_setBinder, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Parcels come from a pool and are recycled in finally, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void syncCommand(String command, EcrSyncCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_syncCommand, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void asyncCommand(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    // Passes null for the reply because FLAG_ONEWAY transactions return no data.
                    mRemote.transact(TRANSACTION_asyncCommand, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
