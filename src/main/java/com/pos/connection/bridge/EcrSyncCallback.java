/*
 * Binder glue for the answer channel. The service holds a Proxy and calls onCallback, which sends
 * the text one-way to the client's Stub; the Stub's onTransact unpacks it and runs the client's
 * onCallback. Both sides must share DESCRIPTOR and transaction code 1.
 */
package com.pos.connection.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback on which the ECR bridge service answers: one JSON text per event
 * ({"action":"connect"|"send"|"receiver", "type":..., ...}).
 */
public interface EcrSyncCallback extends IInterface {

    void onCallback(String resp) throws RemoteException;

    abstract class Stub extends Binder implements EcrSyncCallback {
        private static final String DESCRIPTOR = "com.pos.connection.bridge.EcrSyncCallback";
        static final int TRANSACTION_onCallback = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, which is how a missing callback reaches syncCommand.
         */
        public static EcrSyncCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callbacks are used directly; remote ones are wrapped in a Proxy.
            return iin instanceof EcrSyncCallback ? (EcrSyncCallback) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written, matching the one-way send in Proxy.onCallback.
                    this.onCallback(data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements EcrSyncCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onCallback(String resp) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(resp);
                    // FLAG_ONEWAY: the sender returns without waiting for the receiver's
                    // onCallback to run, and errors there do not come back.
                    mRemote.transact(TRANSACTION_onCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
