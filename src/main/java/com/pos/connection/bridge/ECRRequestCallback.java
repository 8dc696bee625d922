/*
 * Binder interface reporting a request's outcome across processes: onSuccess, or onFailure with a
 * status code and a reason string. Proxy sends both calls one-way under codes 1 and 2.
 * Stub.onTransact unpacks them, reading the failure code before the reason to match the Proxy's
 * write order. asInterface picks the local Stub or a Proxy, setDefaultImpl installs one fallback
 * used when transact returns false, and Default ignores both outcomes.
 */
package com.pos.connection.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ECRRequestCallback extends IInterface {

    void onSuccess() throws RemoteException;

    void onFailure(int statusCode, String reason) throws RemoteException;

    /**
     * Base for the receiving side; the descriptor attached in the constructor is the token every
     * incoming call must carry.
     */
    abstract class Stub extends Binder implements ECRRequestCallback {

        private static final String DESCRIPTOR = "com.pos.connection.bridge.ECRRequestCallback";

        static final int TRANSACTION_onSuccess = 1;

        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            this.attachInterface(this, "com.pos.connection.bridge.ECRRequestCallback");
        }

        /**
         * A null binder yields null, a binder from this process yields its own Stub, and any other
         * binder is wrapped in a Proxy.
         */
        public static ECRRequestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.pos.connection.bridge.ECRRequestCallback");
                return (ECRRequestCallback)(iin instanceof ECRRequestCallback ? (ECRRequestCallback)iin : new Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.pos.connection.bridge.ECRRequestCallback");
                    this.onSuccess();
                    return true;
                case 2:
                    // Rejects the call when the token does not match this descriptor, before the
                    // status code and reason are read.
                    data.enforceInterface("com.pos.connection.bridge.ECRRequestCallback");
                    this.onFailure(data.readInt(), data.readString());
                    return true;
                // Replies with the descriptor, so the binder can be asked which interface it
                // implements.
                case 1598968902:
                    reply.writeString("com.pos.connection.bridge.ECRRequestCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * One fallback per process: it can be set once, later calls throw, and null while unset
         * returns false.
         */
        public static boolean setDefaultImpl(ECRRequestCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ECRRequestCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ECRRequestCallback {
            private IBinder mRemote;

            /**
             * Static, so the fallback set through Stub applies to every Proxy of this interface.
             */
            public static ECRRequestCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.pos.connection.bridge.ECRRequestCallback";
            }

            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pos.connection.bridge.ECRRequestCallback");
                    // No reply Parcel is passed because the call is one-way; on a false transact
                    // with a fallback set, onSuccess runs on that fallback instead.
                    if (!this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            public void onFailure(int statusCode, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pos.connection.bridge.ECRRequestCallback");
                    // statusCode goes before reason because Stub.onTransact reads them in that
                    // order, so both sides must change together.
                    _data.writeInt(statusCode);
                    _data.writeString(reason);
                    if (!this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFailure(statusCode, reason);
                        return;
                    }
                } finally {
                    // The request Parcel goes back to the pool whether the transact, the fallback
                    // or an exception ends the call.
                    _data.recycle();
                }
            }
        }

    }

    /**
     * No-op callback with no binder behind it; asBinder returns null.
     */
    class Default implements ECRRequestCallback {
        public void onSuccess() throws RemoteException {

        }

        public void onFailure(int errCode, String errDesc) throws RemoteException {

        }

        public IBinder asBinder() {
            return null;
        }
    }
}
